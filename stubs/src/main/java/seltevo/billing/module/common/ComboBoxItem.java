// Stand-in for the billing client shell: a combo box entry that shows its title.
package seltevo.billing.module.common;

public class ComboBoxItem
{
    private final String title;
    private final Object object;

    public ComboBoxItem(String title, Object object)
    {
        this.title = title;
        this.object = object;
    }

    public Object getObject()
    {
        return object;
    }

    public String toString()
    {
        return title;
    }
}
