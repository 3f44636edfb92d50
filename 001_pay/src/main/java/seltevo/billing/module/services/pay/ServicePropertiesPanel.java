/*
 * Shows the per-service user payment values of one contract in a billing module and lets the user
 * add, edit or delete them. setData sends a PaymentContractInfo request built from the inherited
 * module, mid and cid plus the current service id. setDocument fills the service combo (first load
 * only), the table and the default value label from the reply. Toolbar commands, a button-1
 * double-click on a row, a new service selection and hiding the embedded PaymentEditor all end in
 * setData, so the view is reloaded after each change.
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ServicePropertiesPanel extends ServicePanel {

    /**
     * True until the first accepted reply has filled the service combo; while true, setData also
     * asks the server for the service list.
     */
    private boolean loadList = true;
    /**
     * Id of the service whose values are shown; while null, setData sends no sid attribute.
     */
    private String sid = null;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    /**
     * Embedded editor under the table, hidden until paymentAdd or paymentEdit shows it; hiding it
     * reloads the data.
     */
    PaymentEditor paymentEditor = new PaymentEditor();
    BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
    BGTitleBorder bGTitleBorder2 = new BGTitleBorder();
    BGTitleBorder bGTitleBorder3 = new BGTitleBorder();
    BGTitleBorder bGTitleBorder4 = new BGTitleBorder();
    BGTable tablePayment = new BGTable();
    JScrollPane jScrollPane2 = new JScrollPane();
    JComboBox jComboBox1 = new JComboBox();
    JLabel defaultValue = new JLabel();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();

    public ServicePropertiesPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses whatever the inherited parentFrame, setup, module and mid hold at construction;
        // paymentAdd and paymentEdit call init again before each use, so the editor gets the
        // values current at that moment.
        paymentEditor.init(this.parentFrame, this.setup, module, mid);

        tablePayment.setHeader(rb_name, "user_pay");
    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        jPanel1.setLayout(gridBagLayout2);
        jPanel2.setLayout(gridBagLayout3);
        jPanel3.setLayout(gridBagLayout4);
        defaultValue.setText("");
        jPanel4.setBorder(bGTitleBorder3);
        jPanel4.setLayout(gridBagLayout5);
        tablePayment.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                tablePayment_mouseClicked(e);
            }
        });
        bGTitleBorder1.setTitle(" Редактор ");
        paymentEditor.setVisible(false);
        paymentEditor.setBorder(bGTitleBorder1);
        paymentEditor.addComponentListener(new ComponentAdapter() {

            public void componentHidden(ComponentEvent e) {
                paymentEditor_componentHidden(e);
            }
        });

        bGTitleBorder2.setTitle(" Услуги ");
        bGTitleBorder3.setTitle(" Пользовательские значения ");
        jPanel5.setBorder(bGTitleBorder2);
        jPanel5.setLayout(gridBagLayout6);
        jPanel1.setBorder(null);
        bGTitleBorder4.setTitle(" Стоимость по умолчанию ");
        jPanel3.setBorder(bGTitleBorder4);
        jComboBox1.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                jComboBox1_itemStateChanged(e);
            }
        });
        // Top row holds the service combo panel and the default value panel, which takes the spare
        // width; jPanel2 below gets all extra height, for the table.
        this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jPanel5, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel5.add(jComboBox1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        jPanel1.add(jPanel3, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel3.add(defaultValue, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        this.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(jPanel4, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel4.add(jScrollPane2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // Zero weights keep the editor at its preferred height under the table, so the table keeps
        // the stretch when the editor appears.
        jPanel2.add(paymentEditor, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane2.getViewport().add(tablePayment, null);
    }

    public void setData() {
        Request request = new Request();
        request.setModule(module);
        request.setAction("PaymentContractInfo");
        request.setModuleID(mid);
        request.setContractID(cid);

        if (sid != null) {
            request.setAttribute("sid", sid);
        }
        // the service list is requested only on the first load
        request.setAttribute("list", loadList ? "1" : "0");

        // The reply goes through setDocument, which changes nothing if checkStatus rejects it.
        setDocument(getDocument(request));
    }

    public void setDocument(Document doc) {

        if (Utils.checkStatus(this, doc)) {
            // Only the first accepted reply rebuilds the combo; later reloads keep the model and
            // the user's selection.
            if (loadList) {
                Node services = Utils.getNode(doc, "services");
                jComboBox1.setModel(Utils.buildComboBox(services, null));

                // Whatever item the new model reports as selected becomes sid; if it reports none,
                // sid keeps its previous value.
                ComboBoxItem item = (ComboBoxItem) jComboBox1.getSelectedItem();
                if (item != null) {
                    sid = (String) item.getObject();
                }
                // Cleared only after an accepted reply, so a rejected first load requests the list
                // again on the next setData.
                loadList = false;
            }
            Node table = Utils.getNode(doc, "table");

            tablePayment.updateData(table);

            // Shows the table node's value attribute, or empty text when the attribute is absent.
            defaultValue.setText(Utils.getAttributeValue(table, "value", ""));

        }
    }

    /**
     * Runs the matching action, then calls setData for every command, including unknown ones and
     * actions that returned early on a missing selection.
     */
    @Override
    public void dialogToolBarAction(String actionCommand) {
        if ("newItem".equals(actionCommand)) {
            this.paymentAdd();
        } else if ("editItem".equals(actionCommand)) {
            this.paymentEdit();
        } else if ("deleteItem".equals(actionCommand)) {
            this.paymentDelete();
        }
        setData();
    }

    /**
     * Opens the editor for a new record with a null ID, loading via ShowPayment and saving via
     * UpdatePayment; without a selected service it shows a message and does nothing else.
     */
    private void paymentAdd() {
        ComboBoxItem item = (ComboBoxItem) jComboBox1.getSelectedItem();
        if (item == null) {
            JOptionPane.showMessageDialog(this, "Выберите услугу", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.sid = (String) item.getObject();

        paymentEditor.init(this.parentFrame, this.setup, module, mid);
        paymentEditor.setActions("ShowPayment", "UpdatePayment");
        paymentEditor.setContractId(cid);
        paymentEditor.setServiceId(sid);
        paymentEditor.setID(null);
        paymentEditor.setVisible(true);
        paymentEditor.setData();
    }

    /**
     * Like paymentAdd, but also needs a selected row, whose id goes into the inherited id field,
     * and the editor loads that record with GetPayment.
     */
    private void paymentEdit() {
        ComboBoxItem item = (ComboBoxItem) jComboBox1.getSelectedItem();
        if (item == null) {
            JOptionPane.showMessageDialog(this, "Выберите услугу", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.sid = (String) item.getObject();
        id = Utils.getRowID(this, tablePayment, "Выберите строку для редактирования");
        if (id == null) {
            return;
        }
        paymentEditor.init(this.parentFrame, this.setup, module, mid);
        paymentEditor.setActions("GetPayment", "UpdatePayment");
        paymentEditor.setContractId(cid);
        paymentEditor.setServiceId(sid);
        paymentEditor.setID(id);
        paymentEditor.setVisible(true);
        paymentEditor.setData();
    }

    /**
     * Needs a selected service and row, like paymentEdit, then sends DeletePayment carrying
     * module, mid and the row id; the caller's setData refreshes the table afterwards.
     */
    private void paymentDelete() {
        ComboBoxItem item = (ComboBoxItem) jComboBox1.getSelectedItem();
        if (item == null) {
            JOptionPane.showMessageDialog(this, "Выберите услугу", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.sid = (String) item.getObject();
        id = Utils.getRowID(this, tablePayment, "Выберите строку для редактирования");
        if (id == null) {
            return;
        }
        Request request = new Request();
        request.setModule(module);
        request.setModuleID(mid);
        request.setAction("DeletePayment");
        request.setAttribute("id", id);
        Utils.checkStatus(this, getDocument(request));

    }

    /**
     * Only a double-click with button 1 opens the clicked row for editing; setData then reloads,
     * as the toolbar path does.
     */
    void tablePayment_mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            return;
        }
        paymentEdit();
        setData();
    }

    /**
     * Acts on SELECTED only, so the paired DESELECTED event of a change does not cause a second
     * reload; the newly chosen service becomes sid before setData runs.
     */
    void jComboBox1_itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            ComboBoxItem item = (ComboBoxItem) jComboBox1.getSelectedItem();
            if (item != null) {
                this.sid = (String) item.getObject();
            }
            setData();
        }
    }

    /**
     * Whenever the editor is hidden, the table and default value are reloaded for the current sid.
     */
    void paymentEditor_componentHidden(ComponentEvent e) {
        setData();
    }
}
