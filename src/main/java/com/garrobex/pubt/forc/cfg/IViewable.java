package com.garrobex.pubt.forc.cfg;

/**
 * Viewable status information.
 */
public interface IViewable 
{
	/**
	 * View property values.
	 * @return Outputable string representation of values.
	 */
	String view();
}
