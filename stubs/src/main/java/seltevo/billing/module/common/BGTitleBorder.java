// Stand-in for the billing client shell: a titled border.
package seltevo.billing.module.common;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class BGTitleBorder extends TitledBorder
{
    public BGTitleBorder()
    {
        super(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "");
    }

    public void setTitleName(String name)
    {
        setTitle(name);
    }
}
