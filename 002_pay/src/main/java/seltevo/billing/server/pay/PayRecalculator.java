/*
 * Rebuilds one month of charges for the tables tied to `mid`, on a background thread. It collects
 * the service ids named in `pay_service_<mid>` and `pay_user_<mid>`, and records which contracts
 * have `contract_account` rows for those services in the month. It then deletes those rows and the
 * matching rows of that month's `contract_data` table. Next it runs a `PayProcess` task for every
 * hour of the month, one at a time, and recomputes the balance of each recorded contract. If an
 * address was given, it mails a timing report or the error.
 */
package seltevo.billing.server.pay;

import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.task.Task;
import seltevo.billing.server.util.MailMsg;
import seltevo.billing.server.util.SetupData;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.varia.NullAppender;

public class PayRecalculator extends Thread {

	private SetupData setup;
	private int mid=-1;
	private Calendar dt; 
	private String email;	
	
	/**
	 * Building the object starts the work at once at minimum thread priority. The fields are
	 * assigned before `start()`, so `run()` sees them set.
	 */
	public PayRecalculator(SetupData setup, int mid, Calendar dt, String email) {
		this.setup = setup;
		this.mid = mid;
		this.dt = dt;
		this.email = email;
        
        setPriority(Thread.MIN_PRIORITY);
		start();
	}
	
