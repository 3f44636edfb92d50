package seltevo.billing.server.pay;

import seltevo.billing.server.ModuleBase;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Модуль управления услугами с абонплатой.</p>
 */

public class Module extends ModuleBase{

    public String getWebXSLT(){
	return "pay.xsl";
    }
    /**
     * Заполняем таблицы при создании нового модуля
     * @param con Connection
     * @param mid int
     * @throws SQLException
     */
    public void install(Connection con,int mid) throws SQLException{
	// так как это платная услуга, то создаем таблицы расценок, связанные с услугой
	// и индивидуальных расценок

	query="CREATE TABLE pay_service_"+mid+" ( "+
	    "id int(11) NOT NULL auto_increment, "+
	    "sid int(11) NOT NULL default '0', "+		// услуга, не mid
	    "cost int(10) unsigned NOT NULL default '0', "+	// стоимость
	    "date1 date default NULL, "+		// действует с даты
	    "date2 date default NULL, "+		// действует по дату
	    "comment char(255) NOT NULL default '', "+
	    "hour mediumint(8) unsigned NOT NULL default '0', "+ // битовая маска по часам
	    "day int(10) unsigned NOT NULL default '0', "+		 // битовая маска по дням месяца
	    "week tinyint(3) unsigned NOT NULL default '0', "+	// битовая маска по дням недели
	    "month smallint(5) unsigned NOT NULL default '0', "+ // битовая маска по месяцам
	    "PRIMARY KEY (id), "+
	    "KEY sid ( sid ) "+
	    ") ENGINE=MyISAM";
	// Both tables carry the module id in their name, so each module gets its own price tables.
	// Mask widths fit their bit ranges: hour uses bits 0–23, day 0–30, week 0–6 and month 0–11.
	// Zero means any.
	con.createStatement().executeUpdate(query);

	// Individual prices per contract replace the service price while their date range covers the
	// hour. As above, costs are in hundredths.
	query="CREATE TABLE pay_user_"+mid+" ( "+
	    "id int(11) NOT NULL auto_increment, "+
	    "cid int(10) unsigned NOT NULL default '0', "+
	    "sid int(10) unsigned NOT NULL default '0', "+
	    "cost int(10) unsigned NOT NULL default '0', "+	// стоимость
	    "date1 date default NULL, "+			// действует с даты
	    "date2 date default NULL, "+			// действует по дату
	    "comment char(255) NOT NULL default '', "+
	    "PRIMARY KEY (id), "+
	    "KEY cid ( cid ), "+
	    "KEY sid ( sid ) "+
	    ") ENGINE=MyISAM";
	con.createStatement().executeUpdate(query);
	
    }
    /**
     * Удаление всех таблиц модуля
     * @param con Connection
     * @param mid int
     * @throws SQLException
     */
    public void uninstall(Connection con,int mid) throws SQLException{
	// Drops both per-module tables together with all their prices.
	con.createStatement().executeUpdate("DROP TABLE pay_service_"+mid);
	con.createStatement().executeUpdate("DROP TABLE pay_user_"+mid);
    }
    public void init(Connection con) throws SQLException{
	super.con=con;
    }
    /**
     * Закрытие контракта: завершение его индивидуальных условий.
     * @param cid int
     * @param mid int
     * @param date Date
     * @throws SQLException
     */
    public void closeContract(int cid,int mid,Date date) throws SQLException{
	// установка завершения времени у всех индивидуальных условий
	query="UPDATE pay_user_"+mid+" SET date2=? WHERE isNull(date2) AND cid=?";
	// Only open-ended individual prices get this end date; rows that already have one keep it.
	PreparedStatement ps=con.prepareStatement(query);
	ps.setDate(1,date);
	ps.setInt(2,cid);
	ps.executeUpdate();
    }

    public void reportData(Node node,int cid,int sid,String d1,String d2) throws SQLException{
    }

    public String[] getPackages(){
	return new String[]{"seltevo.billing.server.pay."};
    }

    public void serializeContract(int cid,int mid,Element tables) throws SQLException{
	query="SELECT * FROM pay_user_"+mid+" WHERE cid=?";
	PreparedStatement ps=con.prepareStatement(query);
	ps.setInt(1,cid);
	ps.executeQuery();
	HashSet ex=new HashSet();
	ex.add("cid");
	Utils.addItemsFromRS(con,tables,"pay_user_"+mid,"cid",
	    String.valueOf(cid),ex);
    }

    public void deleteContract(int cid,int mid) throws SQLException{
	// Removes every individual price the contract has in this module.
	query="DELETE FROM pay_user_"+mid+" WHERE cid=?";
	PreparedStatement ps=con.prepareStatement(query);
	ps.setInt(1,cid);
	ps.executeUpdate();
    }

}
