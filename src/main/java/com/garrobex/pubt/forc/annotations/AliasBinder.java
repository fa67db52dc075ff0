package com.garrobex.pubt.forc.annotations;

/**
 * Registered under the "AnnotationBinder" id that AnnotationBinder.reference() looks up.
 */
@ContainerRef(type = ContainerRefType.AUTO_SINGLETON, id = "AnnotationBinder")
public class AliasBinder extends AnnotationBinder<Alias>
{
	/**
	 * The property name value associated with the Alias annotation.
	 */
	@Override
	protected String getAnnotationName(Alias ann) { return ann.name(); }
	
	@Override
	protected Class getAnnotationClass() { return Alias.class; }
}
