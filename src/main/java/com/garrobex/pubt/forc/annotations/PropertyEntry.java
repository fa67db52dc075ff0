package com.garrobex.pubt.forc.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JMXPropertyBag reads this annotation reflectively at runtime. A class without it makes
 * getProperty(Class, boolean) throw a RuntimeException.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PropertyEntry 
{
	/**
	 * Root element that this property is associated with. For example,
	 * if you had a property entry called "maxValue" with "log4j" as the
	 * group value, the underlying keyof the property would become
	 * "log4j.maxValue". 
	 */
	String group();
	
	/**
	 * Used in conjunction with the value of the group, the two elements
	 * are contenated to value mapping within the property bag. For example,
	 * if the group value is "log4j" and the id value is "maxValue", the 
	 * read property will be referenced as "log4j.maxValue".
	 */
	String id();
}
