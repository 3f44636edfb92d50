/*
 * Starts a recalculation through the RecalculatePay action, or a PayRecalculator directly, and
 * checks the rebuilt charges in the month's contract_data table, contract_account and
 * contract_balance, and the report mailed to standard output. The recalculation runs on its own
 * thread, so results are read only after every PayRecalculator thread has been joined. The failing
 * cases check the error mail and the error replies for an impossible date or a missing mid.
 */
package seltevo.billing.server.pay;

import seltevo.billing.server.ServerLauncher;
import seltevo.billing.server.util.SetupData;

import java.sql.Connection;
import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class RecalculateTest extends PayDbTest
{
    /**
     * Fails unless the reply is ok, then joins each running PayRecalculator for up to two minutes;
     * it returns null so it can serve as output's Callable.
     */
    static String waitForRecalculation(Element reply) throws Exception
    {
        assertEquals("ok", reply.getAttribute("status"), reply.getTextContent());
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof PayRecalculator) thread.join(120000);
        return null;
    }

    @Test
    void recalculatePayRebuildsTheMonthWithTheNewRateAndMailsTheReport() throws Exception
    {
        // A rate of 1000 hundredths with all masks 0, which charges every hour.
        update("INSERT INTO pay_service_# (id, sid, cost, comment) VALUES (1, 1, 1000, '')");
        update("INSERT INTO contract_service (cid, sid) VALUES (1, 1)");
        // Three hourly charges: two in the earlier month at 14 and 15 o'clock, one in the later
        // month at 14 o'clock.
        ServerLauncher.runTask(PayProcess.class.getName(), String.valueOf(mid), "10.02.2026 14");
        ServerLauncher.runTask(PayProcess.class.getName(), String.valueOf(mid), "10.02.2026 15");
        ServerLauncher.runTask(PayProcess.class.getName(), String.valueOf(mid), "10.03.2026 14");
        // The new rate is 100 hundredths and applies only at hour 14 (bit 14).
        update("UPDATE pay_service_# SET cost=100, hour=16384 WHERE id=1");

        String out = output(() -> waitForRecalculation(
            call("action", "RecalculatePay", "date", "15.02.2026", "mail", "ops@example.org")));
        assertTrue(out.contains("Mail to: ops@example.org\nSubject: Начисление абонплат завершено\n"
            + "Начисление абонплат завершено\nВремя: 0:00:"), out);
        // The whole earlier month is rebuilt, not just from the given day: 28 days at hour 14 by
        // 1.00 give 28.00 and the 15 o'clock charge is gone, while the later month keeps its
        // 10.00.
        assertEquals("2026:2:28.00,2026:3:10.00", value("SELECT GROUP_CONCAT(CONCAT_WS(':', yy, mm, summa) ORDER BY mm)"
            + " FROM contract_balance"));
        assertEquals("28.00", value("SELECT summa FROM contract_account WHERE mm=2"));
        assertEquals("28 2800", value("SELECT CONCAT(COUNT(*), ' ', SUM(amount)) FROM contract_data_202602"
            + " WHERE HOUR(ymdh)=14"));
        assertEquals("0", value("SELECT COUNT(*) FROM contract_data_202602 WHERE HOUR(ymdh)<>14"));
        assertEquals("1000", value("SELECT SUM(amount) FROM contract_data_202603"));
    }

    @Test
    void aContractLeftWithNoChargeHasAZeroBalanceForTheMonth() throws Exception
    {
        update("INSERT INTO pay_service_# (id, sid, cost, comment) VALUES (1, 1, 1000, '')");
        update("INSERT INTO contract_service (cid, sid) VALUES (1, 1)");
        ServerLauncher.runTask(PayProcess.class.getName(), String.valueOf(mid), "10.02.2026 14");
        // With the contract's service link gone, the rebuild has nothing to charge for that month.
        update("DELETE FROM contract_service");
        waitForRecalculation(call("action", "RecalculatePay", "date", "01.02.2026"));
        // The balance row stays, at 0.00, while all account rows are removed.
        assertEquals("0.00", value("SELECT summa FROM contract_balance WHERE yy=2026 AND mm=2 AND cid=1"));
        assertEquals("0", value("SELECT COUNT(*) FROM contract_account"));
    }

    @Test
    void aRecalculationThatFailsMailsTheError() throws Exception
    {
        // Only the first connection succeeds, so the recalculation fails once it asks for another
        // and mails the exception.
        SetupData lost = new SetupData()
        {
            int connections;

            public Connection getDBConnection()
            {
                if (connections++ > 0) throw new IllegalStateException("connection lost");
                return super.getDBConnection();
            }
        };
        String out = output(() -> {
            // join waits for the thread to end before the captured output is read.
            new PayRecalculator(lost, mid, Calendar.getInstance(), "ops@example.org").join();
            return null;
        });
        assertTrue(out.contains("Mail to: ops@example.org\nSubject: Ошибка начисления абонплат\n"
            + "java.lang.IllegalStateException: connection lost"), out);
    }

    @Test
    void aMissingMidOrABadDateStartsNothing() throws Exception
    {
        // A day that does not exist gives date=null, so the date is parsed strictly, and nothing
        // is started.
        Element reply = call("action", "RecalculatePay", "date", "31.02.2026");
        assertEquals("error", reply.getAttribute("status"));
        assertTrue(reply.getTextContent().startsWith("Ошибка параметров mid=" + mid + "; date=null"), reply.getTextContent());
        // Without a mid parameter the error shows mid=-1.
        reply = ServerLauncher.execute(java.util.Map.of("module", "pay", "action", "RecalculatePay", "date", "01.02.2026"))
            .getDocumentElement();
        assertTrue(reply.getTextContent().startsWith("Ошибка параметров mid=-1; date="), reply.getTextContent());
    }
}
