/*
 * Tests how ContextListener starts the container for a web application and stops it. The servlet
 * context's name becomes the application id and JMX domain. The init-param forc.alt.config names
 * an extra refs file, and jmx.properties names the property file.
 */
package com.garrobex.pubt.forc.util;

import static org.junit.jupiter.api.Assertions.*;

import com.garrobex.pubt.forc.cfg.PropertyBag;
import com.garrobex.pubt.forc.oc.Container;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.Test;

class ContextListenerTest
{
	@Test
	void startsAndStopsTheContainerForAWebApp() throws Exception
	{
		// The servlet container's part: a context named in web.xml, with two init-params.
		Map<String, String> params = Map.of("forc.alt.config", "test.refs", "jmx.properties", "web.properties");
		// The proxy answers getServletContextName and looks up every other call's first argument
		// in params.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ServletContext.class },
			(proxy, method, args) -> method.getName().equals("getServletContextName") ? "forc-web" : params.get(args[0]));
		ServletContextEvent event = new ServletContextEvent(context);
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName domain = new ObjectName("forc-web:*");
		// web.env is expected to read "qa", which is taken from this system property.
		System.setProperty("jmx.properties.env", "qa");

		ContextListener listener = new ContextListener();
		listener.contextInitialized(event);

		assertEquals("forc-web", Container.getApplicationId());
		// Two MBeans are registered under the web app's domain: the container and the property
		// bag.
		assertEquals(2, mbs.queryNames(domain, null).size());
		assertNotNull(Container.getReference("single"));
		assertEquals("qa", PropertyBag.getProperty("web.env"));

		listener.contextDestroyed(event);

		// contextDestroyed unregisters both.
		assertTrue(mbs.queryNames(domain, null).isEmpty());
	}
}
