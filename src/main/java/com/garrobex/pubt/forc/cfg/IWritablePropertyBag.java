package com.garrobex.pubt.forc.cfg;

import java.util.Properties;

/**
 * JMXPropertyBag passes this interface to StandardMBean, so every method declared here is what JMX
 * exposes.
 */
public interface IWritablePropertyBag extends IPropertyBag, IViewable
{
	/**
	 * Load properties from a specified reference. File entries should use the
	 * "file://" prefix.
	 * @param location References the properties file.
	 * This method supports the following schema:
	 * <ol>
	 * Resource file on the classpath : my/props/file
	 * Resource file under ${user.dir} : file://resources/etc/prop/file
	 * Resource file relative to callers location : file://./prop/file
	 * </ol>
	 */
	void loadProperties(String location);
	
	/**
	 * Load properties from a property bag into the bag. Duplicate keys
	 * overwrite existing entries.
	 * @param props A property bag whose values will be copied into this bag.
	 */
	void loadProperties(Properties props);
	
	/**
	 * Set an given key and value in the bag.
	 * @param key The name of the property entry.
	 * @param value The value to associate with the key.
	 */
	void setProperty(String key, String value);
}
