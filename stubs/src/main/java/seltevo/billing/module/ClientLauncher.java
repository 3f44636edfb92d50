// Stand-in for the billing client shell: a window whose menu opens the module's service settings,
// its service report and a contract's panel of the module.
package seltevo.billing.module;

import seltevo.billing.module.common.ModuleVersion;
import seltevo.billing.module.services.ActionServiceConfigBase;
import seltevo.billing.module.services.ServicePanel;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The argument is the module's id; the settings server.url (the server's /executer) and module
 * (the module's name, the last part of its client package) have defaults.
 */
public class ClientLauncher
{
    public static void main(String[] args)
    {
        String url = System.getProperty("server.url", "http://localhost:8080/executer");
        SwingUtilities.invokeLater(() -> open(url, args.length > 0 ? args[0] : "1").setVisible(true));
    }

    static Object create(String name)
    {
        try
        {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static JFrame open(String url, String mid)
    {
        String module = System.getProperty("module", "pay");
        String pkg = "seltevo.billing.module.services." + module;
        JFrame frame = new JFrame("Модуль " + module + ", версия "
            + ((ModuleVersion)create(pkg + ".ModuleVersion")).getModuleVersion());
        JMenu menu = new JMenu("Модуль");
        for (String name : new String[] {"ActionServiceConfig", "ActionServiceReport"})
        {
            Action action = (Action)create(pkg + "." + name);
            action.putValue("setup", url);
            action.putValue("mid", mid);
            menu.add(action);
        }
        menu.add("Договор…").addActionListener(e -> {
            String cid = JOptionPane.showInputDialog(frame, "Код договора");
            if (cid == null) return;
            JFrame window = new JFrame("Договор " + cid);
            ServicePanel panel = (ServicePanel)create(pkg + ".ServicePropertiesPanel");
            panel.init(window, url, module, mid);
            panel.setContractId(cid);
            panel.setData();
            window.add(ActionServiceConfigBase.toolBar(panel::dialogToolBarAction), BorderLayout.NORTH);
            window.add(panel);
            window.setSize(800, 500);
            window.setVisible(true);
        });
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        frame.setJMenuBar(bar);
        frame.setSize(500, 300);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        return frame;
    }
}
