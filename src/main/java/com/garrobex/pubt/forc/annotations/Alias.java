package com.garrobex.pubt.forc.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because AliasBinder reads this annotation reflectively from
 * fields.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Alias 
{
	/**
	 * The alias used to lookup the underlying field. 
	 */
	String name();
}
