// Stand-in for the billing host: shared server helpers.
package seltevo.billing.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

import org.w3c.dom.Element;

public class Utils
{
    /**
     * The end of the closed period: the setting close.period (dd.MM.yyyy), by default the last day
     * of the previous month.
     */
    public static Calendar getClosePeriodDate(SetupData setup)
    {
        Calendar cal = new GregorianCalendar();
        String value = setup.get("close.period");
        try
        {
            if (value != null)
            {
                cal.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(value));
                return cal;
            }
        }
        catch (ParseException e)
        {
            System.out.println("close.period: " + e.getMessage());
        }
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DATE, -1);
        return cal;
    }

    public static boolean tableExists(Connection con, String name) throws SQLException
    {
        try (ResultSet rs = con.getMetaData().getTables(con.getCatalog(), null, name, null))
        {
            return rs.next();
        }
    }

    /**
     * Appends &lt;table name&gt; with a &lt;row&gt; per row of table where field = value, one
     * attribute a column (null columns left out), less the columns in excluded.
     */
    public static void addItemsFromRS(Connection con, Element parent, String table, String field,
        String value, Set<?> excluded) throws SQLException
    {
        Element tableNode = parent.getOwnerDocument().createElement("table");
        tableNode.setAttribute("name", table);
        parent.appendChild(tableNode);
        PreparedStatement ps = con.prepareStatement("SELECT * FROM " + table + " WHERE " + field + "=?");
        ps.setString(1, value);
        ResultSet rs = ps.executeQuery();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next())
        {
            Element row = parent.getOwnerDocument().createElement("row");
            for (int i = 1; i <= meta.getColumnCount(); i++)
            {
                String column = meta.getColumnLabel(i);
                if ((excluded == null || !excluded.contains(column)) && rs.getString(i) != null)
                    row.setAttribute(column, rs.getString(i));
            }
            tableNode.appendChild(row);
        }
        ps.close();
    }
}
