/*
 * Checks a start date and the inherited mid, then constructs a PayRecalculator with setup, mid,
 * that date as a Calendar and the optional mail parameter.
 */
package seltevo.billing.server.pay;

import seltevo.billing.server.util.TimeUtils;

import java.sql.SQLException;
import java.util.Calendar;

public class ActionRecalculatePay extends ActionBase
{
    public ActionRecalculatePay() {}

    public void doAction() throws SQLException
    {
        Calendar startMonth = TimeUtils.converDateToCalendar(
                getDateParameter("date"));
        
        String email = getParameter( "mail");
        
        // On bad input both values are put into the error status text and nothing is constructed.
        if( mid < 0 || startMonth == null )
        {
            setErrorStatus( new StringBuffer()
                .append( "Ошибка параметров mid=").append( mid)
                .append( "; date=").append( startMonth)
                .toString());
            return;
        }
        // The new instance is neither stored nor called further here.
        new PayRecalculator( setup, mid, startMonth, email);
    }
}
