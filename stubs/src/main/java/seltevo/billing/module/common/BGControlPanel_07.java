// Stand-in for the billing client shell: a date period, each date dd.MM.yyyy.
package seltevo.billing.module.common;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class BGControlPanel_07 extends JPanel
{
    private final JTextField date1 = new JTextField(8);
    private final JTextField date2 = new JTextField(8);

    public BGControlPanel_07()
    {
        super(new GridLayout(2, 2));
        setBorder(new TitledBorder(" Период "));
        add(new JLabel("с"));
        add(date1);
        add(new JLabel("по"));
        add(date2);
    }

    public String getDateString1()
    {
        return date1.getText().trim();
    }

    public String getDateString2()
    {
        return date2.getText().trim();
    }

    /** null or "" clears the date. */
    public void setDateString1(String date)
    {
        date1.setText(date);
    }

    public void setDateString2(String date)
    {
        date2.setText(date);
    }
}
