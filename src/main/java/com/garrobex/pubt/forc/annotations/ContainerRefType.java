/*
 * Lists the lifecycle kinds a @ContainerRef type can declare.
 */
package com.garrobex.pubt.forc.annotations;

public enum ContainerRefType
{ 
	INSTANCE, SINGLETON, AUTO_SINGLETON
}
