/*
 * Binds fields by the name given in their JPA @Column annotation, under the same container id as
 * AliasBinder.
 */
package com.garrobex.pubt.forc.annotations;

import javax.persistence.Column;

@ContainerRef(type = ContainerRefType.AUTO_SINGLETON, id = "AnnotationBinder")
public class ColumnBinder extends AnnotationBinder<Column>
{
	@Override
	protected String getAnnotationName(Column ann) { return ann.name(); }
	
	@Override
	protected Class getAnnotationClass() { return Column.class; }
}
