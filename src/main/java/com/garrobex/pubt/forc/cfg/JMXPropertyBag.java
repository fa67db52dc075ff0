/*
 * Holds configuration as string keys and values in a concurrent map and exposes it as a standard
 * MBean through IWritablePropertyBag. The container calls initialize, which registers the MBean
 * under the application id and then loads a properties file named by the system property
 * application.jmx.properties, or by that same name when the property is unset. Later loads
 * overwrite duplicate keys and log each one. A failed file load unregisters the MBean and throws
 * MissingResourceException; destroy also unregisters it.
 */
package com.garrobex.pubt.forc.cfg;

import com.garrobex.pubt.forc.annotations.ContainerRef;
import com.garrobex.pubt.forc.annotations.ContainerRefType;
import com.garrobex.pubt.forc.annotations.PropertyEntry;
import com.garrobex.pubt.forc.io.StreamUtils;
import com.garrobex.pubt.forc.oc.Container;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * Easy access to configuration parameters though the JVM, supporting
 * both command lines and a hierarchal class namespace, storing all values
 * in a global property bag.
 */
@ContainerRef(type = ContainerRefType.AUTO_SINGLETON, id = "IPropertyBag", init = "initialize", dispose = "destroy")
public class JMXPropertyBag extends StandardMBean implements IWritablePropertyBag
{
	private static final String DEFAULTS = "application.jmx.properties";
	private static final String FILE_PFX = "file://";
	private static final String FATAL_CP = "Failed to load %s. Check to see if it is on the classpath.";
	private static final String FATAL_FILE = "Failed to load %s from file system.";
	private static final String FILE_LOAD = "Loading: %s from %s";
	private static final String OVERWRITE_WARN = "DUPLICATE KEY FOUND, overwriting property key: %s";
	
	private ConcurrentHashMap<String, String> bag = new ConcurrentHashMap<String, String>();
	
	public JMXPropertyBag() throws NotCompliantMBeanException 
	{
		// Only the methods of IWritablePropertyBag and the interfaces it extends are exposed
		// through JMX.
		super(IWritablePropertyBag.class);
	}

	@Override
	public Set<String> getKeySet()
	{
		return Collections.unmodifiableSet(bag.keySet());
	}
	
	@Override
	public String getProperty(String key)
	{
		return bag.get(key);
	}
	
	@Override
	public String getProperty(Class<?> klass, boolean groupIfNull)
	{
		String property = null;
		PropertyEntry pe = klass.getAnnotation(PropertyEntry.class);

		if (pe == null)
		{
			throw new RuntimeException(klass.getName() + " must be annotated with @PropertyEntry.");
		}
		
		// With group "log4j" and id "maxValue", the first lookup uses "log4j.maxValue".
		String group = pe.group();
		StringBuilder builder = new StringBuilder(group);
		builder.append('.');
		builder.append(pe.id());
		property = getProperty(builder.toString());
		
		// The group key alone is tried only when the caller asks for it and the combined key has
		// no value, so "log4j" is the fallback in the example above.
		if (groupIfNull && (property == null))
		{
			property = getProperty(group);
		}
		
		return property;
	}
	
	@Override
	public void setProperty(String key, String value)
	{
		bag.put(key, value);
	}
	
	@Override
	public String view()
	{
		StringBuilder builder = new StringBuilder();
		// Entry order follows the map and is not fixed; each entry is preceded by a newline, so an
		// empty bag yields an empty string.
		Set<Map.Entry<String, String>> set = bag.entrySet();
		
		for (Map.Entry<String, String> e : set)
		{
			builder.append('\n');
			builder.append(e.getKey());
			builder.append(" = ");
			builder.append(e.getValue());
		}
		
		return builder.toString();
	}
	
	/**
	 * Callback initialization logic.
	 */
	public void initialize()
	{
		// Registration comes before loading, so failFast can unregister the bean if the load then
		// fails.
		MBeanConfigProxy.registerMBean(this, Container.getApplicationId());
		
		String propertyFile = System.getProperty(DEFAULTS);
		
		// An unset or empty system property falls back to the constant itself, which is read as a
		// classpath resource.
		if ((propertyFile == null) || (propertyFile.length() == 0))
		{
			propertyFile = DEFAULTS;
		}

		loadProperties(propertyFile);
	}
	
	/**
	 * Callback to handle memory cleanup operations.
	 */
	public void destroy()
	{
		MBeanConfigProxy.unregisterMBean(JMXPropertyBag.class, Container.getApplicationId());
	}
	
	@Override
	public void loadProperties(String propFile)
	{
		Properties props = null;
		String err = FATAL_CP;

		if (propFile.startsWith(FILE_PFX))
		{
			InputStream is = null;
			
			try
			{
				err = FATAL_FILE;
				is = new FileInputStream(propFile.substring(FILE_PFX.length()));
				Logger.global.info(String.format(FILE_LOAD, DEFAULTS, propFile));
				props = new Properties();
				props.load(is);
			}
			catch (FileNotFoundException ex)
			{
				failFast(String.format(err, propFile), ex.getMessage());
			}
			catch (IOException ex)
			{

				failFast(String.format(err, propFile), ex.getMessage());
			}
			finally
			{
				// The stream is closed after both a successful read and a failure.
				StreamUtils.closeStream(is);
			}
		}
		else
		{
			props = StreamUtils.readPropertyFile(propFile);
		}
		
		// An empty properties file is treated as a failure, the same as a missing one.
		if ((props == null) || props.isEmpty())
		{
			failFast(String.format(err, propFile), propFile);
		}

		loadProperties(props);
	}
	
	@Override
	public void loadProperties(Properties props)
	{
		// Null or empty input leaves the bag unchanged and raises no error.
		if ((props == null) || props.isEmpty())
		{
			return;
		}
		
		Set<Map.Entry<Object, Object>> set = props.entrySet();
		String key = null;
		
		for (Map.Entry<Object, Object> e : set)
		{
			key = e.getKey().toString();
			
			// A duplicate key is still written below, so the most recently loaded value replaces
			// the existing entry.
			if (bag.containsKey(key))
			{
				Logger.global.info(String.format(OVERWRITE_WARN, key));
			}
			
			bag.put(key, e.getValue().toString());
		}
	}

	/**
	 * Fail fast if the configuration files can not be resolved.
	 * @param msg The error message to log.
	 * @param resource Missing file resource.
	 */
	private void failFast(String msg, String resource)
	{
		// The MBean is unregistered before the exception, so a bag whose load failed is not left
		// registered with the platform server.
		destroy();
		Logger.global.severe(msg);
		throw new MissingResourceException(msg, JMXPropertyBag.class.getName(), resource);
	}
}
