package seltevo.billing.server.pay;

import seltevo.billing.server.ServerLauncher;
import seltevo.billing.server.util.SetupData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.w3c.dom.Element;

/**
 * A new pay_test database (db.url) for each test: the kernel tables, the module installed as mid,
 * its services 1 and 2, service 3 of another module, debet contract 1 and credit contract 2.
 */
abstract class PayDbTest
{
    Connection con;
    int mid;

    @BeforeEach
    void newDatabase() throws Exception
    {
        con = new SetupData().getDBConnection();
        update("DROP DATABASE pay_test");
        update("CREATE DATABASE pay_test");
        update("USE pay_test");
        ServerLauncher.prepare();
        mid = ServerLauncher.install(con, "seltevo.billing.server.pay");
        update("INSERT INTO service (id, mid, title) VALUES (1, ?, 'Абонплата'), (2, ?, 'Канал'), (3, ?, 'Чужая')",
            mid, mid, mid + 1);
        update("INSERT INTO contract (id, title, mode) VALUES (1, 'Д-1', 1), (2, 'Д-2', 0)");
    }

    @AfterEach
    void close() throws Exception
    {
        con.close();
    }

    /** Runs sql; each "#" in it stands for the mid. */
    int update(String sql, Object... values) throws Exception
    {
        return prepare(sql, values).executeUpdate();
    }

    /** The first column of the first row, or null. */
    String value(String sql, Object... values) throws Exception
    {
        ResultSet rs = prepare(sql, values).executeQuery();
        return rs.next() ? rs.getString(1) : null;
    }

    private PreparedStatement prepare(String sql, Object... values) throws Exception
    {
        PreparedStatement ps = con.prepareStatement(sql.replace("#", String.valueOf(mid)));
        for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
        return ps;
    }

    /** The reply's root to the request of these name, value pairs, with module pay and its mid. */
    Element call(String... pairs) throws Exception
    {
        Map<String, String> params = new HashMap<>(Map.of("module", "pay", "mid", String.valueOf(mid)));
        for (int i = 0; i < pairs.length; i += 2)
            params.put(pairs[i], pairs[i + 1]);
        return ServerLauncher.execute(params).getDocumentElement();
    }

    static Element first(Element parent, String name)
    {
        return (Element)parent.getElementsByTagName(name).item(0);
    }

    /** What the job prints on standard output while it runs. */
    static String output(Callable<?> job) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try
        {
            job.call();
        }
        finally
        {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }
}
