// Stand-in for the billing host: the base of a module's web menu.
package seltevo.billing.server;

public abstract class WebMenuBase
{
    public WebMenuBase()
    {
        addItems();
    }

    protected abstract void addItems();
}
