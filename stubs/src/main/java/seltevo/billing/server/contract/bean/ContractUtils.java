// Stand-in for the billing host: a contract's account, balance and hourly data.
package seltevo.billing.server.contract.bean;

import seltevo.billing.server.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class ContractUtils
{
    private Connection con;

    public ContractUtils(Connection con)
    {
        this.con = con;
    }

    private PreparedStatement prepare(String query, Object... values) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
        return ps;
    }

    /** Adds sum to the contract's account for that month and service. */
    public void addContractAccount(int cid, Calendar cal, int sid, float sum) throws SQLException
    {
        prepare("INSERT INTO contract_account (yy, mm, cid, sid, summa) VALUES (?, ?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE summa=summa+VALUES(summa)",
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cid, sid, sum).executeUpdate();
    }

    /** Sets the contract's balance of that month to its account total of that month. */
    public void setBalanceFromAccount(int cid, Calendar cal) throws SQLException
    {
        int yy = cal.get(Calendar.YEAR), mm = cal.get(Calendar.MONTH) + 1;
        prepare("REPLACE INTO contract_balance (yy, mm, cid, summa) SELECT ?, ?, ?, COALESCE(SUM(summa), 0)"
            + " FROM contract_account WHERE yy=? AND mm=? AND cid=?", yy, mm, cid, yy, mm, cid).executeUpdate();
    }

    public BigDecimal getBalance(Calendar cal, int cid) throws SQLException
    {
        ResultSet rs = prepare("SELECT summa FROM contract_balance WHERE yy=? AND mm=? AND cid=?",
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cid).executeQuery();
        return rs.next() ? rs.getBigDecimal(1) : BigDecimal.ZERO;
    }

    /** Adds amount to that hour's row of contract_data_YYYYMM, making the table and row when missing. */
    public void updateContractData(int cid, int sid, long amount, Calendar cal) throws SQLException
    {
        String table = "contract_data_" + TimeUtils.format(cal, "yyyyMM");
        con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " ( "
            + "ymdh datetime, cid int(11) NOT NULL default '0', sid int(11) NOT NULL default '0', "
            + "amount bigint(20) NOT NULL default '0', KEY ymdh (ymdh), KEY cid (cid), KEY sid (sid) )"
            + " ENGINE=MyISAM");
        Calendar hour = (Calendar)cal.clone();
        TimeUtils.clear_MIN_MIL_SEC(hour);
        Timestamp ymdh = new Timestamp(hour.getTimeInMillis());
        if (prepare("UPDATE " + table + " SET amount=amount+? WHERE ymdh=? AND cid=? AND sid=?",
            amount, ymdh, cid, sid).executeUpdate() == 0)
            prepare("INSERT INTO " + table + " ( ymdh, sid, cid, amount ) VALUES ( ?, ?, ?, ? )",
                ymdh, sid, cid, amount).executeUpdate();
    }

    public String getContractTitle(int cid, boolean full) throws SQLException
    {
        ResultSet rs = prepare("SELECT title FROM contract WHERE id=?", cid).executeQuery();
        return rs.next() ? rs.getString(1) : String.valueOf(cid);
    }
}
