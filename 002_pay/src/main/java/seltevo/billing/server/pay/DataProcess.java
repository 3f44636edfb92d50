package seltevo.billing.server.pay;

import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.task.TaskBase;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Hourly subscription-fee calculation for the module whose id comes from the task parameters. The
 * statements prepared in initTask are reused by every process call, so initTask must run first.
 */
public abstract class DataProcess extends TaskBase{
    protected boolean debug=true;

    protected int mid=-1; // module id
    private String sid=""; // список кодов услуг модуля через запятую

    private String query=null;
    private PreparedStatement psSelectServiceList;
    private PreparedStatement psSelectContractList;
    private PreparedStatement psSelectContractPay;
    private PreparedStatement psDeleteContractData;
    private PreparedStatement psInsertContractData;

    private PreparedStatement psSelectService;
    private PreparedStatement psUpdateContractData;

    private ContractUtils cu;

    protected boolean initTask(){
	cu=new ContractUtils(super.con);

	// парсим параметры
	if(params!=null){
	    // Parameters come one per line. The first "mid=" line that parses sets the module id and
	    // ends the scan.
	    StringTokenizer st=new StringTokenizer(params,"\r\n");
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
	// A missing or non-positive id fails initialization, because every table name below embeds
	// it.
	if(mid<1){
	    addErrorString("Parametr \"mid\" - not found!");
	    return false;
	}

        try {
	    // выборка списка услуг тек. времени
	    query
		="SELECT sid, cost FROM pay_service_"+mid+	
		" WHERE "+

		// если даты не заданы, то неограниченно valid
		" ( isNull(date1) or date1<=? ) and "+			
		" ( isNull(date2) or date2>=? ) and "+

		// 0 всегда валидно
		" ( hour=0 or hour&?>0 ) and "+			
		" ( day=0 or day&?>0 ) and "+			
		" ( week=0 or week&?>0 ) and "+			
		" ( month=0 or month&?>0 )";			

	    // Each mask column holds one bit per hour, day of month, weekday or month. process binds
	    // the single bit for the current time, and a zero mask matches every value.
	    psSelectServiceList=con.prepareStatement(query);

	    // выборка контрактов по услуге
    	    query=
		"SELECT t1.cid"+
		" FROM contract_service AS t1, contract AS t2"+
		" WHERE t1.sid=? AND "+
		" ( isNull(t1.date1) OR t1.date1<=? ) AND "+
		" ( isNull(t1.date2) OR t1.date2>=? ) AND t1.cid=t2.id AND t2.mode=?";

	    psSelectContractList=con.prepareStatement(query);

	    // выборка тарифов из индивидуальных условий контракта
	    query=" SELECT cost FROM pay_user_"+mid+
		" WHERE sid=? AND cid=? AND "+
		" ( isNull(date1) OR date1<=? ) AND ( isNull(date2) OR date2>=? )";

	    psSelectContractPay=con.prepareStatement(query);

	    // выборка списка услуг
	    sid="";
	    query=
		"SELECT id FROM service WHERE mid=?";

	    psSelectService=con.prepareStatement(query);
	    psSelectService.setInt(1,mid);
	    ResultSet rs=psSelectService.executeQuery();
	    while(rs.next()){
		// Builds a comma-separated id list such as "3, 7, 12" for the IN clauses in process.
		sid+=(sid.length()==0?rs.getString(1):", "+rs.getString(1));
	    }
	    rs.close();
	    psSelectService.close();

	} catch (Exception ex){
	    ex.printStackTrace();
	    addErrorString(ex.getMessage());
	    return false;
	}
	return true;
    }

    /**
     * Процесс расчета абонплаты
     * @param date Calendar - время рассчета
     * @param mode int - режим рассчета: 0 - кредитовый; 1 - дебетовый
     */
    protected void process(Calendar date,int mode){
	// The list always starts with "-1", so the IN clause is never empty, even when no contract has
	// this mode.
	String cid_list=getContractListWithMode(mode);
	if(cid_list==null) return;
	//замена времени на ровное 00 минут 00 секунд 000 милисекунд
	//чтобы не было задвоения в случае если время обработки изменилось
	date.set(Calendar.MINUTE,0);
	// Zeroing to the hour also changes the caller's Calendar. Every run for the same hour then
	// writes the same ymdh key, which the credit-mode delete depends on.
	date.set(Calendar.SECOND,0);
	date.set(Calendar.MILLISECOND,0);
	Hashtable service=new Hashtable();
	Date hour_date=new Date(date.getTime().getTime());
	Timestamp hour_time=new Timestamp(date.getTime().getTime());

	if(debug){
	    System.out.println("**************************");
	    System.out.println("Обработка контрактов режим: "+(mode==1?" дебетовый":" кредитовый"));
	}

	try {
	    // имя таблицы за месяц: contract_data_YYYYMM
	    int mm=date.get(Calendar.MONTH)+1;
	    StringBuffer table_name=new StringBuffer("contract_data_");
	    table_name.append(date.get(Calendar.YEAR));
	    // The month is zero-padded, so the third month gives contract_data_YYYY03 and one table
	    // holds a whole month.
	    table_name.append( mm<10 ? "0"+mm : ""+mm);

	    // создание таблицы
	    query="CREATE TABLE IF NOT EXISTS "+table_name.toString()+" ( "+
		"ymdh datetime, "+
		"cid int(11) NOT NULL default '0', "+
		"sid int(11) NOT NULL default '0', "+
		"amount bigint(20) NOT NULL default '0', "+
		"KEY ymdh (ymdh), KEY cid (cid), KEY sid (sid) )"+
		" ENGINE=MyISAM";
	    Statement st=con.createStatement();
	    st.executeUpdate(query);
	    st.close();
	    // удаление строк из contract_data при рассчете кредитовых контрактов
	    if(mode==0 && sid!=null && sid.trim().length()>0){
		if(debug) System.out.println("Очистка contract_data,"+
		    " кредитовый режим");
		//(существующие записи надо удалить,
		//т.к. они могли быть рассчитаны до изменения услуги,
		//поэтому пересчитываем заново)
		query="DELETE FROM "+table_name.toString()+
		    " WHERE ymdh=? AND sid IN ( "+sid+" ) AND "+
		    "cid IN ( "+cid_list+" ) ";
		// Only credit mode clears the hour before recalculating, and only when the module has
		// services; otherwise the IN list would be empty.
		if(psDeleteContractData!=null) psDeleteContractData.close();
		psDeleteContractData=con.prepareStatement(query);
		psDeleteContractData.setTimestamp(1,hour_time);
		psDeleteContractData.executeUpdate();
	    }

	    // Existing rows for the hour are incremented, and the insert below runs only when no row
	    // matched. Parameter 2 is fixed for the whole run; 1, 3 and 4 are set per service and
	    // contract.
	    query="UPDATE "+table_name.toString()+
		" SET amount=amount+? WHERE ymdh=? AND cid=? AND sid=?";
	    if(psUpdateContractData!=null) psUpdateContractData.close();
	    psUpdateContractData=con.prepareStatement(query);
	    psUpdateContractData.setTimestamp(2,hour_time);

	    //запрос добавления строки
	    query="INSERT INTO "+table_name.toString()+
		" ( ymdh, sid, cid, amount ) VALUES ( ?, ?, ?, ? )";
	    if(psInsertContractData!=null) psInsertContractData.close();
	    psInsertContractData=con.prepareStatement(query);
	    psInsertContractData.setTimestamp(1,hour_time);

	    // выборка списка услуг тек. времени
	    if(debug) System.out.println("Абонплаты, активные на текущий час: ");
	    service.clear();
	    psSelectServiceList.setDate(1,hour_date);
	    psSelectServiceList.setDate(2,hour_date);
	    // At 14:00 this binds 1<<14 = 16384. The 1st of the month binds bit 0. Sunday (DAY_OF_WEEK
	    // 1) binds bit 0 and Saturday bit 6. January binds bit 0 and December bit 11 (2048).
	    psSelectServiceList.setLong(3,(1L<<date.get(Calendar.HOUR_OF_DAY)));
	    psSelectServiceList.setLong(4,(1L<<(date.get(Calendar.DAY_OF_MONTH)-1)));
	    psSelectServiceList.setLong(5,(1L<<(date.get(Calendar.DAY_OF_WEEK)-1)));
	    psSelectServiceList.setLong(6,(1L<<(date.get(Calendar.MONTH))));

	    ResultSet rs=psSelectServiceList.executeQuery();

	    while(rs.next()){
		//передаем услуги с стоимостью в хеш
		service.put(new Integer(rs.getInt(1)),new Integer(rs.getInt(2)));
		if(debug) System.out.print(" sid =  "+rs.getInt(1)+
		" cost = "+rs.getInt(2)+"; ");
	    }
	    rs.close();

	    // подготовка выборки по контрактам
	    psSelectContractList.setDate(2,hour_date);
	    psSelectContractList.setDate(3,hour_date);
	    psSelectContractList.setInt(4,mode);

	    psSelectContractPay.setDate(3,hour_date);
	    psSelectContractPay.setDate(4,hour_date);

	} catch (Exception ex){
	    // Without the table and statements no hour can be charged: the error goes to the task.
	    ex.printStackTrace();
	    addErrorString(ex.getMessage());
	    return;
	}

	Enumeration en=service.keys();
	while(en.hasMoreElements()){ // цикл по услугам
	    Integer SID=(Integer)en.nextElement();
	    int sid=SID.intValue();
	    int cost=((Integer)service.get(SID)).intValue();

	    if(debug) System.out.println("\nИщем потребителей услуги: sid = "+sid);
	    if(debug) System.out.println("Контракты: ");

	    // цикл по контрактам
	    try {
		psSelectContractPay.setInt(1,sid);
		psInsertContractData.setInt(2,sid);
		psUpdateContractData.setInt(4,sid);
		psSelectContractList.setInt(1,sid);
		// An SQLException ends the work for this service only; the other services still run.
		ResultSet rs=psSelectContractList.executeQuery();
		while(rs.next()){ // цикл по контрактам
		int cid=rs.getInt(1);
		if(debug) System.out.println(cid+"; ");

		int cc=cost;
		psSelectContractPay.setInt(2,cid);
		ResultSet rs1=psSelectContractPay.executeQuery();

		// With several active individual prices the last row read wins. With none, the service's
		// base cost stays.
		while(rs1.next()){ // цикл по активным контрактным расценкам
		    cc=rs1.getInt(1);
		} // и цикл по активным контрактным расценкам закончился

		rs1.close();

		// cc - стоимость услуги для конкретного контракта, добавляется к amount
		psUpdateContractData.setInt(3,cid);
		psUpdateContractData.setInt(1,cc);
		// executeUpdate returns the number of matched rows. 0 means there is no row yet for this
		// hour, contract and service.
		if(psUpdateContractData.executeUpdate()==0){
		    // если 0 значит такая запись отсутствует,
		    //значит нужно создать физическую запись в таблице
		    psInsertContractData.setInt(3,cid);
		    psInsertContractData.setInt(4,cc);
		    psInsertContractData.executeUpdate();
		}

		//если режим обработки контрактов дебетовый,
		//то с контрактов сразу списываются средства
		if(mode==1){
		    // Costs are stored in hundredths, so 1250 becomes 12.5. The balance is recalculated
		    // right after each charge.
		    float sum=cc/100.0F;
		    cu.addContractAccount(cid,date,sid,sum);
		    cu.setBalanceFromAccount(cid,date);
		    if(debug) System.out.println("Дебетовый режим: с контракта снято "+sum);
		}

		} // and while контракты

		rs.close();

	    } catch (SQLException e){
            		e.printStackTrace();
		addErrorString(e.getMessage());
	    }
	} // and while услуги

    }

    /**
     * Closes the statements of this run; executeTask calls it last, before the task's connection
     * goes back to the pool.
     */
    protected void closeStatements(){
	try {
	    psSelectServiceList.close();
	    psSelectContractList.close();
	    psSelectContractPay.close();
	    if(psDeleteContractData!=null) psDeleteContractData.close();
	    if(psUpdateContractData!=null) psUpdateContractData.close();
	    if(psInsertContractData!=null) psInsertContractData.close();
	} catch (SQLException e){
	    e.printStackTrace();
	}
    }
    /**
     * Select contract with specified mode
     * @param mode 0 - credit, 1 - debet
     * @return String - list of ids (comma separated)
     */
    protected String getContractListWithMode(int mode){
	// No contracts gives "-1", and ids 5 and 7 give "-1, 5, 7". On a query error, the error goes
	// to the task and null is returned.
	StringBuffer result=new StringBuffer("-1");
	try {
	    PreparedStatement ps=
		con.prepareStatement("SELECT id FROM contract WHERE mode=?");
	    ps.setInt(1,mode);
	    ResultSet rs=ps.executeQuery();
	    while(rs.next()){
		result.append(", "+rs.getString("id"));
	    }
	    rs.close();
	    ps.close();
	} catch (Exception ex){
	    ex.printStackTrace();
	    addErrorString(ex.getMessage());
	    return null;
	}
	return result.toString();
    }
}
