/*
 * Starts the Container when the web app starts and shuts it down when it stops. On startup it sets
 * the web-app system property, picks an mbean prefix for Container.startup, then optionally loads
 * an alternate config and a properties file into PropertyBag.
 */
package com.garrobex.pubt.forc.util;

import com.garrobex.pubt.forc.cfg.PropertyBag;
import com.garrobex.pubt.forc.io.StreamUtils;
import com.garrobex.pubt.forc.oc.Container;

import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ContextListener
	implements ServletContextListener
{

	@Override
	public void contextDestroyed( final ServletContextEvent pSce )
	{
		Container.shutdown();
	}

	@Override
	public void contextInitialized( final ServletContextEvent pSce )
	{
		Logger.getGlobal().info( "Installing WebApp ContextListener ..." );

		System.setProperty( Container.WEB_APP_SYSTEM_PROPERTY, "true" );

		String mbeanPrefix = pSce.getServletContext().getServletContextName();
		// With no context name, a random UUID prefix is used, so the prefix changes on every
		// start.
		if ( mbeanPrefix == null ) {
			mbeanPrefix = "web-app_" + UUID.randomUUID().toString();
			final String msg = "The servlet context name is not set in web.xml, defaulting mbean prefix to: %s";
			Logger.getGlobal().warning( String.format( msg, mbeanPrefix ) );
		}

		// The Container is started before the alternate config and properties are loaded.
		Container.startup( mbeanPrefix );

		final ServletContext sc = pSce.getServletContext();

		final String altConfig = sc.getInitParameter( "forc.alt.config" );
		if ( altConfig != null ) {
			Container.loadConfig( altConfig );
		}

		String propFile = sc.getInitParameter( "jmx.properties" );
		if ( propFile != null ) {
			propFile = propFile.trim();

			// A system property prefixes the file name, so init param " app.properties " with env
			// "qa" reads "qa.app.properties".
			String env = System.getProperty( "jmx.properties.env" );
			if ( (env != null) && (env.length() > 0) ) {
				env = env.trim();
				propFile = env + "." + propFile;
			}

			final Properties props = StreamUtils.readPropertyFile( propFile );
			PropertyBag.loadProperties( props );
			Logger.getGlobal().info( String.format( "Loaded property file %s from classpath.", propFile ) );
		}

		Logger.getGlobal().info( "WebApp ContextListener Installed." );
	}

}
