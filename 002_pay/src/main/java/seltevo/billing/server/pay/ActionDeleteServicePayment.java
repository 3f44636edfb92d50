/*
 * Removes one rate row by id from the module table pay_service_<mid>; the module number becomes
 * part of the table name, while the row id is bound as a statement parameter.
 */
package seltevo.billing.server.pay;

import java.sql.SQLException;

/**
 * Удаление разового платежа по услуге
 */
public class ActionDeleteServicePayment extends ActionBase
{
    public ActionDeleteServicePayment() {}

    public void doAction() throws SQLException
    {
        int id = getIntParameter( "id", -1);
        int mid = getIntParameter( "mid", -1);
        // A missing id or mid falls back to -1, and the delete is then skipped without any error
        // status.
        if( id >= 0 && mid >= 0  )
        {
            query = new StringBuffer()
                 .append( "DELETE FROM pay_service_").append( mid) 
                 .append( " WHERE id=?")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setInt( 1, id);
            ps.executeUpdate();
        }
    }
}
