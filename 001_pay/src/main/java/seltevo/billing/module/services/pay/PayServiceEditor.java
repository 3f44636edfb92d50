/*
 * Edits a service payment: a cost, two date strings, a comment and four schedule masks (hour, day
 * of month, day of week, month), each chosen as items in a tabbed list. The constructor builds the
 * layout, fills the four lists and calls setData, which clears the form when id is null or
 * otherwise loads the record with the GetServicePayment action through setDocument. Each mask
 * travels as a decimal long whose bit n marks the list item with id n, and two helpers convert
 * between that number and the list selections. The ok button packs the form into an
 * UpdateServicePayment request and hides the panel when the reply status passes.
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGControlPanel_08;
import seltevo.billing.module.common.BGControlPanel_TextArea;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.FloatTextField;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PayServiceEditor extends BGPanel{
  /**
   * Set only through setSID and sent as the sid attribute on every save, even when still null.
   */
  String sid = null;
  BGControlPanel_TextArea comment = new BGControlPanel_TextArea();
  BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();
  BGControlPanel_07 bGControlPanel_07 = new BGControlPanel_07();
  BGControlPanel_08 bGControlPanel_084 = new BGControlPanel_08();
  BGControlPanel_08 bGControlPanel_083 = new BGControlPanel_08();
  BGControlPanel_08 bGControlPanel_082 = new BGControlPanel_08();
  BGControlPanel_08 bGControlPanel_081 = new BGControlPanel_08();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JTabbedPane jTabbedPane = new JTabbedPane();
  FloatTextField cost = new FloatTextField();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;

  public PayServiceEditor() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    comment.getJTextArea().setRows(5);

    DefaultListModel model = null;
    BGControlPanel_08 controlPanel = null;

    // Tabs 0 to 3 are the hour, day-of-month, day-of-week and month panels because jbInit adds
    // them in that order, so these casts and the list filling depend on that order.
    controlPanel = (BGControlPanel_08)jTabbedPane.getComponentAt(0);
    model = (DefaultListModel)controlPanel.getList().getModel();
    // Hours 00 to 23 get ids 0 to 23, so hour h is bit h of the mask.
    for(int i=0;i<24;i++){
      model.addElement(new ListItem(i<10 ? "0"+i : ""+i).setAttribute("id", new Integer(i)));
    }

    controlPanel = (BGControlPanel_08)jTabbedPane.getComponentAt(1);
    model = (DefaultListModel)controlPanel.getList().getModel();
    // Days are labelled 01 to 31 but get ids 0 to 30, so day 1 is bit 0 and day 31 is bit 30; the
    // id still equals the item's list position, which setDataFromBGControlPanel_08 relies on.
    for(int i=1;i<32;i++){
      model.addElement(new ListItem(i<10 ? "0"+i : ""+i).setAttribute("id", new Integer(i-1)));
    }

    controlPanel = (BGControlPanel_08)jTabbedPane.getComponentAt(2);
    model = (DefaultListModel)controlPanel.getList().getModel();
    for(int i=0;i<Utils.weekDayFullName.length;i++){
      model.addElement(new ListItem(Utils.weekDayFullName[i]).setAttribute("id", new Integer(i)));
    }

    controlPanel = (BGControlPanel_08)jTabbedPane.getComponentAt(3);
    model = (DefaultListModel)controlPanel.getList().getModel();
    // Week day and month ids follow the array order in Utils, so the first name in each array is
    // bit 0.
    for(int i=0;i<Utils.monthNames.length;i++){
      model.addElement(new ListItem(Utils.monthNames[i]).setAttribute("id", new Integer(i)));
    }

    // Runs after the lists are filled; with empty models the mask helpers would have no items to
    // select.
    setData();
  }

  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Стоимость");
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Частота ");
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Редактор ");
    // The frequency panel fills column 0 over two rows and takes all spare space, cost and the
    // date panel sit in columns 1 and 2 of row 0, the comment spans both below them, and the
    // button bar crosses all three columns in row 2.
    this.setLayout(gridBagLayout1);
    jPanel2.setLayout(gridBagLayout3);
    jTabbedPane.setTabPlacement(JTabbedPane.TOP);
    jPanel1.setLayout(gridBagLayout2);
    jPanel1.setBorder(titledBorder1);
    jPanel2.setBorder(titledBorder2);
    jPanel2.setMinimumSize(new Dimension(200, 250));
    comment.setTitle(" Комментарий ");
    // Every button of the control bar reaches bGControlPanel_02_actionPerformed, which dispatches
    // on the action command.
    bGControlPanel_02.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        bGControlPanel_02_actionPerformed(e);
      }
    });
    cost.setMinimumSize(new Dimension(110, 24));
    cost.setPreferredSize(new Dimension(114, 24));
    cost.setColumns(10);
    this.setBorder(titledBorder3);
    this.add(jPanel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(cost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    this.add(bGControlPanel_07, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
    this.add(jPanel2, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
    jPanel2.add(jTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jTabbedPane.add(bGControlPanel_081,   "Час");
    jTabbedPane.add(bGControlPanel_082,  "День месяца");
    jTabbedPane.add(bGControlPanel_083,   "День недели");
    jTabbedPane.add(bGControlPanel_084,  "Месяц");


    this.add(comment, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
    this.add(bGControlPanel_02, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
  }




  public void setData(){
    // A null id means there is no record to load, so the form is reset to empty values and every
    // mask to 0, which clears every list selection.
    if(id!=null){
      Request request = new Request();
      request.setModule(module);
      request.setModuleID(mid);
      request.setAttribute("id", id);
      request.setAction("GetServicePayment");
      setDocument(getDocument(request));
    }else {
      cost.setText("");
      comment.setText("");
      bGControlPanel_07.setDateString1(null);
      bGControlPanel_07.setDateString2(null);
      setDataFromBGControlPanel_08(bGControlPanel_081, "0");
      setDataFromBGControlPanel_08(bGControlPanel_082, "0");
      setDataFromBGControlPanel_08(bGControlPanel_083, "0");
      setDataFromBGControlPanel_08(bGControlPanel_084, "0");
    }
  }

  public void setDocument(Document doc){
    // A failed status returns before any field is touched, so the form keeps its previous
    // contents.
    if(!Utils.checkStatus(this, doc)) return;
    Node record = Utils.getNode(doc, "record");
    // The cost arrives in hundredths: "1999" becomes 19.99 before Utils.format, and 0 is the
    // fallback given to Utils.parseIntString.
    int value = Utils.parseIntString(Utils.getAttributeValue(record, "cost", "0"), 0);
    cost.setText(Utils.format.format(value/100.));
    comment.setText(Utils.getAttributeValue(record, "comment", ""));
    bGControlPanel_07.setDateString1(Utils.getAttributeValue(record, "date1", ""));
    bGControlPanel_07.setDateString2(Utils.getAttributeValue(record, "date2", ""));

    // Missing mask attributes default to "0", which leaves nothing selected in that list.
    setDataFromBGControlPanel_08(bGControlPanel_081, Utils.getAttributeValue(record, "hour", "0"));
    setDataFromBGControlPanel_08(bGControlPanel_082, Utils.getAttributeValue(record, "day", "0"));
    setDataFromBGControlPanel_08(bGControlPanel_083, Utils.getAttributeValue(record, "week", "0"));
    setDataFromBGControlPanel_08(bGControlPanel_084, Utils.getAttributeValue(record, "month", "0"));
  }
  public void setSID(String sid){this.sid=sid;}

  /**
   * ORs 1L shifted by each selected item's id: with hours 00 and 02 selected the mask is 1|4 = 5,
   * returned as "5"; no selection gives "0".
   */
  String getDataFromBGControlPanel_08(BGControlPanel_08 panel){
    long data=0;
    JList  list = panel.getList();
    DefaultListModel model = (DefaultListModel)list.getModel();

    for(int i=0;i<model.size();i++){
      ListItem item = (ListItem)model.getElementAt(i);
      if(item.isSelected()){
	data|=1L<<((Integer)item.getAttribute("id")).intValue();
      }
    }
    return data+"";
  }

  /**
   * Tests bit i against list position i rather than the id attribute, which matches because each
   * list gives item i the id i. Text that Long.parseLong rejects, null or empty included, leaves
   * data at 0 and clears every item; "5" selects items 0 and 2, that is day 01 and day 03 on the
   * day-of-month tab.
   */
  void setDataFromBGControlPanel_08(BGControlPanel_08 panel, String value){
    long data=0;
    try{
      data = Long.parseLong(value);
    }catch(Exception e){}
    JList  list = panel.getList();
    DefaultListModel model = (DefaultListModel)list.getModel();

    for(int i=0;i<model.size();i++){
      ListItem item = (ListItem)model.getElementAt(i);
      item.setSelected((data&(1L<<i))>0);
    }
  }


  /*компонет кнопок управления*/
  void bGControlPanel_02_actionPerformed(ActionEvent e) {
    // reset goes back through setData, dropping unsaved edits.
    String actionCommand = e.getActionCommand();
    if("reset".equals(actionCommand)){
      setData();
    }else if("ok".equals(actionCommand)){
      int value = 0;
      try{
        // Converts to hundredths, rounded to the nearest, e.g. "19.99" becomes 1999.
        // Unparseable text sends nothing and leaves the editor open.
        value = (int)Math.round(100.*Double.parseDouble(cost.getText()));
      }catch(Exception ex){ return; }
	// The four masks go as decimal strings built from the current selections, and the comment is
	// trimmed.
	Request request = new Request();
	request.setModule(module);
	request.setModuleID(mid);
	request.setAction("UpdateServicePayment");
	request.setAttribute("id", id);
	request.setAttribute("sid", sid);
	request.setAttribute("cost", value+"");
	request.setAttribute("date1", bGControlPanel_07.getDateString1());
	request.setAttribute("date2", bGControlPanel_07.getDateString2());

	request.setAttribute("hour", getDataFromBGControlPanel_08(bGControlPanel_081));
	request.setAttribute("day", getDataFromBGControlPanel_08(bGControlPanel_082));
	request.setAttribute("week", getDataFromBGControlPanel_08(bGControlPanel_083));
	request.setAttribute("month", getDataFromBGControlPanel_08(bGControlPanel_084));

	request.setAttribute("comment", comment.getText().trim());
	Document doc = getDocument(request);
	// Only a passing status hides the editor; otherwise it stays open with the input kept.
	if(Utils.checkStatus(this, doc)){
	  this.setVisible(false);
	}
    }else if("cancel".equals(actionCommand)){
      // cancel hides the panel and sends nothing.
      this.setVisible(false);
    }else if("help".equals(actionCommand)){
      openHelp(PayServiceEditor.class.getName());
    }
  }
}
