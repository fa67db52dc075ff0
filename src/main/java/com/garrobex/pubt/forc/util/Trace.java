package com.garrobex.pubt.forc.util;

import com.garrobex.pubt.forc.cfg.PropertyBag;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Trace
{

	public static final String DEV_TRACE = "developer.trace";

	/**
	 * This is true only when developer.trace holds a value whose text parses as true; a missing
	 * property means false.
	 */
	public static boolean isTraceEnabled()
	{
		final String res = PropertyBag.getProperty( DEV_TRACE );
		return ((res != null) && Boolean.parseBoolean( res ));
	}

	/**
	 * Calls to {@link #trace(Logger, String)} with the default logger
	 * Logger.getGlobal().
	 */
	public static void trace( final String pMsg )
	{
		Trace.trace( Logger.getGlobal(), pMsg );
	}

	/**
	 * Outputs a message at the logger's level (INFO when the logger has no level) if the property developer.trace=true, otherwise does nothing. The property is checked on every call, so changing it at runtime affects subsequent calls.
	 */
	public static void trace( final Logger pLogger, final String pMsg )
	{
		if ( (pLogger == null) || (pMsg == null) ) {
			return;
		}

		if ( !isTraceEnabled() ) {
			return;
		}

		Level level = pLogger.getLevel();
		if ( level == null ) {
			level = Level.INFO;
		}
		pLogger.log( level, pMsg );
	}

	public static void trace( final Logger pLogger, final Level pLevel, final String pMsg )
	{
		if ( (pLogger == null) || (pLevel == null) || (pMsg == null) ) {
			return;
		}
		// This changes the caller's logger level for good, so later logging through that logger is
		// filtered at pLevel too.
		pLogger.setLevel( pLevel );

		Trace.trace( pLogger, pMsg );
	}

}
