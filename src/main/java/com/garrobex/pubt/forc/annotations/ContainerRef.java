package com.garrobex.pubt.forc.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mapped information about an object to be managed within the container.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContainerRef
{
	/**
	 * The qualifier used to reference the class within the context of the
	 * container, which must be unique within the container.
	 */
	String id();
	
	/**
	 * Initialization method name. The method must contain no arguments, auto
	 * injection, if any, will be done before the method is called. Specify
	 * an empty string ("") to not define an init method.
	 */
	String init() default "";
	
	/**
	 * Post Initialization method name. The method must contain no arguments, 
	 * auto injection is done before the method is called. Specify
	 * an empty string ("") to not define a post init method.
	 */
	String postInit() default "";
	
	/**
	 * Disposal method name. The method must contain no arguments. Specify
	 * an empty string ("") to not define a dispose method.
	 */
	String dispose() default "";
	
	/**
	 * Type of reference. Instance references cause a new instance to be 
	 * constructed from scratch with injected dependencies everytime. A value
	 * of singleton causes the class to be externally constructed prior to  
	 * initially constructed prior to being placed into the container. An
	 * auto singleton is constructed if an injection is requested for the class
	 * or it is initialized within the container.
	 */
	ContainerRefType type() default ContainerRefType.INSTANCE;
}