	public void run() {
		Connection con = setup.getDBConnection();
		String query = null;  
		PreparedStatement ps = null;
		// Working on a clone keeps the caller's calendar unchanged while the day and hour are
		// reset and the hourly loop moves it forward.
		Calendar startMonth = (Calendar)dt.clone();		
		try {
			// Установим дату на первое число месяца
			startMonth.set(Calendar.DAY_OF_MONTH, 1);
			// Установим время на начало суток
			startMonth.set(Calendar.HOUR_OF_DAY, 0);
			
			int year = startMonth.get(Calendar.YEAR);
			// `Calendar.MONTH` counts from zero, so March gives 2 and the SQL month becomes 3.
			int sqlMonth = startMonth.get(Calendar.MONTH)+1;
			
			// соберем сервисы, которые были в тарифе
            // вначале прочитаем услуги в групповых привязках
            HashSet usedSid = new HashSet(); 
            query = new StringBuffer().append("SELECT DISTINCT sid FROM pay_service_").append(mid).toString();
            ResultSet rs = con.createStatement().executeQuery(query);
            while(rs.next())
                usedSid.add(new Integer(rs.getInt(1)));
            rs.getStatement().close();
            
            // теперь надо к полученным услугам добавить услуги с индивидульной привязкой
            query = new StringBuffer().append("SELECT DISTINCT  sid FROM pay_user_").append(mid).toString();
            rs = con.createStatement().executeQuery(query);
            while(rs.next())
                usedSid.add(new Integer(rs.getInt(1)));
            rs.getStatement().close();
            
            StringBuffer sids = new StringBuffer("-1"); // -1 - чтобы список IN не был пустым
            // With services 5 and 7 the list reads "-1, 5, 7".
            for (Iterator it = usedSid.iterator(); it.hasNext();) {
                Integer sid = (Integer) it.next();
                sids.append(", ");
                sids.append(sid.intValue());
            }
            
            // соберем договора, по которым пересчитываются платежи
			HashSet cids = new HashSet();
			// Contracts must be collected before the delete below removes their account rows, or
			// their balances could not be recomputed afterwards.
			query = new StringBuffer()
			.append("SELECT DISTINCT cid FROM contract_account")
			.append(" WHERE yy=? AND mm=? AND sid IN ( " )
			.append(sids.toString())
			.append(" )")
			.toString();
			
			ps = con.prepareStatement(query);
			ps.setInt(1, year);
			ps.setInt(2, sqlMonth);			
			rs = ps.executeQuery();
			
			while (rs.next())
				cids.add(new Integer(rs.getInt(1)));
			ps.close();
            			
			// очистим contract_acccount
			query = new StringBuffer()
			.append("DELETE FROM contract_account")
			.append(" WHERE yy=? AND mm=? AND sid IN ( " )
			.append(sids.toString())
			.append(" )")
			.toString();
			
			ps = con.prepareStatement(query);
			ps.setInt(1, year);
			ps.setInt(2, sqlMonth);			
			ps.executeUpdate();
			ps.close();
			
			// очистим contract_data
			
            // вычислим имя таблицы
            StringBuffer table_name = new StringBuffer("contract_data_");
            table_name.append(year);
            // Months below 10 get a leading zero, so month 3 gives the suffix "03" after the year.
            table_name.append(sqlMonth < 10 ? "0" + sqlMonth : "" + sqlMonth);   
                        
            // That month's data table may not exist, in which case nothing needs deleting from it.
            if (Utils.tableExists(con, table_name.toString())) {
		        query = new StringBuffer()
		        .append("DELETE FROM ")
		        .append(table_name.toString())
		        .append(" WHERE sid IN ( ")
		        .append(sids.toString())
		        .append(" )")
		        .toString();

		        PreparedStatement psDeleteContractData = con.prepareStatement(query);			
			    psDeleteContractData.executeUpdate();
			    psDeleteContractData.close();
		    }			
			
            // пересчитываем платежи
			Calendar endMonth = (Calendar)startMonth.clone();
	        // The loop below runs while `startMonth` is not after `endMonth`, so one task is run
	        // for each hour from the first hour through the end of the month.
	        TimeUtils.moveToEndOfMonth(endMonth);
	        
	        long start=System.currentTimeMillis();
	        
	        // The `scheduler` logger is given a console appender at INFO for the length of the
	        // hourly loop. The two debug lines stay silent at that level.
	        Logger logger = Logger.getLogger("scheduler");
	        Appender none = new NullAppender();
	        logger.addAppender(none);
	        Appender append = new ConsoleAppender(new PatternLayout("%-7p%d{dd.MM.yyyy HH:mm:ss} %m%n"),"System.out");
	        logger.addAppender(append);        
	        logger.setLevel(Level.INFO);
	        
	        logger.info(new StringBuffer()
					.append("PaymentRecalculator")
					.append(" start: ")
					.append(TimeUtils.format(startMonth, "dd.MM.yyyy HH"))
					.append("; end: ")
					.append(TimeUtils.format(endMonth, "dd.MM.yyyy HH"))
					.toString());
	        
            // Ежечасно запускаем задание пересчета платежей
	        while (!startMonth.after(endMonth)) {
	            Task task = new PayProcess();
	            task.initTask(setup, 1, new StringBuffer().append("mid=").append(mid).toString());
	            // Each task is pinned to the current hour before `startMonth` is advanced.
	            task.setExecutingTime(startMonth);
	            task.setTaskPriority(1);            
	            task.startTask();	            	            
	            logger.debug("1");	         
	            startMonth.add(Calendar.HOUR_OF_DAY, 1);	            
	            // Polling every 100 ms while the status is 1 makes the hours run one after another
	            // rather than overlapping.
	            while (task.getTaskStatus() == 1) {
	                sleep(100);
	            }
	            logger.debug("ok");	            
	        }
	        // The appenders added above are detached so later users of the shared logger do not
	        // keep them.
	        logger.removeAppender(none);
	        logger.removeAppender(append);
	        
	        // для договоров пересчитываем текущий баланс
	        ContractUtils cu = new ContractUtils(con);
			// Only contracts that had account rows for the affected services before the delete are
			// rebalanced.
			for (Iterator it = cids.iterator(); it.hasNext();)
			{
				Integer cid = (Integer)it.next();
				// endMonth lies in the rebuilt month; the hourly loop has left startMonth past it.
				cu.setBalanceFromAccount(cid, endMonth);
			}
			
			long end=System.currentTimeMillis();
			if (email!=null)
			{        
				StringBuffer report = new StringBuffer();
				report.append("Начисление абонплат завершено");
				report.append("\n");
				// The measured span starts just before the hourly loop, so the earlier deletes are
				// not counted. For example, 125000 ms is passed on as 125 seconds.
				report.append("Время: " + TimeUtils.formatDeltaTime((end-start)/1000));
				MailMsg msg = new MailMsg(setup);
				msg.sendMessage(
						email, 
						"Начисление абонплат завершено", 
						report.toString()
				);
			}

		} catch (Exception e) {
			// Errors are printed and, when an address was given, mailed instead of the report.
			e.printStackTrace();
			if (email!=null)
				new MailMsg(setup).sendMessage(email, "Ошибка начисления абонплат", e.toString());
		} finally {
			// The connection goes back to the pool whether the run finished or failed.
			setup.returnConToPool(con);	
		}
	}
}
