// Stand-in for the billing client shell: a module's panel in a contract's window.
package seltevo.billing.module.services;

import seltevo.billing.module.common.BGPanel;

public class ServicePanel extends BGPanel
{
    /** The module's resource bundle. */
    protected String rb_name = getClass().getPackage().getName() + ".setup";

    public void setData()
    {
    }

    /** The window's toolbar sends "newItem", "editItem" or "deleteItem". */
    public void dialogToolBarAction(String command)
    {
    }
}
