// Stand-in for the billing client shell: a month and a year.
package seltevo.billing.module.common;

import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BGControlPanel_10 extends JPanel
{
    private final JComboBox<String> month = new JComboBox<>(Utils.monthNames);
    private final JTextField year = new JTextField(4);

    public BGControlPanel_10()
    {
        Calendar now = Calendar.getInstance();
        month.setSelectedIndex(now.get(Calendar.MONTH));
        year.setText(String.valueOf(now.get(Calendar.YEAR)));
        add(month);
        add(year);
    }

    /** The month's first day, dd.MM.yyyy. */
    public String getDateString()
    {
        return String.format("01.%02d.%s", month.getSelectedIndex() + 1, year.getText().trim());
    }
}
