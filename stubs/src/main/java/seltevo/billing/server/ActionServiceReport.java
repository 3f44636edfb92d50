// Stand-in for the billing host's service report: one row a contract and service of the module
// charged in the month of "date", with its contract_account sum, handed to Module.reportData.
package seltevo.billing.server;

import seltevo.billing.server.util.TimeUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

public class ActionServiceReport extends ActionBase
{
    public void doAction() throws SQLException
    {
        Calendar month = TimeUtils.converDateToCalendar(getDateParameter("date", new Date()));
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar)month.clone();
        TimeUtils.moveToEndOfMonth(end);
        ModuleBase module = ServerLauncher.loadModule(con, mid);
        Element data = createElement(createElement(rootNode, "table"), "data");
        ps = getPreparedStatement("SELECT a.cid, a.sid, c.title, s.title, SUM(a.summa) FROM contract_account a"
            + " JOIN service s ON s.id=a.sid JOIN contract c ON c.id=a.cid WHERE s.mid=? AND a.yy=? AND a.mm=?"
            + " GROUP BY a.cid, a.sid, c.title, s.title ORDER BY c.title, s.title");
        ps.setInt(1, mid);
        ps.setInt(2, month.get(Calendar.YEAR));
        ps.setInt(3, month.get(Calendar.MONTH) + 1);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            Element row = createElement(data, "row");
            row.setAttribute("f0", rs.getString(3));
            row.setAttribute("f1", rs.getString(4));
            row.setAttribute("f2", rs.getString(5));
            module.reportData(row, rs.getInt(1), rs.getInt(2), formatDate(month.getTime()), formatDate(end.getTime()));
        }
        rs.close();
    }
}
