/*
 * Calls the module's server actions directly through PayDbTest.call, each test on a fresh
 * database, and checks both the XML replies and the tables. Service rates live in
 * pay_service_<mid> and a contract's own prices in pay_user_<mid>; costs are sent and stored in
 * hundredths, while listing rows show them as money and dates as dd.MM.yyyy. A failing action
 * answers with status error in the reply instead of throwing.
 */
package seltevo.billing.server.pay;

import seltevo.billing.server.ServerLauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ActionsTest extends PayDbTest
{
    @Test
    void installCreatesAndUninstallDropsTheModuleTables() throws Exception
    {
        // install creates both module tables named with the mid; the # in each pattern becomes
        // that mid.
        assertEquals("pay_service_" + mid, value("SHOW TABLES LIKE 'pay_service_#'"));
        assertEquals("pay_user_" + mid, value("SHOW TABLES LIKE 'pay_user_#'"));
        // uninstall drops every pay_ table and removes the module row.
        ServerLauncher.uninstall(con, mid);
        assertNull(value("SHOW TABLES LIKE 'pay_%'"));
        assertNull(value("SELECT id FROM module"));
    }

    @Test
    void ratesOfAServiceAreAddedShownChangedAndDeleted() throws Exception
    {
        // Only the two services with this mid are listed, the second being Канал; service 3 has
        // mid+1.
        NodeList services = call("action", "GetServiceList").getElementsByTagName("item");
        assertEquals(2, services.getLength());
        assertEquals("Канал", ((Element)services.item(1)).getAttribute("title"));

        // id new inserts a rate; its masks set hour bit 14, day bit 9, weekday bit 2 and month bit
        // 2.
        call("action", "UpdateServicePayment", "id", "new", "sid", "1", "cost", "1250", "date1", "01.03.2026",
            "hour", "16384", "day", "512", "week", "4", "month", "4", "comment", "день");
        // Listing rows give the id in f0, the cost as money in f1 (1250 as 12.5), the period as
        // start, dash, end in f2 with no end here, and the comment in f3.
        Element row = first(call("action", "GetServicePayments", "sid", "1"), "row");
        assertEquals(12.5, Double.parseDouble(row.getAttribute("f1")));
        assertEquals("01.03.2026 - ", row.getAttribute("f2"));
        assertEquals("день", row.getAttribute("f3"));
        String id = row.getAttribute("f0");

        // The single record keeps the raw hundredths and masks, with date2 empty because it was
        // never set.
        Element record = first(call("action", "GetServicePayment", "id", id), "record");
        assertEquals("1250 16384 512 4 4 01.03.2026 ", record.getAttribute("cost") + " " + record.getAttribute("hour")
            + " " + record.getAttribute("day") + " " + record.getAttribute("week") + " " + record.getAttribute("month")
            + " " + record.getAttribute("date1") + " " + record.getAttribute("date2"));

        // day, left out of this update, becomes 0 instead of keeping 512, while sid stays 1.
        call("action", "UpdateServicePayment", "id", id, "cost", "900", "hour", "1", "comment", "ночь");
        assertEquals("1 900 1 0 ночь", value("SELECT CONCAT_WS(' ', sid, cost, hour, day, comment) FROM pay_service_#"));

        call("action", "DeleteServicePayment", "id", id);
        assertEquals(0, call("action", "GetServicePayments", "sid", "1").getElementsByTagName("row").getLength());
    }

    @Test
    void readOutsGiveTheStoredRate() throws Exception
    {
        // A rate with only an end date and weekday mask 65, read back once by service and once by
        // id.
        update("INSERT INTO pay_service_# (id, sid, cost, date2, comment, week) VALUES (5, 1, 1250, '2026-03-31', 'март', 65)");
        Element row = first(call("action", "ShowServicePayment", "sid", "1"), "row");
        // date1 comes back empty and date2 in dd.MM.yyyy.
        assertEquals("5 1250 март  31.03.2026", row.getAttribute("id") + " " + row.getAttribute("cost") + " "
            + row.getAttribute("comment") + " " + row.getAttribute("date1") + " " + row.getAttribute("date2"));
        Element record = first(call("action", "ServiceRecordInfo", "id", "5"), "record");
        assertEquals("1250 65 31.03.2026", record.getAttribute("cost") + " " + record.getAttribute("week") + " "
            + record.getAttribute("date2"));
    }

    @Test
    void contractPricesAreListedAddedChangedAndDeleted() throws Exception
    {
        // Contract 1 has services 1 and 3, contract 2 has service 2.
        update("INSERT INTO contract_service (cid, sid) VALUES (1, 1), (1, 3), (2, 2)");
        update("INSERT INTO pay_service_# (sid, cost, date2, comment) VALUES (1, 1250, NULL, 'база'),"
            + " (1, 500, '2026-01-31', 'старая'), (1, 300, NULL, 'ночь')");
        // list=1 adds the contract's service choices: a placeholder and service 1, since service 3
        // belongs to another module.
        Element reply = call("action", "PaymentContractInfo", "cid", "1", "sid", "1", "list", "1");
        NodeList items = reply.getElementsByTagName("item");
        assertEquals("---------- Абонплата", ((Element)items.item(0)).getAttribute("title") + " "
            + ((Element)items.item(1)).getAttribute("title"));
        assertEquals(2, items.getLength());
        // The default text joins the rates without an end date as money with their comments, 1250
        // as 12.50 and 300 as 3.00; the rate with an end date is left out.
        assertEquals("12.50 [ база ]3.00 [ ночь ]", first(reply, "table").getAttribute("value"));

        // For id new both reads give a record with no attributes.
        assertEquals(0, first(call("action", "ShowPayment", "id", "new", "sid", "1"), "record").getAttributes().getLength());
        assertEquals(0, first(call("action", "GetPayment", "id", "new", "sid", "1"), "record").getAttributes().getLength());

        call("action", "UpdatePayment", "cid", "1", "sid", "1", "cost", "715", "date1", "01.03.2026", "comment", "своя");
        // A price for contract 2 on the same service checks that the listing below filters by cid.
        call("action", "UpdatePayment", "cid", "2", "sid", "1", "cost", "100", "comment", "");
        // list=0 leaves out the services element, and only contract 1's price comes back.
        reply = call("action", "PaymentContractInfo", "cid", "1", "sid", "1", "list", "0");
        assertNull(first(reply, "services"));
        Element row = first(reply, "row");
        assertEquals(1, reply.getElementsByTagName("row").getLength());
        // An open end leaves f2 ending in a space, hence the double space before the comment.
        assertEquals("7.15 01.03.2026 -  своя", row.getAttribute("f1") + " " + row.getAttribute("f2") + " "
            + row.getAttribute("f3"));

        String id = row.getAttribute("f0");
        // date1, not sent in this update, is cleared.
        call("action", "UpdatePayment", "id", id, "cost", "800", "comment", "новая");
        Element record = first(call("action", "GetPayment", "id", id, "sid", "1"), "record");
        assertEquals("800 новая ", record.getAttribute("cost") + " " + record.getAttribute("comment") + " "
            + record.getAttribute("date1"));
        assertEquals("800", first(call("action", "ShowPayment", "id", id, "sid", "1"), "record").getAttribute("cost"));

        // Only the deleted price goes; contract 2's stays.
        call("action", "DeletePayment", "id", id);
        assertEquals("2", value("SELECT GROUP_CONCAT(cid) FROM pay_user_#"));
    }

    @Test
    void anUnknownActionOrAFailingStatementAnswersAnError() throws Exception
    {
        // An unknown action answers status error and names the action in the text.
        Element reply = call("action", "Nope");
        assertEquals("error", reply.getAttribute("status"));
        assertTrue(reply.getTextContent().contains("Nope"));

        // With the table dropped the statement fails: the error text names the table and no record
        // is returned.
        update("DROP TABLE pay_user_#");
        reply = call("action", "GetPayment", "id", "1", "sid", "1");
        assertEquals("error", reply.getAttribute("status"));
        assertTrue(reply.getTextContent().contains("pay_user_" + mid), reply.getTextContent());
        assertEquals(0, reply.getElementsByTagName("record").getLength());
    }
}
