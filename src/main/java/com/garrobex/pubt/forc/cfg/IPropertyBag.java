package com.garrobex.pubt.forc.cfg;

import java.util.Set;

public interface IPropertyBag 
{	
	public static final String OBJ_ID = IPropertyBag.class.getSimpleName();
	
	/**
	 * Return a configuration property by specifying its complete path,
	 * element1.element2.attribute. 
	 * @param key
	 * @return The attribute value, or null if not found.
	 */
	String getProperty(String key);
	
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
	String getProperty(Class<?> klass, boolean groupMatchOnly);
	
	/**
	 * The names of all the property entries in the bag.
	 * @return Immutable collection set of string keys.
	 */
	Set<String> getKeySet();
}
