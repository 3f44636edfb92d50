// Stand-in for the billing client shell: a list entry that shows its title.
package seltevo.billing.module.common;

import java.util.HashMap;
import java.util.Map;

public class ListItem
{
    private final String title;
    private final Map<String, Object> attributes = new HashMap<>();
    private boolean selected;

    public ListItem(String title)
    {
        this.title = title;
    }

    public ListItem setAttribute(String name, Object value)
    {
        attributes.put(name, value);
        return this;
    }

    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String toString()
    {
        return title;
    }
}
