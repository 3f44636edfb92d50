/*
 * Lists every pay_service_<mid> rate of one service, ordered by date1, as <row> elements under
 * <payments>, each carrying id, raw cost, comment and formatted date1 and date2.
 */
package seltevo.billing.server.pay;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionShowServicePayment extends ActionBase
{
    public ActionShowServicePayment() {}

    public void doAction() throws SQLException
    {
        int sid = getIntParameter( "sid", -1);
        int mid = getIntParameter( "mid", -1);
        // A missing mid or sid returns before <payments> is created; sid 0 is accepted and
        // queried.
        if( mid < 0 || sid < 0 ) return;
        
        Element payments = createElement( rootNode, "payments");
        if( sid > -1 )
        {
            query = new StringBuffer()
                 .append( "SELECT id, cost, comment, date1, date2 ")
                 .append( "FROM pay_service_").append( mid)
                 .append( " WHERE sid=? ORDER BY date1")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setInt( 1, sid);
            ResultSet rs = ps.executeQuery();
            while( rs.next())
            {
                Element row = createElement( payments, "row");
                row.setAttribute( "id", rs.getString(1));
                // cost is passed unscaled here, unlike the table views that divide it by 100.
                row.setAttribute( "cost", rs.getString(2));
                row.setAttribute( "comment", rs.getString(3));
                row.setAttribute( "date1", formatDate( rs.getDate(4)));
                row.setAttribute( "date2", formatDate( rs.getDate(5)));
            }
            rs.close();
        }
    }
}
