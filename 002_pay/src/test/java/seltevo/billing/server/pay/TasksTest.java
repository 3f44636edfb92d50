/*
 * Runs the hourly charging tasks through ServerLauncher.runTask on a fresh database and checks
 * which rates and contract prices they charge. PayProcess charges the rate active at the hour, or
 * a contract's active own price in its place, into contract_account, contract_balance and the
 * month's contract_data table; DataProcessDebet charges debet contracts, and DataProcessCredit
 * fills credit contracts' hours since the closed period without repeating them. A mid that is not
 * a number or is 0 makes a task print an error and charge nothing.
 */
package seltevo.billing.server.pay;

import seltevo.billing.server.ServerLauncher;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** 10.03.2026 14:00 is a Tuesday: hour bit 14, day bit 9, weekday bit 2, month bit 2. */
class TasksTest extends PayDbTest
{
    /**
     * All account rows as yy:mm:cid:sid:summa in one string; GROUP_CONCAT gives null when there
     * are none.
     */
    static final String ACCOUNT = "SELECT GROUP_CONCAT(CONCAT_WS(':', yy, mm, cid, sid, summa) ORDER BY cid, sid)"
        + " FROM contract_account";

    @Test
    void payProcessChargesTheRatesActiveAtTheHour() throws Exception
    {
        // Only the first rate matches the run hour: the second is set for hour bit 13 (8192), the
        // third ended the day before, and the fourth is for service 3 of another module.
        update("INSERT INTO pay_service_# (sid, cost, date1, date2, hour, day, week, month, comment) VALUES"
            + " (1, 1000, '2026-03-10', '2026-03-10', 16384, 512, 4, 4, 'active'),"
            + " (2, 300, NULL, NULL, 8192, 0, 0, 0, 'other hour'), (2, 400, NULL, '2026-03-09', 0, 0, 0, 0, 'ended'),"
            + " (3, 500, NULL, NULL, 0, 0, 0, 0, 'other module')");
        // Contract 2's link ended the day before, so only contract 1 is charged, and only for
        // service 1.
        update("INSERT INTO contract_service (cid, sid, date1, date2) VALUES (1, 1, '2026-03-01', NULL), (1, 2, NULL, NULL),"
            + " (1, 3, NULL, NULL), (2, 1, NULL, '2026-03-09')");
        ServerLauncher.runTask(PayProcess.class.getName(), String.valueOf(mid), "10.03.2026 14");
        assertEquals("2026:3:1:1:10.00", value(ACCOUNT));
        assertEquals("10.00", value("SELECT summa FROM contract_balance WHERE yy=2026 AND mm=3 AND cid=1"));
        // The data table is named by year and month and keeps hundredths, 1000 for 10.00.
        assertEquals("2026-03-10 14:00:00 1 1 1000", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', ymdh, cid, sid, amount))"
            + " FROM contract_data_202603"));
    }

    @Test
    void aContractsOwnActivePriceReplacesTheRate() throws Exception
    {
        update("INSERT INTO pay_service_# (sid, cost, comment) VALUES (1, 1000, '')");
        update("INSERT INTO contract_service (cid, sid) VALUES (1, 1), (2, 1)");
        // Contract 1's price started before the run and has no end, so 250 replaces the rate;
        // contract 2's price ended the day before, so the rate's 10.00 applies.
        update("INSERT INTO pay_user_# (cid, sid, cost, date1, date2, comment) VALUES (1, 1, 250, '2026-03-01', NULL, ''),"
            + " (2, 1, 50, NULL, '2026-03-09', '')");
        ServerLauncher.runTask(PayProcess.class.getName(), String.valueOf(mid), "10.03.2026 14");
        assertEquals("2026:3:1:1:2.50,2026:3:2:1:10.00", value(ACCOUNT));
    }

    @Test
    void debetChargesDebetContractsForTheHour() throws Exception
    {
        update("INSERT INTO pay_service_# (sid, cost, comment) VALUES (1, 1000, '')");
        update("INSERT INTO contract_service (cid, sid) VALUES (1, 1), (2, 1)");
        // Contract 1 is debet (mode 1) and contract 2 credit, so only contract 1 is charged.
        ServerLauncher.runTask(DataProcessDebet.class.getName(), String.valueOf(mid), "10.03.2026 14");
        assertEquals("2026:3:1:1:10.00", value(ACCOUNT));
        assertEquals("10.00", value("SELECT summa FROM contract_balance WHERE cid=1"));
        assertEquals("2026-03-10 14:00:00 1 1000", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', ymdh, cid, amount))"
            + " FROM contract_data_202603"));
    }

    @Test
    void creditFillsTheHoursSinceTheClosedPeriodOnceHowEverOftenItRuns() throws Exception
    {
        update("INSERT INTO pay_service_# (sid, cost, comment) VALUES (1, 100, '')");
        update("INSERT INTO contract_service (cid, sid) VALUES (1, 1), (2, 1)");
        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar)now.clone();
        yesterday.add(Calendar.DATE, -1);
        // Closing the period at yesterday makes the credit task start from today's first hour.
        System.setProperty("close.period", new SimpleDateFormat("dd.MM.yyyy").format(yesterday.getTime()));
        try
        {
            String table = "contract_data_" + new SimpleDateFormat("yyyyMM").format(now.getTime());
            // Hours 0 through the current one, so at 13 o'clock 14 rows totalling 1400.
            String hours = String.valueOf(now.get(Calendar.HOUR_OF_DAY) + 1);
            // The second run must leave the same count and sum, so hours already filled are not
            // charged again.
            for (int run = 0; run < 2; run++)
            {
                ServerLauncher.runTask(DataProcessCredit.class.getName(), String.valueOf(mid), "");
                assertEquals(hours + " " + 100 * Integer.parseInt(hours),
                    value("SELECT CONCAT(COUNT(*), ' ', SUM(amount)) FROM " + table + " WHERE cid=2"));
            }
            // Debet contract 1 gets no hourly rows and no account rows are written.
            assertNull(value("SELECT cid FROM " + table + " WHERE cid=1"));
            assertNull(value(ACCOUNT));
        }
        finally
        {
            // Cleared in finally so the property does not reach other tests.
            System.clearProperty("close.period");
        }
    }

    @Test
    void aTaskWithoutAUsableMidReportsItAndChargesNothing() throws Exception
    {
        update("INSERT INTO pay_service_# (sid, cost, comment) VALUES (1, 1000, '')");
        update("INSERT INTO contract_service (cid, sid) VALUES (1, 1)");
        String out = output(() -> {
            // A non-numeric mid, then a zero mid.
            ServerLauncher.runTask(PayProcess.class.getName(), "x", "10.03.2026 14");
            ServerLauncher.runTask(DataProcessDebet.class.getName(), "0", "10.03.2026 14");
            return null;
        });
        // Both wordings of the missing-mid error must appear in the output.
        assertTrue(out.contains("ERROR Parameter \"mid\" - not found!"), out);
        assertTrue(out.contains("ERROR Parametr \"mid\" - not found!"), out);
        assertNull(value(ACCOUNT));
    }
}
