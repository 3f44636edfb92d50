/*
 * Tab that asks the server to recalculate pay for the month chosen in period_P and to mail a
 * protocol to the address typed in protoEmail_TF. jbInit lays out the month panel in column 0 and
 * the start panel with the address field and button in column 1, with glue below taking the spare
 * space. The button calls sendRecalculateRequest, which sends the RecalculatePay action only when
 * an address is given. It shows a started notice once the reply passes the status check.
 */
package seltevo.billing.module.services.pay;

import seltevo.billing.module.common.BGControlPanel_10;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;

public class PayServiceConfigRecalculate extends ServiceConfigTabbedPanel
{
  JPanel jPanel1 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
  /**
   * Its getDateString result is sent as the date attribute of the request.
   */
  BGControlPanel_10 period_P = new BGControlPanel_10();
  Component component1;
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JPanel jPanel2 = new JPanel();
  Component component2;
  BGTitleBorder bGTitleBorder4 = new BGTitleBorder();
  JLabel jLabel1 = new JLabel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JTextField protoEmail_TF = new JTextField();
  JButton jButton1 = new JButton();

  public PayServiceConfigRecalculate()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    // The strut sits in column 2 of the start panel with horizontal weight 1.0, so it absorbs
    // extra width and pushes the button to the right edge.
    component1 = Box.createHorizontalStrut(8);
    // Placed at column 1, row 1 with both weights 1.0, the glue fills the leftover space so both
    // panels stay at the top.
    component2 = Box.createGlue();
    this.setLayout(gridBagLayout1);
    bGTitleBorder1.setTitle(" Месяц  ");
    jPanel1.setLayout(gridBagLayout3);
    bGTitleBorder4.setTitleName(" Пуск ");
    jPanel2.setBorder(bGTitleBorder4);
    jPanel2.setLayout(gridBagLayout2);
    jLabel1.setText("Выслать протокол на:");
    // With fill NONE in its cell the field keeps its 200x24 preferred size; the unbounded maximum
    // does not stretch it.
    protoEmail_TF.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    protoEmail_TF.setMinimumSize(new Dimension(4, 24));
    protoEmail_TF.setPreferredSize(new Dimension(200, 24));
    protoEmail_TF.setToolTipText("");
    protoEmail_TF.setText("");
    jButton1.setText("Запуск");
    jButton1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        sendRecalculateRequest();
      }
    });
    jPanel1.setBorder(null);
    period_P.setBorder(bGTitleBorder1);
    period_P.setDebugGraphicsOptions(0);
    jPanel2.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
    jPanel2.add(jButton1, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    jPanel2.add(component1, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(component2, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel2.add(protoEmail_TF, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 6, 5, 0), 0, 0));
    jPanel1.add(period_P, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jPanel2, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
      ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // With zero weights the month panel keeps its preferred width while column 1 takes the extra
    // width.
    this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  private void sendRecalculateRequest()
  {
    Request req = new Request();
    // The module name is given literally here, while the module id comes from the panel's mid.
    req.setModule("pay");
    req.setModuleID(mid);
    req.setAction("RecalculatePay");
    String email = protoEmail_TF.getText();
    req.setAttribute("mail", email);
    // The request is filled before the address check, but nothing is sent when the check fails.
    req.setAttribute("date", period_P.getDateString());
    // Only an empty string is rejected; for example, a single space passes and is sent as the
    // address.
    if (email.length() == 0)
      JOptionPane.showMessageDialog(this, "Укажите почтовый ящик!", "Ошибка", JOptionPane.ERROR_MESSAGE);
    else
    {
      Document doc = getDocument(req);
      // No started notice is shown when the reply fails the status check.
      if (Utils.checkStatus(this, doc))
      {
        JOptionPane.showMessageDialog(this, "Пересчет запущен, оповещение будет \nотправлено на указанный EMail", 
          "Пересчет запущен", JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }

}
