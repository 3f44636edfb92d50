/*
 * Deletes one row, chosen by its numeric id, from the module table pay_user_<mid>, using the
 * inherited parameter helpers and the shared query and ps fields.
 */
package seltevo.billing.server.pay;

import java.sql.SQLException;

public class ActionDeletePayment extends ActionBase
{
    public ActionDeletePayment() {}

    public void doAction() throws SQLException
    {
        int id = getIntParameter( "id", -1);
        int mid = getIntParameter( "mid", -1);
        // Both ids default to -1 when absent, so a request missing either one deletes nothing and
        // reports nothing.
        if( id >= 0 && mid >= 0 )
        {
            query = new StringBuffer()
                 .append( "DELETE FROM pay_user_").append( mid) 
                 .append( " WHERE id=?")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setInt( 1, id);
            ps.executeUpdate();
        }
    }
}
