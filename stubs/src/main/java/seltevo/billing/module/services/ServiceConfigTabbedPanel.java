// Stand-in for the billing client shell: a tab of a module's service settings window.
package seltevo.billing.module.services;

import seltevo.billing.module.common.BGPanel;

public class ServiceConfigTabbedPanel extends BGPanel
{
    /** The module's resource bundle. */
    protected String rb_name = getClass().getPackage().getName() + ".setup";

    public void setData()
    {
    }

    /** The window's toolbar calls newItem, editItem and deleteItem. */
    public void newItem()
    {
    }

    public void editItem()
    {
    }

    public void deleteItem()
    {
    }
}
