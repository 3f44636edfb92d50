/*
 * Fills a <record> element under the response root with cost, comment and the two formatted dates
 * of one pay_user_<mid> row; when id is the word new, the record is added but left empty, so a
 * client gets a blank entry to fill in.
 */
package seltevo.billing.server.pay;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetPayment extends ActionBase
{
    public ActionGetPayment() {}

    public void doAction() throws SQLException
    {
        String id = getParameter( "id");
        int sid = getIntParameter( "sid", -1);
        int mid = getIntParameter( "mid", -1);
        // All three of id, sid and mid must be given (sid and mid default to -1); otherwise no
        // record element is added at all.
        if( id != null && sid >= 0 && mid >= 0 )
        {
            Element record = createElement( rootNode, "record");
            
            if( !"new".equals( id))
            {
                query = new StringBuffer()
                     .append( "SELECT cost, comment, date1, date2 FROM pay_user_")
                     .append( mid).append( " WHERE id=? ORDER BY date1")
                     .toString();
            
                ps = getPreparedStatement( query );
                // id is bound with setString because it arrives as text, as the new check needs.
                ps.setString( 1, id);
                ResultSet rs = ps.executeQuery();
                // With no matching row the record keeps no attributes; if several rows matched,
                // each later row would overwrite the values of the one before.
                while( rs.next()) 
                {
                    record.setAttribute("cost", rs.getString(1));
                    record.setAttribute("comment", rs.getString(2));
                    record.setAttribute("date1", formatDate( rs.getDate(3)));
                    record.setAttribute("date2", formatDate( rs.getDate(4)));
                }
                rs.close();
            }
        }
    }
}
