package seltevo.billing.server.pay;

import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.task.TaskBase;
import seltevo.billing.server.util.TimeUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Класс расчета абонплаты</p>
 * Charges the subscription fees of module mid for the current hour and writes each charge to the
 * contract account at once.
 */

public class PayProcess extends TaskBase   {
		
    protected int mid=-1; // module id
    private String sid=""; // список кодов услуг модуля через запятую

    private String query=null;
    private ContractUtils cu=null;


    private PreparedStatement psSelectServiceList;
    private PreparedStatement psSelectContractList;
    private PreparedStatement psSelectContractPay; // индивидуальные условия контракта
    private PreparedStatement psSelectService;

    protected boolean initTask(){
	// парсим параметры
	if(params!=null){
	    // Lines are split on "\n" only. trim drops a trailing "\r", so either line ending works
	    // for "mid=".
	    StringTokenizer st=new StringTokenizer(params,"\n");
	    while(st.hasMoreTokens()){
		String str=st.nextToken();
		if(str.startsWith("mid=")){
		    try {
			mid=Integer.parseInt(str.substring(4).trim());
			break;
		    } catch (Exception ex){
			addErrorString("Parameter \"mid\" - "+ex.getMessage()+"!");
		    }
		}
	    }
	}
	if(mid<1){
	    addErrorString("Parameter \"mid\" - not found!");
	    System.out.println("Parametr \"mid\" - not found!");
	    return false;
	}
	try {

	    cu=new ContractUtils(con);

	    // выборка контрактов по услуге
    	    query=
	"SELECT cid FROM contract_service"+
	" WHERE sid=? AND ( isNull(date1) OR date1<=? ) AND ( isNull(date2) OR date2>=? )";

	    // Unlike DataProcess, contracts of any mode are selected here.
	    psSelectContractList=con.prepareStatement(query);

	    // выборка тарифов из индивидуальных условий контракта
	    query=" SELECT cost FROM pay_user_"+mid+
		" WHERE sid=? AND cid=? AND "+
		" ( isNull(date1) OR date1<=? ) AND ( isNull(date2) OR date2>=? )";

	    psSelectContractPay=con.prepareStatement(query);

	    addDebugString("Коды услуг типа абонплата: ");

	    sid="";
	    // Only services of this module whose module package is seltevo.billing.server.pay count.
	    // Their ids form the IN list of the price query below.
	    query=
		"SELECT t1.id FROM service as t1, module as t2 "+
		"WHERE t1.mid=t2.id AND t2.id=? AND t2.package_server='seltevo.billing.server.pay'";

	    psSelectService=con.prepareStatement(query);

	    psSelectService.setInt(1,mid);

	    ResultSet rs=psSelectService.executeQuery();
	    while(rs.next()){
		sid+=(sid.length()==0?rs.getString(1):", "+rs.getString(1));
	    }
	    rs.close();
	    psSelectService.close();

    	    query=
	"SELECT sid, cost FROM pay_service_"+mid+	
	" WHERE "+

	" ( isNull(date1) or date1<=? ) and "+		// если даты не заданы, то неограниченно valid
	" ( isNull(date2) or date2>=? ) and "+

	" ( hour=0 or hour&?>0 ) and "+		// 0 всегда валидно
	" ( day=0 or day&?>0 ) and "+		
	" ( week=0 or week&?>0 ) and "+		
	" ( month=0 or month&?>0 ) AND sid IN ( "+sid+" )";

    	    // executeTask binds one bit per field, and a zero mask matches every value.
    	    psSelectServiceList=con.prepareStatement(query);

	    addDebugString(sid);

	} catch (Exception ex){
	    ex.printStackTrace();
	    addErrorString(ex.getMessage());
	    return false;
	}
	return true;
    }
    /**
     * Рассчитываем абонплату за текущий час
     */
    public void executeTask() {
	Calendar date=getOperatingTime();
	TimeUtils.clear_MIN_MIL_SEC(date);
	Hashtable service=new Hashtable();
	Date hour_date=new Date(date.getTime().getTime());

	try {
	    // выборка списка услуг тек. времени
	    addDebugString("Абонплаты, активные на текущий час: ");
	    service.clear();
	    psSelectServiceList.setDate(1,hour_date);
	    psSelectServiceList.setDate(2,hour_date);
	    // At 23:00 the hour bit is 1<<23. The 31st of a month is bit 30, Saturday is bit 6 and
	    // December is bit 11.
	    psSelectServiceList.setLong(3,(1L<<date.get(Calendar.HOUR_OF_DAY)));
	    psSelectServiceList.setLong(4,(1L<<(date.get(Calendar.DAY_OF_MONTH)-1)));
	    psSelectServiceList.setLong(5,(1L<<(date.get(Calendar.DAY_OF_WEEK)-1)));
	    psSelectServiceList.setLong(6,(1L<<(date.get(Calendar.MONTH))));

	    ResultSet rs=psSelectServiceList.executeQuery();

	    while(rs.next()){
		service.put(new Integer(rs.getInt(1)),new Integer(rs.getInt(2)));
		addDebugString(" sid =  "+rs.getInt(1)+
		" cost = "+rs.getInt(2)+"; ");
	    }
	    rs.close();

	    // подготовка выборки по контрактам
	    psSelectContractList.setDate(2,hour_date);
	    psSelectContractList.setDate(3,hour_date);

	    psSelectContractPay.setDate(3,hour_date);
	    psSelectContractPay.setDate(4,hour_date);

	} catch (Exception ex){
	    ex.printStackTrace();
	    addErrorString(ex.getMessage());
	}
	Enumeration en=service.keys();
	while(en.hasMoreElements()){ // цикл по услугам
	    Integer SID=(Integer)en.nextElement();
	    int sid=SID.intValue();
	    int cost=((Integer)service.get(SID)).intValue();

	    addDebugString("Ищем потребителей услуги: sid = "+sid);
	    addDebugString("Контракты: ");

	    // цикл по контрактам
	    try {
		// An SQLException stops the remaining contracts of this service; other services still run.
		psSelectContractPay.setInt(1,sid);
		psSelectContractList.setInt(1,sid);
		ResultSet rs=psSelectContractList.executeQuery();
		// All contract ids are read and the result set is closed before any charging, so the
		// ContractUtils calls never run while it is open.
		Vector cids=new Vector(100);
		while(rs.next()){ // цикл по контрактам
		    cids.add(new Integer(rs.getInt(1)));
		}
		rs.close();
		// получили список контрактов cids

		Iterator it=cids.iterator();
		while(it.hasNext()){ // цикл по контрактам
		    int cid=((Integer)it.next()).intValue();

		    int cidCost=cost;
		    psSelectContractPay.setInt(2,cid);
		    ResultSet rs1=psSelectContractPay.executeQuery();

		    // The last active individual price wins. Without one, the service price applies.
		    while(rs1.next()){ // цикл по активным контрактным расценкам
			cidCost=rs1.getInt(1);
		    } // и цикл по активным контрактным расценкам закончился

		    rs1.close();

		    // cidCost - стоимость услуги для конкретного контракта
		    float cc=(float)cidCost/100;
		    cu.addContractAccount(cid,date,sid,cc);
		    cu.getBalance(date,cid);
		    cu.setBalanceFromAccount(cid,date);
		    cu.updateContractData(cid,sid,cidCost,date);
		    addInfoString("C контракта "+
			cu.getContractTitle(cid,true)+" снято "+cc);

		} // and while контракты
	    } catch (SQLException e){
            		e.printStackTrace();
		addErrorString(e.getMessage());
	    }
	} // and while услуги

	// The statements serve this one run; the task's connection goes back to the pool after it.
	try {
	    psSelectServiceList.close();
	    psSelectContractList.close();
	    psSelectContractPay.close();
	} catch (SQLException e){
	    e.printStackTrace();
	}
    }

}
