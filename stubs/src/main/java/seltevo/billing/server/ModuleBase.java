// Stand-in for the billing host: the base of a module's server part.
package seltevo.billing.server;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ModuleBase
{
    protected Connection con;
    protected String query;

    public abstract String getWebXSLT();

    public abstract void install(Connection con, int mid) throws SQLException;

    public abstract void uninstall(Connection con, int mid) throws SQLException;

    public abstract void init(Connection con) throws SQLException;

    public abstract void closeContract(int cid, int mid, Date date) throws SQLException;

    public abstract void reportData(Node node, int cid, int sid, String d1, String d2) throws SQLException;

    /** The packages, each ending with a dot, whose Action classes serve the module. */
    public abstract String[] getPackages();

    public abstract void serializeContract(int cid, int mid, Element tables) throws SQLException;

    public abstract void deleteContract(int cid, int mid) throws SQLException;
}
