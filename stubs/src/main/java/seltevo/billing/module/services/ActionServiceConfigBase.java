// Stand-in for the billing client shell: opens a module's service settings window, a toolbar over
// the tabs that the key "tabs" of the module's bundle lists. The shell puts the values "setup"
// (the server's address) and "mid" in the action.
package seltevo.billing.module.services;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class ActionServiceConfigBase extends AbstractAction
{
    public ActionServiceConfigBase()
    {
        super("Настройка услуг");
    }

    public void actionPerformed(ActionEvent e)
    {
        String pkg = getClass().getPackage().getName();
        String module = pkg.substring(pkg.lastIndexOf('.') + 1);
        ResourceBundle rb = ResourceBundle.getBundle(pkg + ".setup");
        JFrame frame = new JFrame("Настройка услуг: " + module);
        JTabbedPane tabs = new JTabbedPane();
        for (String name : rb.getString("tabs").split(","))
        {
            ServiceConfigTabbedPanel panel;
            try
            {
                panel = (ServiceConfigTabbedPanel)Class.forName(pkg + "." + name).getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException ex)
            {
                throw new IllegalStateException(ex);
            }
            panel.init(frame, (String)getValue("setup"), module, (String)getValue("mid"));
            tabs.addTab(rb.getString(name), panel);
            panel.setData();
        }
        frame.add(toolBar(command -> {
            ServiceConfigTabbedPanel panel = (ServiceConfigTabbedPanel)tabs.getSelectedComponent();
            if ("newItem".equals(command)) panel.newItem();
            else if ("editItem".equals(command)) panel.editItem();
            else panel.deleteItem();
        }), BorderLayout.NORTH);
        frame.add(tabs);
        frame.setSize(900, 600);
        frame.setVisible(true);
    }

    /** New, Edit and Delete buttons that hand on "newItem", "editItem" or "deleteItem". */
    public static JToolBar toolBar(Consumer<String> action)
    {
        JToolBar bar = new JToolBar();
        String[][] buttons = {{"Новый", "newItem"}, {"Изменить", "editItem"}, {"Удалить", "deleteItem"}};
        for (String[] button : buttons)
        {
            JButton b = new JButton(button[0]);
            bar.add(b);
            b.setActionCommand(button[1]);
            b.addActionListener(e -> action.accept(e.getActionCommand()));
        }
        return bar;
    }
}
