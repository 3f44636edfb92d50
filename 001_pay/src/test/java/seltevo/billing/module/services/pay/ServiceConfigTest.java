/*
 * Drives the service settings window and the service report of the running client against the
 * database built by ClientTestBase, checking both what the windows show and the rows they write.
 * Rate editing goes through PayServiceEditor, whose four tick lists are stored as bit masks, and
 * every UI step goes through run so its dialogs are answered and their messages returned. Since
 * the database is shared by the whole class, the editing test deletes its rate again and the
 * report test only adds account rows.
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.common.BGControlPanel_08;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.server.pay.PayRecalculator;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServiceConfigTest extends ClientTestBase
{
    /**
     * Opens the settings window from the menu and checks its first two tab titles, so callers can
     * cast tab 0 and tab 1 to the general and recalculate panels.
     */
    static JTabbedPane openSettings() throws Exception
    {
        run(() -> click(main.getJMenuBar(), "Настройка услуг"));
        JTabbedPane tabs = find(frame("Настройка услуг"), JTabbedPane.class);
        assertEquals("Общие Пересчет", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1));
        return tabs;
    }

    /**
     * Marks the list items at the given indexes directly in the model; callers do this on the
     * event thread inside run.
     */
    static void tick(BGControlPanel_08 panel, int... indexes)
    {
        for (int index : indexes)
            ((ListItem)panel.getList().getModel().getElementAt(index)).setSelected(true);
    }

    @Test
    void theGeneralTabAddsEditsAndDeletesTheRatesOfAService() throws Exception
    {
        assertTrue(main.getTitle().contains("3.0"), main.getTitle());
        PayServiceConfigGeneral general = (PayServiceConfigGeneral)openSettings().getComponentAt(0);
        JFrame frame = frame("Настройка услуг");
        // Only services 1 and 2 are listed, because service 3 has mid 0.
        assertEquals(2, general.serviceList.getModel().getSize());
        // With no service chosen, new and delete only raise a prompt dialog, whose message run
        // returns.
        assertEquals("Выберите услугу\n", run(() -> click(frame, "newItem")));
        assertEquals("Выберите услугу\n", run(() -> click(frame, "deleteItem")));

        PayServiceEditor editor = general.payServiceEditor;
        // Index 1 is service 2, so the new rate is saved with sid 2.
        run(() -> general.serviceList.setSelectedIndex(1));
        run(() -> {
            click(frame, "newItem");
            editor.cost.setText("19.99");
            editor.comment.setText(" ночь ");
            editor.bGControlPanel_07.setDateString1("01.03.2026");
            tick(editor.bGControlPanel_081, 1, 3);
            tick(editor.bGControlPanel_082, 30);
            tick(editor.bGControlPanel_083, 0);
            tick(editor.bGControlPanel_084, 11);
            click(editor, "ok");
        });
        assertFalse(editor.isVisible());
        // Each ticked index i sets bit i of its mask: hour ticks 1 and 3 give 2+8=10, day tick 30
        // gives 2^30=1073741824, weekday tick 0 gives 1 and month tick 11 gives 2048. The cost
        // 19.99 is stored in hundredths as 1999, and the comment is trimmed.
        assertEquals("2 1999 2026-03-01 ночь 10 1073741824 1 2048", value("SELECT CONCAT_WS(' ', sid, cost, date1,"
            + " comment, hour, day, week, month) FROM pay_service_#"));
        assertEquals(1, general.table.getRowCount());
        assertEquals("Выберите строку для редактирования\n", run(() -> click(frame, "editItem")));

        // A double click (click count 2) on the selected row opens the editor on that rate.
        run(() -> {
            general.table.setRowSelectionInterval(0, 0);
            general.table.dispatchEvent(new MouseEvent(general.table, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        assertTrue(editor.isVisible());
        // The editor reloads the stored values, turning the hour mask 10 back into the same ticks.
        assertEquals("19.99 ночь 10", editor.cost.getText() + " " + editor.comment.getText() + " "
            + editor.getDataFromBGControlPanel_08(editor.bGControlPanel_081));
        run(() -> {
            editor.cost.setText("0.29");
            click(editor, "ok");
        });
        // The hour mask is still 10 and there is still one row, so OK on an opened rate updates it
        // in place; 0.29 is stored as 29.
        assertEquals("29 10", value("SELECT CONCAT_WS(' ', cost, hour) FROM pay_service_#"));

        // Deletion asks for confirmation, which run answers with OK.
        assertEquals("Удалить?\n", run(() -> {
            general.table.setRowSelectionInterval(0, 0);
            click(frame, "deleteItem");
        }));
        assertEquals("0", value("SELECT COUNT(*) FROM pay_service_#"));
        assertEquals(0, general.table.getRowCount());
    }

    @Test
    void theEditorsTickListsKeepTheirMasks()
    {
        PayServiceEditor editor = new PayServiceEditor();
        // Each mask is bit 0 plus one higher bit, 2^23+1, 2^30+1, 2^6+1 and 2^11+1; setting a list
        // from it and reading it back must give the same string.
        String[] masks = {"8388609", "1073741825", "65", "2049"};
        BGControlPanel_08[] lists = {editor.bGControlPanel_081, editor.bGControlPanel_082, editor.bGControlPanel_083,
            editor.bGControlPanel_084};
        for (int i = 0; i < lists.length; i++)
        {
            editor.setDataFromBGControlPanel_08(lists[i], masks[i]);
            assertEquals(masks[i], editor.getDataFromBGControlPanel_08(lists[i]));
        }
        // The weekday list has Sunday at index 0 and Saturday at index 6, so mask 65 ticks those
        // two days.
        assertEquals("Воскресенье Суббота", lists[2].getList().getModel().getElementAt(0) + " "
            + lists[2].getList().getModel().getElementAt(6));
    }

    @Test
    void theRecalculateTabStartsTheRebuildOnlyWithAnAddress() throws Exception
    {
        PayServiceConfigRecalculate recalculate = (PayServiceConfigRecalculate)openSettings().getComponentAt(1);
        // Without an address the button only shows a warning and no recalculation is started.
        assertEquals("Укажите почтовый ящик!\n", run(() -> recalculate.jButton1.doClick()));
        assertTrue(run(() -> {
            recalculate.protoEmail_TF.setText("ops@example.org");
            recalculate.jButton1.doClick();
        }).startsWith("Пересчет запущен"));
        // Waits up to two minutes for each recalculation thread, so it does not keep writing to
        // the shared database while later tests run.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof PayRecalculator) thread.join(120000);
    }

    @Test
    void theServiceReportShowsTheMonthsChargesOfTheModule() throws Exception
    {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; the rows charge contract 1 this month for
        // service 1 and for service 3 of another module.
        update("INSERT INTO contract_account VALUES (" + now.get(Calendar.YEAR) + ", " + (now.get(Calendar.MONTH) + 1)
            + ", 1, 1, 12.34), (" + now.get(Calendar.YEAR) + ", " + (now.get(Calendar.MONTH) + 1) + ", 1, 3, 5)");
        run(() -> click(main.getJMenuBar(), "Отчет по услугам"));
        BGTable table = find(frame("Отчет по услугам"), BGTable.class);
        // Only the module's own service appears, so the charge for service 3 is left out.
        assertEquals(1, table.getRowCount());
        assertEquals("Д-1 Абонплата 12.34", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " "
            + table.getValueAt(0, 2));
    }
}
