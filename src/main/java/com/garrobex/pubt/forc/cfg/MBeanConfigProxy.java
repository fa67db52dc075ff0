package com.garrobex.pubt.forc.cfg;

import com.garrobex.pubt.forc.oc.Container;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Register a bean as an MBean to enable local JVM configuration values.
 */
public class MBeanConfigProxy 
{
	private static final String TYPE = "type";
	private static final String CLASS = "class";
	private static final String NAME = "name";
	private static final String CONTAINER = "container";
	
	/**
	 * Register an MBean out of the specified object and group.
	 * @param <T> The MBean that implements configuration properties.
	 * @param obj The Object that will be registered
	 * @param domain The domain group that the setting belongs to.
	 */
	public static <T> void registerMBean(T obj, String domain)
	{ 
		registerMBean(obj, domain, null);
	}

	/**
	 * Register an MBean out of the specified object and group.
	 * @param <T> The MBean that implements configuration properties.
	 * @param obj The Object that will be registered
	 * @param domain The domain group that the setting belongs to.
	 * @param name An optional specific naming identifier that can be
	 * used to further indentify the bean.
	 */
	public static <T> void registerMBean(T obj, String domain, String name)
	{ 
		try
		{
			// The platform server is shared by the whole JVM. Registering an ObjectName already in
			// use fails and is rethrown below.
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			
			if (mbs != null)
			{
				ObjectName oname = createObjectName(obj.getClass(), domain, name);
				mbs.registerMBean(obj, oname);
				Logger.global.info("Loaded MBean: " + oname.toString());
			}
		}
		catch (Exception ex)
		{
			Logger.global.severe("Unable to register MBean: " + ex);
			// A registration failure propagates to the caller, whereas unregistration failures are
			// only logged.
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Unregister a registered MBean.
	 * @param klass The class identifying the registered MBean.
	 * @param domain The domain group that the setting belongs to.
	 */
	public static void unregisterMBean(Class<?> klass, String domain)
	{
		unregisterMBean(klass, domain, null);
	}
	
	/**
	 * Unregister a registered MBean.
	 * @param klass The class identifying the registered MBean.
	 * @param domain The domain group that the setting belongs to.
	 * @param name An optional specific naming identifier that can be
	 * used to further indentify the bean.
	 */
	public static void unregisterMBean(Class<?> klass, String domain, String name)
	{ 
		try
		{
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			
			if (mbs != null)
			{
				// Must equal the name used at registration, so pass the same name and domain. The
				// container version must also be unchanged.
				ObjectName oname = createObjectName(klass, domain, name);
				
				// Unregistering a bean that is absent does nothing, so destroy() may run more than
				// once.
				if (mbs.isRegistered(oname))
				{
					mbs.unregisterMBean(oname);
					Logger.global.info("Unloaded MBean: " + oname.toString());
				}
			}
		}
		catch (Exception ex)
		{
			Logger.global.warning("Unable to unregister MBean: " + ex);
		}
	}
	
	/**
	 * Create an MBean name based on domain, class, container version,
	 * and name.
	 * @param klass The class that will be indexed.
	 * @param domain Service group classification.
	 * @param name Optional naming identifier, omitted if null.
	 * @return A valid ObjectName that is case significant.
	 * @throws MalformedObjectNameException 
	 */
	private static ObjectName createObjectName(Class<?> klass, String domain, String name) throws MalformedObjectNameException
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// Type, class and container version make the name distinct per class and container
		// version. Each key becomes a key=value pair after "domain:".
		ht.put(TYPE, klass.getSimpleName());
		ht.put(CLASS, klass.getName());
		ht.put(CONTAINER, Container.getVersion());
		
		if (name != null)
		{
			ht.put(NAME, name);
		}
		
		// Throws MalformedObjectNameException if the domain or any value holds characters
		// ObjectName rejects unquoted, such as ',' or '='.
		return new ObjectName(domain, ht);
	}
	
	/**
	 * Disable instantiation.
	 */
	private MBeanConfigProxy() 
	{
	}
}
