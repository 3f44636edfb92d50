/*
 * Opens contract 1's window through the contract-code prompt, then adds, refuses, edits and
 * deletes that contract's own price for service 1 through PaymentEditor, checking the pay_user
 * rows written and the prices table after each step.
 */
package seltevo.billing.module.services.pay;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServicePropertiesTest extends ClientTestBase
{
    @Test
    void aContractsPricesAreAddedEditedAndDeleted() throws Exception
    {
        update("INSERT INTO contract_service (cid, sid) VALUES (1, 1), (1, 3)");
        update("INSERT INTO pay_service_# (sid, cost, comment) VALUES (1, 1250, 'база')");
        // The menu item first asks for a contract code; run answers the input dialog with 1 and
        // returns its prompt.
        assertEquals("Код договора\n", run(() -> click(main.getJMenuBar(), "Договор…"), "1"));
        JFrame window = frame("Договор 1");
        ServicePropertiesPanel panel = find(window, ServicePropertiesPanel.class);
        // A placeholder line plus service 1 only, because service 3 has mid 0.
        assertEquals(2, panel.jComboBox1.getItemCount());
        assertEquals("---------- Абонплата", panel.jComboBox1.getItemAt(0) + " " + panel.jComboBox1.getItemAt(1));
        run(() -> panel.jComboBox1.setSelectedIndex(1));
        // The default shows the service's rate, 1250 hundredths as 12.50, with its comment in
        // brackets.
        assertEquals("12.50 [ база ]", panel.defaultValue.getText());
        assertEquals("Выберите строку для редактирования\n", run(() -> click(window, "editItem")));

        PaymentEditor editor = panel.paymentEditor;
        run(() -> click(window, "newItem"));
        assertTrue(editor.isVisible());
        assertEquals("0.00", editor.cost.getText());
        // A negative cost and one written with a comma are both refused: the editor stays open and
        // no price row is written.
        for (String bad : new String[] {"-1", "12,50"})
            run(() -> {
                editor.cost.setText(bad);
                click(editor, "ok");
            });
        assertTrue(editor.isVisible());
        assertNull(value("SELECT id FROM pay_user_#"));
        run(() -> {
            editor.cost.setText("7.15");
            editor.comment.setText("своя");
            click(editor, "ok");
        });
        assertFalse(editor.isVisible());
        // OK with 7.15 writes cid 1, the selected sid 1 and 715 hundredths.
        assertEquals("1 1 715 своя", value("SELECT CONCAT_WS(' ', cid, sid, cost, comment) FROM pay_user_#"));
        assertEquals("7.15", panel.tablePayment.getValueAt(0, 1));

        run(() -> {
            panel.tablePayment.setRowSelectionInterval(0, 0);
            panel.tablePayment.dispatchEvent(new MouseEvent(panel.tablePayment, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        assertEquals("7.15 своя", editor.cost.getText() + " " + editor.comment.getText());
        // Editing the opened price updates the same row, 0.29 becoming 29.
        run(() -> {
            editor.cost.setText("0.29");
            click(editor, "ok");
        });
        assertEquals("29", value("SELECT cost FROM pay_user_#"));

        run(() -> {
            panel.tablePayment.setRowSelectionInterval(0, 0);
            click(window, "deleteItem");
        });
        assertNull(value("SELECT id FROM pay_user_#"));
        assertEquals(0, panel.tablePayment.getRowCount());
    }
}
