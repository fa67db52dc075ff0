/*
 * Tests that Trace.trace logs only while the PropertyBag key named by Trace.DEV_TRACE is "true". A
 * handler collects messages into a list, and parent handlers are turned off.
 */
package com.garrobex.pubt.forc.util;

import static org.junit.jupiter.api.Assertions.*;

import com.garrobex.pubt.forc.cfg.PropertyBag;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class TraceTest
{
	@Test
	void logsOnlyWhileDeveloperTraceIsTrue()
	{
		List<String> logged = new ArrayList<>();
		Logger logger = Logger.getLogger("TraceTest");
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler()
		{
			@Override
			public void publish(LogRecord record) { logged.add(record.getMessage()); }

			@Override
			public void flush() { }

			@Override
			public void close() { }
		});

		Trace.trace(logger, "hidden");
		Properties props = new Properties();
		props.setProperty(Trace.DEV_TRACE, "true");
		// Loading adds to the shared bag, so the flag stays true for later code in this JVM.
		PropertyBag.loadProperties(props);
		Trace.trace(logger, "shown");

		assertEquals(List.of("shown"), logged);
	}
}
