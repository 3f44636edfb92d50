package seltevo.billing.server.pay;

import seltevo.billing.server.util.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <p>Класс расчета абонплаты в кредитовом режиме</p>
 */

public class DataProcessCredit extends DataProcess{

    /**
     * Рассчитываем абонплату по часам от закрытого периода до текущего времени
     */
    public void executeTask(){
	// время последнего закрытия периода
	Calendar date1=Utils.getClosePeriodDate(setup);
	// на день больше (с этого времени надо начать расчет контрактов)
	date1.add(Calendar.DATE,1);
	date1.set(Calendar.HOUR_OF_DAY,0);

	Calendar date2=new GregorianCalendar();
	
	// process zeroes the minutes of date1 itself, so the steps land on whole hours from the day
	// after the closed period up to now.
	while(date1.before(date2)){
	    process(date1,0);
	    date1.add(Calendar.HOUR,1);
	}
	closeStatements();

    }
}
