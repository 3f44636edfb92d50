// Stand-in for the billing client shell: opens the kernel's service report of a module for a
// month, in a table. The shell puts the values "setup" (the server's address) and "mid" in the
// action.
package seltevo.billing.module.services;

import seltevo.billing.module.common.BGControlPanel_10;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

public abstract class ActionServiceReportBase extends AbstractAction
{
    public ActionServiceReportBase()
    {
        super("Отчет по услугам");
    }

    protected abstract String getModule();

    public void actionPerformed(ActionEvent e)
    {
        JFrame frame = new JFrame("Отчет по услугам: " + getModule());
        BGPanel top = new BGPanel();
        top.init(frame, (String)getValue("setup"), getModule(), (String)getValue("mid"));
        BGControlPanel_10 month = new BGControlPanel_10();
        BGTable table = new BGTable();
        table.setHeader("seltevo.billing.module.services.setup", "report");
        JButton show = new JButton("Показать");
        show.addActionListener(ev -> {
            Request request = new Request();
            request.setModule(getModule());
            request.setModuleID((String)getValue("mid"));
            request.setAction("ServiceReport");
            request.setAttribute("date", month.getDateString());
            Document doc = top.getDocument(request);
            if (Utils.checkStatus(frame, doc))
                table.updateData(Utils.getNode(doc, "table"));
        });
        top.add(month);
        top.add(show);
        frame.add(top, BorderLayout.NORTH);
        frame.add(new JScrollPane(table));
        frame.setSize(700, 400);
        frame.setVisible(true);
        show.doClick();
    }
}
