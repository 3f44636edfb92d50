/*
 * Menu for this package; `addItems()` adds no entries.
 */
package seltevo.billing.server.pay;

import seltevo.billing.server.WebMenuBase;

public class WebMenu extends WebMenuBase
{	
	public WebMenu()
	{
		super();
	}
	protected void addItems()
	{
	}
}
