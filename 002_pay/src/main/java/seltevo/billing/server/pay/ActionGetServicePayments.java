/*
 * Lists the pay_service_<mid> rows of one service as a <table>/<data> of <row> elements, whose f0
 * to f3 attributes hold id, cost divided by 100, the date period and the comment.
 */
package seltevo.billing.server.pay;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetServicePayments extends ActionBase
{
    public ActionGetServicePayments() {}

    public void doAction() throws SQLException
    {
        int sid = getIntParameter( "sid", -1);
        int mid = getIntParameter( "mid", -1);
        // A negative or missing sid or mid returns with no table; sid 0 yields an empty table,
        // because rows are queried only when sid is above 0.
        if( mid < 0 || sid < 0 ) return;
        
        Element table = createElement( rootNode, "table");
        Element data = createElement( table, "data");
        if( sid > 0 )
        {
            query = new StringBuffer()
                 .append( "SELECT id, cost/100, comment, date1, date2 FROM pay_service_")
                 .append( mid).append( " WHERE sid=? ORDER BY date1")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setInt( 1, sid);
            ResultSet rs = ps.executeQuery();
            while( rs.next()) 
            {
                Element row = createElement( data, "row");
                row.setAttribute( "f0", rs.getString(1));
                row.setAttribute( "f1", rs.getString(2));
                // f2 is built from columns 4 and 5 (date1, date2) by the inherited period helper,
                // while f3 reads column 3, so attribute order differs from column order.
                row.setAttribute( "f2", period( rs.getDate(4), rs.getDate(5)));
                row.setAttribute( "f3", rs.getString(3));
            }
            rs.close();
        }
    }
}
