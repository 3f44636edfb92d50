/*
 * Builds, once per test class, a fresh pay_test database with the module installed, starts the
 * HTTP server on a free port and opens the client's main window against it, so subclasses drive
 * real Swing windows backed by a live server. The static connection, mid, server and window are
 * shared by every test of a class, so rows written and frames opened in one test method are still
 * there in the next. run executes a UI step on the event thread while answering each option dialog
 * it raises, and find, click and frame locate components by type, text or title.
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.ClientLauncher;
import seltevo.billing.server.ServerLauncher;
import seltevo.billing.server.util.SetupData;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * A new pay_test database with the module installed as mid (services 1 and 2, service 3 of another
 * module, contract 1), the server launcher serving it, and the client launcher's window over it.
 */
abstract class ClientTestBase
{
    static Connection con;
    static int mid;
    static HttpServer server;
    static JFrame main;

    @BeforeAll
    static void start() throws Exception
    {
        con = new SetupData().getDBConnection();
        // The database is dropped, re-created and selected before anything else, so each class
        // starts from empty tables; these three statements run while mid is still 0 but contain no
        // #.
        update("DROP DATABASE pay_test");
        update("CREATE DATABASE pay_test");
        update("USE pay_test");
        ServerLauncher.prepare();
        // install returns the module id that each # in the later statements is replaced with;
        // service 3 gets mid 0, so the module's own lists must leave it out.
        mid = ServerLauncher.install(con, "seltevo.billing.server.pay");
        update("INSERT INTO service (id, mid, title) VALUES (1, #, 'Абонплата'), (2, #, 'Канал'), (3, 0, 'Чужая')");
        update("INSERT INTO contract (id, title, mode) VALUES (1, 'Д-1', 1)");
        // Port 0 lets the system pick a free port, and the client URL is then built from the port
        // actually bound.
        server = ServerLauncher.serve(0);
        main = ClientLauncher.open("http://localhost:" + server.getAddress().getPort() + "/executer", String.valueOf(mid));
    }

    @AfterAll
    static void stop() throws Exception
    {
        // Stops the server with no delay for open exchanges, then closes the shared connection.
        server.stop(0);
        con.close();
    }

    /** Runs sql; each "#" in it stands for the mid. */
    static void update(String sql) throws Exception
    {
        con.createStatement().executeUpdate(sql.replace("#", String.valueOf(mid)));
    }

    static String value(String sql) throws Exception
    {
        // Returns the first column of the first row, or null when the query gives no rows.
        ResultSet rs = con.createStatement().executeQuery(sql.replace("#", String.valueOf(mid)));
        return rs.next() ? rs.getString(1) : null;
    }

    /**
     * Runs the job on the event thread, answering each dialog it opens with OK (and answer, where
     * one is asked for); returns the dialogs' messages, one a line.
     */
    static String run(Runnable job, String answer) throws Exception
    {
        // done is set in finally, so a job that throws still ends the polling loop below.
        AtomicBoolean done = new AtomicBoolean();
        StringBuilder messages = new StringBuilder();
        Set<Window> answered = new HashSet<>();
        SwingUtilities.invokeLater(() -> {
            try
            {
                job.run();
            }
            finally
            {
                done.set(true);
            }
        });
        // Polls every 20 ms for up to 30 seconds while the job runs; a modal dialog opened by the
        // job blocks it on the event thread, so the dialog has to be found and answered from this
        // thread.
        for (long end = System.currentTimeMillis() + 30000; !done.get() && System.currentTimeMillis() < end; Thread.sleep(20))
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && answered.add(window))
                {
                    JOptionPane pane = find(window, JOptionPane.class);
                    messages.append(pane.getMessage()).append('\n');
                    // The answer is posted to the event thread, which the open modal dialog keeps
                    // pumping; an input dialog gets the answer before OK is chosen, as with the
                    // contract-code prompt.
                    SwingUtilities.invokeLater(() -> {
                        if (pane.getWantsInput()) pane.setInputValue(answer);
                        pane.setValue(JOptionPane.OK_OPTION);
                    });
                }
        // Waits until the events queued by the job or by the answers have been handled, so callers
        // see the finished state.
        SwingUtilities.invokeAndWait(() -> {});
        return messages.toString();
    }

    static String run(Runnable job) throws Exception
    {
        return run(job, null);
    }

    /**
     * Depth-first search that returns the component itself when it matches, else the first match
     * among its descendants in child order, or null.
     */
    static <T> T find(Component component, Class<T> type)
    {
        if (type.isInstance(component)) return type.cast(component);
        for (Component child : component instanceof Container ? ((Container)component).getComponents() : new Component[0])
        {
            T found = find(child, type);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the first button or menu item with that text or action command. */
    static boolean click(Container container, String name)
    {
        // A JMenu's items sit in its popup rather than among its children, so getMenuComponents is
        // what reaches menu items from the menu bar.
        for (Component child : container instanceof JMenu ? ((JMenu)container).getMenuComponents() : container.getComponents())
        {
            if (child instanceof AbstractButton && (name.equals(((AbstractButton)child).getText())
                || name.equals(((AbstractButton)child).getActionCommand())))
            {
                ((AbstractButton)child).doClick();
                return true;
            }
            // Recurses into nested containers and stops at the first click.
            if (child instanceof Container && click((Container)child, name)) return true;
        }
        return false;
    }

    /** The newest showing window whose title starts so. */
    static JFrame frame(String title)
    {
        // Later windows in Window.getWindows() overwrite earlier matches, so the last match in
        // that list is returned, or null when none is showing.
        JFrame found = null;
        for (Window window : Window.getWindows())
            if (window instanceof JFrame && window.isShowing() && ((JFrame)window).getTitle().startsWith(title))
                found = (JFrame)window;
        return found;
    }
}
