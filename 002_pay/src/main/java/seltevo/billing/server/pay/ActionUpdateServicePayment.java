/*
 * Collects cost, two dates, comment and the four integer counts hour, day, week and month before
 * branching, so the INSERT and UPDATE paths bind the same values. The text id picks the branch;
 * only the insert reads sid, and both statements target pay_service_<mid> built from the request's
 * mid.
 */
package seltevo.billing.server.pay;

import java.sql.SQLException;
import java.util.Date;

/**
 * Обновляет данные по разовому платежу для услуги.
 * При <code>id=new</code> разовая ставка создается новой строкой в
 * <code>pay_service_*</code> по данным sid, mid и прочих.
 * В противном случае она обновляется.
 */
public class ActionUpdateServicePayment extends ActionBase
{
    public ActionUpdateServicePayment() {}

    public void doAction() throws SQLException
    {
        String id = getParameter( "id");
        int mid = getIntParameter( "mid", -1);
        // Only id and mid are required; cost and comment may still be null here.
        if( id == null || mid < 0 ) return;
        
        String cost = getParameter( "cost");
        Date date1 = getDateParameter( "date1", null);
        Date date2 = getDateParameter( "date2", null);
        // Absent hour, day, week or month become 0 rather than null, e.g. a request with only
        // day=1 stores 0, 1, 0, 0.
        int hour = getIntParameter( "hour", 0);
        int day = getIntParameter( "day", 0);
        int week = getIntParameter( "week", 0);
        int month = getIntParameter( "month", 0);
        String comment = getParameter( "comment");
        
        if( "new".equals( id))
        {
            // sid is read only for inserts and defaults to -1 when missing.
            int sid = getIntParameter( "sid", -1);
            query = new StringBuffer()
                 .append( "INSERT INTO pay_service_").append( mid)
                 .append( " ( sid, cost, date1, date2, comment, hour, day, week, month ) ")
                 .append( "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ? )")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setInt( 1, sid);
            ps.setString( 2, cost);
            ps.setDate( 3, convertDateToSQL( date1));
            ps.setDate( 4, convertDateToSQL( date2));
            ps.setString( 5, comment);
            ps.setInt( 6, hour);
            ps.setInt( 7, day);
            ps.setInt( 8, week);
            ps.setInt( 9, month);
            ps.executeUpdate();
        }
        else
        {
            // The update does not set sid, so this branch cannot move a rate to another service.
            query = new StringBuffer()
                 .append( "UPDATE pay_service_").append( mid)
                 .append( " SET cost=?, date1=?, date2=?, ")
                 .append( "comment=?, hour=?, day=?, week=?, month=? WHERE id=?")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setString( 1, cost);
            ps.setDate( 2, convertDateToSQL( date1));
            ps.setDate( 3, convertDateToSQL( date2));
            ps.setString( 4, comment);
            ps.setInt( 5, hour);
            ps.setInt( 6, day);
            ps.setInt( 7, week);
            ps.setInt( 8, month);
            // id is bound as the received string, matching the text form tested against new above.
            ps.setString( 9, id);
            ps.executeUpdate();
        }
    }
}
