/*
 * Loads one pay_user_<mid> payment into <record> with cost, comment and formatted date1 and date2;
 * the id is kept as text, so the word new is handled by adding the record and then skipping the
 * query.
 */
package seltevo.billing.server.pay;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Возвращает данные платежа в <code>&lt;record&gt;</code>.
 * При <code>id=new</code> выдается пустая запись для внесения нового платежа.
 */
public class ActionShowPayment extends ActionBase
{
    public ActionShowPayment() {}

    public void doAction() throws SQLException
    {
        String id = getParameter( "id");
        
        int sid = getIntParameter( "sid", -1);
        int mid = getIntParameter( "mid", -1);
        // id, sid and mid are all required; if any is missing the response gets no record at all.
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
                // The textual id is bound with setString, so converting it to the column type is
                // left to the database.
                ps.setString( 1, id);
                ResultSet rs = ps.executeQuery();
                // ORDER BY date1 matters only if several rows share the id; in that case the last
                // row's values win.
                while( rs.next()) 
                {
                    record.setAttribute("cost", rs.getString(1));
                    record.setAttribute("comment", rs.getString(2));
                    record.setAttribute("date1", formatDate(rs.getDate(3)));
                    record.setAttribute("date2", formatDate(rs.getDate(4)));
                }
                rs.close();
            }
        }
    }
}
