// Stand-in for the billing host: the base of a server action; the launcher fills its fields.
package seltevo.billing.server;

import seltevo.billing.server.util.SetupData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class ActionBase
{
    protected String query;
    protected PreparedStatement ps;
    /** The root element of the reply. */
    protected Element rootNode;
    /** The request's mid, -1 when absent. */
    protected int mid = -1;
    protected SetupData setup;
    Connection con;
    Map<String, String> params;

    public abstract void doAction() throws SQLException;

    protected String getParameter(String name)
    {
        return params.get(name);
    }

    protected int getIntParameter(String name, int def)
    {
        try
        {
            return Integer.parseInt(params.get(name).trim());
        }
        catch (RuntimeException e)
        {
            return def;
        }
    }

    protected Date getDateParameter(String name)
    {
        return getDateParameter(name, null);
    }

    /** The parameter as a dd.MM.yyyy date, or def when absent or unparseable. */
    protected Date getDateParameter(String name, Date def)
    {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setLenient(false);
        try
        {
            return format.parse(params.get(name));
        }
        catch (ParseException | RuntimeException e)
        {
            return def;
        }
    }

    protected PreparedStatement getPreparedStatement(String sql) throws SQLException
    {
        return con.prepareStatement(sql);
    }

    protected Element createElement(Element parent, String name)
    {
        Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        return element;
    }

    protected String formatDate(Date date)
    {
        return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    protected String period(Date d1, Date d2)
    {
        return formatDate(d1) + " - " + formatDate(d2);
    }

    protected java.sql.Date convertDateToSQL(Date date)
    {
        return date == null ? null : new java.sql.Date(date.getTime());
    }

    protected void setErrorStatus(String text)
    {
        rootNode.setAttribute("status", "error");
        rootNode.setTextContent(text);
    }

    protected Element addListItem(Element parent, String name, String id, String title)
    {
        Element item = createElement(parent, name);
        item.setAttribute("id", id);
        item.setAttribute("title", title);
        return item;
    }

    /** Adds &lt;services&gt; with an item per service of module mid. */
    protected void buildServiceList(Element parent, int mid, String selected) throws SQLException
    {
        addServices(createElement(parent, "services"), "SELECT id, title FROM service WHERE mid=? ORDER BY id", mid);
    }

    /** Adds an item per service of module mid that contract cid has. */
    protected void createElementServices(Element services, int mid, int cid) throws SQLException
    {
        addServices(services, "SELECT DISTINCT s.id, s.title FROM service s JOIN contract_service cs"
            + " ON cs.sid=s.id WHERE s.mid=? AND cs.cid=? ORDER BY s.id", mid, cid);
    }

    private void addServices(Element services, String sql, int... values) throws SQLException
    {
        PreparedStatement st = con.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
            st.setInt(i + 1, values[i]);
        ResultSet rs = st.executeQuery();
        while (rs.next())
            addListItem(services, "item", rs.getString(1), rs.getString(2));
        st.close();
    }
}
