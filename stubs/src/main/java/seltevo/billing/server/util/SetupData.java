// Stand-in for the billing host: its settings and database connections.
package seltevo.billing.server.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

/**
 * Settings from Java system properties, each with a default.
 */
public class SetupData
{
    private static final Map<String, String> DEFAULTS = Map.of(
        "db.url", "jdbc:mariadb://localhost:3306/billing",
        "db.user", "root",
        "db.pswd", "",
        "http.port", "8080");

    /** The setting of that name, or its default (null when it has none). */
    public String get(String name)
    {
        return System.getProperty(name, DEFAULTS.get(name));
    }

    public Connection getDBConnection()
    {
        try
        {
            return DriverManager.getConnection(get("db.url"), get("db.user"), get("db.pswd"));
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void returnConToPool(Connection con)
    {
        try
        {
            con.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
}
