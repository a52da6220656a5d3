/*
 * Holds the view name GW_MESSORT_PROBEN_OHNE_MW as a shared string constant; the private
 * constructor prevents instances.
 */
package seldator.view;

public final class ViewConstants
{
	public final static String GW_MESSORT_PROBEN_OHNE_MW = "GW_MESSORT_PROBEN_OHNE_MW";

	private ViewConstants()
	{
	}
}
