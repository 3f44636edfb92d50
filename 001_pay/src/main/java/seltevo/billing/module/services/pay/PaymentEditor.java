/*
 * Edits one payment's cost, two date strings and a comment, with the server actions for loading
 * and saving supplied by the caller through setActions. The constructor only builds the layout, so
 * the fields stay empty until setData runs. setData and the ok button send the same module, id,
 * contract id and optional sid, the first with loadAction and the second with saveAction plus the
 * edited values. The panel hides itself after a save whose reply status passes.
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGControlPanel_TextArea;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.FloatTextField;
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
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PaymentEditor extends BGPanel{
  /**
   * Optional; while null the sid attribute is left out of both the load and the save request.
   */
  private String sid = null;
  private String loadAction = null;
  private String saveAction = null;

  BGControlPanel_TextArea comment = new BGControlPanel_TextArea();
  BGControlPanel_07 bGControlPanel_07 = new BGControlPanel_07();
  BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  FloatTextField cost = new FloatTextField();
  JPanel jPanel1 = new JPanel();
  TitledBorder titledBorder1;

  public PaymentEditor() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Стоимость ");
    // The cost panel sits above the date panel in column 0, the comment fills column 1 over both
    // rows and takes all spare space, and the button bar crosses both columns in row 2.
    this.setLayout(gridBagLayout1);
    jPanel1.setBorder(titledBorder1);
    jPanel1.setLayout(gridBagLayout2);
    comment.setTitle(" Комментарий ");
    // All buttons reach bGControlPanel_02_actionPerformed, which dispatches on the action command.
    bGControlPanel_02.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        bGControlPanel_02_actionPerformed(e);
      }
    });
    cost.setMinimumSize(new Dimension(110, 24));
    cost.setPreferredSize(new Dimension(114, 24));
    cost.setColumns(10);

    this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(cost, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    this.add(bGControlPanel_02, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(bGControlPanel_07, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(comment, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0
                                                     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Loads with loadAction, so setActions must be called before this runs.
   */
  public void setData(){
    Request request = new Request();
    request.setModule(module);
    request.setAction(loadAction);
    request.setModuleID(mid);
    // The contract id cid is sent on both load and save.
    request.setContractID(cid);
    request.setAttribute("id", id);
    if(sid!=null) request.setAttribute("sid", sid);
    Document doc = getDocument(request);
    // A failed status returns before any field is touched, so earlier contents remain.
    if(!Utils.checkStatus(this, doc)) return;
    Node record = Utils.getNode(doc, "record");
    int value = 0;
    // The cost is stored in hundredths: "250" becomes 2.5 before Utils.format, and a missing or
    // non-integer value falls back to 0.
    try{
      value=Integer.parseInt(Utils.getAttributeValue(record, "cost", "0"));
    }catch(Exception e){}
    cost.setText(Utils.format.format(value/100.));
    comment.setText(Utils.getAttributeValue(record, "comment", ""));
    bGControlPanel_07.setDateString1(Utils.getAttributeValue(record, "date1", ""));
    bGControlPanel_07.setDateString2(Utils.getAttributeValue(record, "date2", ""));
  }

  public void setServiceId(String sid){
    this.sid=sid;
  }
  /**
   * The server actions that load and save the record.
   */
  public void setActions(String loadAction, String saveAction){
    this.loadAction=loadAction;
    this.saveAction=saveAction;
  }

  /*компонет кнопок управления*/
  void bGControlPanel_02_actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if("reset".equals(actionCommand)){
      // reset reloads the record with loadAction, dropping unsaved edits.
      setData();
    }else if("ok".equals(actionCommand)){
      int value = 0;
      try{
        // Rounds to hundredths, e.g. "0.29" becomes 29 and "3.999" 400; unparseable text becomes -1,
        // which fails the check below.
        value = (int)Math.round(100.*Double.parseDouble(cost.getText()));
      }catch(Exception ex){ value = -1; }
      // A negative or unparseable cost sends nothing and leaves the editor open without a message.
      if(value>=0){
	// The save uses the same identifiers as the load, so the same record is addressed; the comment
	// is sent trimmed.
	Request request = new Request();
	request.setModule(module);
	request.setModuleID(mid);
	request.setAction(saveAction);
	request.setAttribute("id", id);
	if(sid!=null) request.setAttribute("sid", sid);
	request.setContractID(cid);
	request.setAttribute("cost", value+"");
	request.setAttribute("date1", bGControlPanel_07.getDateString1());
	request.setAttribute("date2", bGControlPanel_07.getDateString2());
	request.setAttribute("comment", comment.getText().trim());
	Document doc = getDocument(request);
	// Only a passing status hides the editor; on failure it stays open with the input kept.
	if(Utils.checkStatus(this, doc)){
	  this.setVisible(false);
	}
      }
    }else if("cancel".equals(actionCommand)){
      // cancel hides the panel and sends nothing.
      this.setVisible(false);
    }else if("help".equals(actionCommand)){
      openHelp(PaymentEditor.class.getName());
    }
  }
}
