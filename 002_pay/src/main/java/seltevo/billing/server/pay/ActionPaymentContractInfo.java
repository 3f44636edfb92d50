/*
 * Builds the contract payment view from up to three reads: the contract's services, the open rates
 * of the chosen service, and that contract's payments for it. Both SQL reads reuse the inherited
 * query and ps fields, so the rate query must be consumed and closed before the payment query
 * replaces them.
 */
package seltevo.billing.server.pay;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Генерирует информацию по договору: список услуг (services) 
 * и таблицу платежей (table) по выбранной услуге.
 * При <code>list=1</code> (по умолчанию) дополнительно выводится список услуг.
 * Для услуги в атрибут <code>value</code> таблицы выводятся действующие
 * разовые ставки.
 */
public class ActionPaymentContractInfo extends ActionBase
{
    public ActionPaymentContractInfo() {}

    public void doAction() throws SQLException
    {
        int mid = getIntParameter( "mid", -1);
        int sid = getIntParameter( "sid", -1);
        int cid = getIntParameter( "cid", -1);
        // mid and cid are required; sid may be absent, in which case only the services list and an
        // empty table are produced.
        if( mid < 0 || cid < 0 ) return;
        
        boolean list = getIntParameter( "list", 1) == 1;
        if( list )
        {
            Element services = createElement( rootNode, "services");
            // A placeholder item with value 0 heads the list before createElementServices appends
            // the contract's services.
            addListItem( services, "item", "0", "----------");
            
            createElementServices( services, mid, cid);
        }
        
        Element table = createElement( rootNode, "table");
        Element data = createElement( table, "data");
        // sid 0 still runs both queries, unlike the service payment table, which requires sid
        // above 0.
        if( sid > -1 )
        {
            String defaultValue = "";
            // isNull(date2) keeps only rates with no end date; cost is stored in hundredths, so a
            // stored 1250 is shown as 12.50 by format(cost / 100, 2).
            query = new StringBuffer()
                 .append( "SELECT format( cost / 100, 2 ), comment FROM pay_service_")
                 .append( mid).append( " WHERE sid=? AND isNull(date2)")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setInt( 1, sid);
            ResultSet rs = ps.executeQuery();
            // Each open rate is appended as cost [ comment ] with no separator between entries,
            // e.g. two rates give "12.50 [ a ]3.00 [ b ]"; with none, value stays the empty
            // string.
            while( rs.next()) 
            {
                defaultValue = new StringBuffer()
                    .append( defaultValue).append( rs.getString(1))
                    .append( " [ ").append( rs.getString(2)).append( " ]")
                    .toString();
            }
            rs.close();
            table.setAttribute( "value", defaultValue);
            
            query = new StringBuffer()
                 .append( "SELECT id, format( cost / 100, 2 ), comment, date1, date2 ")
                 .append( "FROM pay_user_").append( mid)
                 .append( " WHERE cid=? AND sid=? ORDER BY date1")
                 .toString();
            
            ps = getPreparedStatement( query );
            ps.setInt( 1, cid);
            ps.setInt( 2, sid);
            // rs is reassigned only after the first result set has been closed.
            rs = ps.executeQuery();
            while( rs.next())
            {
                Element row = createElement( data, "row");
                row.setAttribute( "f0", rs.getString(1));
                row.setAttribute( "f1", rs.getString(2));
                // f2 joins date1 and date2 (columns 4 and 5) through period, while f3 takes the
                // comment from column 3.
                row.setAttribute( "f2", period( rs.getDate(4), rs.getDate(5)));
                row.setAttribute( "f3", rs.getString(3));
            }
            rs.close();
        }
    }
}
