/*
 * Returns one pay_service row, chosen by numeric id, as a <record> holding cost, comment, the
 * hour, day, week and month columns as strings, and both dates passed through formatDate.
 */
package seltevo.billing.server.pay;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetServicePayment extends ActionBase
{
    public ActionGetServicePayment() {}

    public void doAction() throws SQLException
    {
        int id = getIntParameter( "id", -1);
        // A missing or negative id returns before any element is created.
        if( id < 0 ) return;
        
        Element record = createElement( rootNode, "record");

        // mid here is the inherited field; this method reads no mid parameter of its own.
        query = new StringBuffer()
             .append( "SELECT cost, comment, hour, day, week, month, date1, date2 ")
             .append( "FROM pay_service_").append( mid).append( " WHERE id=?")
             .toString();
            
        ps = getPreparedStatement( query );
        ps.setInt( 1, id);
        ResultSet rs = ps.executeQuery();
        // An unknown id leaves the record element present but without attributes.
        while( rs.next()) 
        {
            record.setAttribute("cost", rs.getString(1));
            record.setAttribute("comment", rs.getString(2));
            record.setAttribute("hour", rs.getString(3));
            record.setAttribute("day", rs.getString(4));
            record.setAttribute("week", rs.getString(5));
            record.setAttribute("month", rs.getString(6));
            record.setAttribute("date1", formatDate( rs.getDate(7)));
            record.setAttribute("date2", formatDate( rs.getDate(8)));
        }
        rs.close();
    }
}
