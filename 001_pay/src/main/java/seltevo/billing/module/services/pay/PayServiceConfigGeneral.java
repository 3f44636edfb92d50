/*
 * Swing tab for managing the payment entries attached to services: a service list on the left, and
 * on the right a table of that service's payments with an editor panel below it. setData asks the
 * server for the services (GetServiceList) and rebuilds the list, then loads the payments of the
 * chosen service through serviceList_valueChanged (GetServicePayments). newItem, editItem and
 * deleteItem all need a selected service; edit and delete also need a selected table row. The
 * editor opens in place, and hiding it calls setData, so every save or cancel reloads both the
 * list and the table. The sid field carries the chosen service id across list rebuilds and into
 * the editor.
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;

public class PayServiceConfigGeneral extends ServiceConfigTabbedPanel
{
  /**
   * Id of the service whose payments are shown; it is passed to buildList on each rebuild and to
   * the editor, and it keeps its old value when the selected item is null.
   */
  private String sid = null;
  /**
   * False while setDocument rebuilds the service list.
   */
  private boolean fl = true;
  PayServiceEditor payServiceEditor = new PayServiceEditor();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JSplitPane jSplitPane = new JSplitPane();
  BGTable table = new BGTable();
  JList serviceList = new JList();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  TitledBorder titledBorder1;

  public PayServiceConfigGeneral()
  {
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    table.setHeader(rb_name, "user_pay");
    // reload the data once the editor is closed
    payServiceEditor.addComponentListener(new ComponentAdapter()
    {
      public void componentHidden(ComponentEvent e)
      {
        setData();
      }
    });
  }

  private void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Услуги ");
    this.setLayout(gridBagLayout1);
    jPanel1.setLayout(gridBagLayout2);
    jPanel1.setBorder(titledBorder1);
    jSplitPane.setBorder(null);
    jSplitPane.setDividerSize(5);
    jPanel2.setLayout(gridBagLayout3);
    table.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        table_mouseClicked(e);
      }
    });
    serviceList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        serviceList_valueChanged(e);
      }
    });
    // The editor stays hidden except during new or edit; its componentHidden listener is what
    // triggers the reload.
    payServiceEditor.setVisible(false);
    this.add(jSplitPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jSplitPane.add(jPanel1, JSplitPane.LEFT);
    jPanel1.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(serviceList, null);
    jSplitPane.add(jPanel2, JSplitPane.RIGHT);
    jPanel2.add(jScrollPane2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel2.add(payServiceEditor, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane2.getViewport().add(table, null);
    jSplitPane.setDividerLocation(300);
  }

  public void setData()
  {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction("GetServiceList");
    // setDocument suppresses selection events while rebuilding, so the payments are loaded once
    // here by a direct call instead of once per intermediate selection.
    this.setDocument(this.getDocument(request));
    serviceList_valueChanged(null);
  }

  public void setDocument(Document doc)
  {
    // When the status check fails, the list keeps its previous contents.
    if (Utils.checkStatus(this, doc))
    {
      // Clearing fl makes serviceList_valueChanged ignore the selection events fired while the
      // list is rebuilt.
      fl = false;
      Utils.buildList(serviceList, Utils.getNode(doc, "services"), sid);
      fl = true;
    }
  }

  public void newItem()
  {
    if (serviceList.isSelectionEmpty())
    {
      JOptionPane.showMessageDialog(this, "Выберите услугу", "Сообщение", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The editor is re-initialised on every open with the current frame, setup, module and mid, so
    // those values never go stale.
    payServiceEditor.init(parentFrame, setup, module, mid);
    payServiceEditor.setSID(sid);
    // The id "new" tells the editor to create a payment for service sid instead of loading an
    // existing one.
    payServiceEditor.setID("new");
    payServiceEditor.setData();
    payServiceEditor.setVisible(true);
  }

  public void editItem()
  {
    if (serviceList.isSelectionEmpty())
    {
      JOptionPane.showMessageDialog(this, "Выберите услугу", "Сообщение", JOptionPane.ERROR_MESSAGE);
      return;
    }
    id = Utils.getRowID(this, table, "Выберите строку для редактирования");
    // A null id means no row was obtained, and the editor is not opened.
    if (id == null)
      return;
    payServiceEditor.init(parentFrame, setup, module, mid);
    payServiceEditor.setSID(sid);
    payServiceEditor.setID(id);
    payServiceEditor.setData();
    payServiceEditor.setVisible(true);
  }

  public void deleteItem()
  {
    if (serviceList.isSelectionEmpty())
    {
      JOptionPane.showMessageDialog(this, "Выберите услугу", "Сообщение", JOptionPane.ERROR_MESSAGE);
      return;
    }
    id = Utils.getRowID(this, table, "Выберите строку для удаления");
    if (id == null)
      return;
    // Cancel or closing the dialog leaves the row untouched.
    if (JOptionPane.showConfirmDialog(this.getParentFrame(), "Удалить?",
      "Удаление", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
    {
      Request request = new Request();
      request.setModule(module);
      request.setAction("DeleteServicePayment");
      request.setModuleID(mid);
      request.setAttribute("id", id);
      // The list and table are reloaded only when the delete reply passes the status check;
      // otherwise they stay as they were.
      if (Utils.checkStatus(parentFrame, getDocument(request)))
        setData();
    }
  }

  void table_mouseClicked(MouseEvent e)
  {
    // Only left-button double-clicks open the editor; for example, a double right-click or a
    // single left click is ignored.
    if (e.getClickCount() != 2 || (e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
      return;
    editItem();
  }

  void serviceList_valueChanged(ListSelectionEvent e)
  {
    // Also skipped while fl is false, meaning setDocument is rebuilding the list.
    if (serviceList.isSelectionEmpty() || !fl)
      return;
    ListItem item = (ListItem)serviceList.getSelectedValue();
    if (item != null)
      sid = (String)item.getAttribute("id");
    // Null only if no service has ever been picked, because sid otherwise keeps its last value.
    if (sid == null)
      return;
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAttribute("sid", sid);
    request.setAction("GetServicePayments");
    Document doc = getDocument(request);
    // On a failed status the table keeps the previous service's rows.
    if (Utils.checkStatus(this, doc))
      table.updateData(Utils.getNode(doc, "table"));
  }

}
