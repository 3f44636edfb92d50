// Stand-in for the billing client shell: the OK, Cancel, Reset and Help buttons of an editor.
package seltevo.billing.module.common;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BGControlPanel_02 extends JPanel
{
    public BGControlPanel_02()
    {
        super(new FlowLayout(FlowLayout.RIGHT));
        String[][] buttons = {{"OK", "ok"}, {"Отмена", "cancel"}, {"Сброс", "reset"}, {"Справка", "help"}};
        for (String[] button : buttons)
        {
            JButton b = new JButton(button[0]);
            b.setActionCommand(button[1]);
            add(b);
        }
    }

    public void addActionListener(ActionListener listener)
    {
        for (int i = 0; i < getComponentCount(); i++)
            ((JButton)getComponent(i)).addActionListener(listener);
    }
}
