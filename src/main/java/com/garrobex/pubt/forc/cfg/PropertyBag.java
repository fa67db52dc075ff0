package com.garrobex.pubt.forc.cfg;

import com.garrobex.pubt.forc.oc.Container;

import java.util.Properties;
import java.util.Set;

/**
 * Easy access to configuration parameters though the JVM, supporting
 * both command lines and a hierarchal class namespace, storing all values
 * in a global property bag.
 */
public class PropertyBag 
{
	/**
	 * Load properties internally based on a specified reference. String
	 * entries can be file names or prefixed with the "file://" 
	 * designator followed by path.
	 * @param properties References a properties file.
	 * This method supports the following schema:
	 * <ol>
	 * Resource file on the classpath : my/props/file
	 * Resource file under ${user.dir} : file://resources/etc/prop/file
	 * Resource file relative to callers location : file://./prop/file
	 * </ol>
	 */
	public static void loadProperties(String properties)
	{ 
		// Throws ClassCastException if the registered bag does not implement IWritablePropertyBag.
		IWritablePropertyBag bag = (IWritablePropertyBag) getBag();
		bag.loadProperties(properties);
	}
	
	/**
	 * Load properties into into the bag. Duplicate keys overwrite existing entries.
	 * @param props A property bag whose values will be copied into this bag.
	 */
	public static void loadProperties(Properties props)
	{ 
		IWritablePropertyBag bag = (IWritablePropertyBag) getBag();
		bag.loadProperties(props);
	}
	
	/**
	 * Return a configuration property by specifying its complete path,
		 * element1.element2.attribute. 
		 * @param key
	 * @return The attribute value, or null if not found.
	 */
	public static String getProperty(String key)
	{
		return getBag().getProperty(key);
	}
	
	/**
	 * Alternate approach to property retrieval, which reads the
	 * @PropertyEntry annotation, contenating the group and id fields
	 * to create the key.
	 * @param klass The class, which provides the values defining the @PropertyEntry
	 * to query.
	 * @param groupMatchOnly Indicate if the group element alone should be
	 * used as the key when no value is found for the combined key.
	 * @return The attribute value, or null if not found.
	 */
	public static String getProperty(Class<?> klass, boolean groupMatchOnly)
	{
		return getBag().getProperty(klass, groupMatchOnly);
	}
	
	/**
	 * Return a configuration property by specifying its complete path,
		 * element1.element2.attribute. or return the provided default if no
		 * value is found.
		 * @param key
	 * @return The attribute value.
	 */
	public static String getProperty(String key, String defaultValue)
	{
		String result = getProperty(key);

		// Only a missing key yields the default. A stored empty string is returned as is.
		return result == null ? defaultValue : result;
	}
	
	/**
	 * The names of all the property entries in the bag.
	 * @return Immutable collection set of string keys.
	 */
	public static Set<String> getKeySet()
	{
		return getBag().getKeySet();
	}
	
	private static IPropertyBag getBag()
	{
		// Not cached here, so each static call asks the container for the current reference.
		IPropertyBag bag = (IPropertyBag) Container.getReference(IPropertyBag.OBJ_ID);

		
		// Fails at once rather than returning null, so callers of these static methods need no
		// null check.
		if (bag== null)
		{
			throw new RuntimeException("There is no configured IPropertyBag!");
		}
		
		return bag;
	}
}
