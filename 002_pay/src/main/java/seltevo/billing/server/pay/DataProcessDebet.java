package seltevo.billing.server.pay;

/**
 * <p>Класс расчета абонплаты в дебетовом режиме</p>
 */

public class DataProcessDebet extends DataProcess{

    /**
     * Рассчитываем абонплату за текущий час
     */
    public void executeTask(){
	// Mode 1 charges contracts directly for the current hour.
	process(getOperatingTime(),1);
	closeStatements();
    }
}
