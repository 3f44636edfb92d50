/*
 * Writes one contract payment into pay_user_<mid>: when id is absent (defaulting to -1) it inserts
 * a new row tied to cid and sid; otherwise it updates cost, dates and comment of the row with that
 * id. Dates come from getDateParameter with null defaults and go through convertDateToSQL before
 * binding.
 */
package seltevo.billing.server.pay;

import java.sql.SQLException;
import java.util.Date;

public class ActionUpdatePayment extends ActionBase
{
    public ActionUpdatePayment() {}

    public void doAction() throws SQLException
    {
        int id = getIntParameter( "id", -1);
        int mid = getIntParameter( "mid", -1);
        
        String cost = getParameter( "cost");
        Date date1 = getDateParameter( "date1", null);
        Date date2 = getDateParameter( "date2", null);
        String comment = getParameter( "comment");
        
        // Only cost and mid are checked; an absent cid or sid is inserted as -1.
        if( cost == null || mid < 0 ) return;
        
        // Only id -1 means insert; any other value, including other negative numbers, goes to the
        // UPDATE branch.
        if( id == -1 )
        {
            int sid = getIntParameter( "sid", -1);
            int cid = getIntParameter( "cid", -1);
            
            query = new StringBuffer()
                 .append( "INSERT INTO pay_user_").append( mid)
                 .append( " ( cid, sid, cost, date1, date2, comment ) ")
                 .append( "VALUES ( ?, ?, ?, ?, ?, ? )")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setInt( 1, cid);
            ps.setInt( 2, sid);
            // cost is bound as the raw request string, so its parsing is left to the database
            // column.
            ps.setString( 3, cost);
            ps.setDate( 4, convertDateToSQL( date1));
            ps.setDate( 5, convertDateToSQL( date2));
            ps.setString( 6, comment);
            ps.executeUpdate();
        }
        else 
        {
            // cid and sid are not touched on update, so a payment stays tied to its contract and
            // service.
            query = new StringBuffer()
                 .append( "UPDATE pay_user_").append( mid)
                 .append( " SET cost=?, date1=?, date2=?, comment=? WHERE id=?")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setString( 1, cost);
            ps.setDate( 2, convertDateToSQL( date1));
            ps.setDate( 3, convertDateToSQL( date2));
            ps.setString( 4, comment);
            ps.setInt( 5, id);
            ps.executeUpdate();
        }
    }
}
