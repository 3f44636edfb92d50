/*
 * Runs the launcher's close, serialize and delete commands for contract 1 and checks that only
 * contract 1's prices in pay_user_<mid> are changed, printed or removed.
 */
package seltevo.billing.server.pay;

import seltevo.billing.server.ServerLauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ContractTest extends PayDbTest
{
    @Test
    void closeSerializeAndDeleteTouchOnlyThatContractsPrices() throws Exception
    {
        update("INSERT INTO pay_user_# (cid, sid, cost, date2, comment) VALUES (1, 1, 100, NULL, 'a'),"
            + " (1, 2, 200, '2026-02-01', 'b'), (2, 1, 300, NULL, 'c')");
        String m = String.valueOf(mid);
        // close sets the given end date only on contract 1's open price; the price already ending
        // earlier and contract 2's price keep theirs.
        ServerLauncher.main(new String[] {"close", m, "1", "31.03.2026"});
        assertEquals("1:1:2026-03-31,1:2:2026-02-01,2:1:-", value("SELECT GROUP_CONCAT(CONCAT_WS(':', cid, sid,"
            + " IFNULL(date2, '-')) ORDER BY cid, sid) FROM pay_user_#"));

        String xml = output(() -> {
            ServerLauncher.main(new String[] {"serialize", m, "1"});
            return null;
        });
        assertTrue(xml.contains("<tables><table name=\"pay_user_" + mid + "\"><row comment=\"a\" cost=\"100\""
            + " date2=\"2026-03-31\" id=\"1\" sid=\"1\"/><row comment=\"b\" cost=\"200\""), xml);
        // Exactly two rows, both contract 1's, are printed, without a cid attribute.
        assertEquals(2, xml.split("<row").length - 1);
        assertFalse(xml.contains("cid="), xml);

        // delete removes contract 1's prices and leaves contract 2's.
        ServerLauncher.main(new String[] {"delete", m, "1"});
        assertEquals("2", value("SELECT GROUP_CONCAT(cid) FROM pay_user_#"));
    }
}
