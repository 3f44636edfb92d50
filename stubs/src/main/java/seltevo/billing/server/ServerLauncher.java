// Stand-in for the billing host's server kernel: it prepares the kernel tables, serves the module's
// actions over HTTP and runs the host's commands on a module.
package seltevo.billing.server;

import seltevo.billing.server.task.Task;
import seltevo.billing.server.util.SetupData;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * No argument: serves /executer on http.port. Commands: install PACKAGE, uninstall MID,
 * task CLASS MID [dd.MM.yyyy HH], close MID CID dd.MM.yyyy, delete MID CID, serialize MID CID.
 */
public class ServerLauncher
{
    static final SetupData setup = new SetupData();

    public static void main(String[] args) throws Exception
    {
        prepare();
        if (args.length == 0)
        {
            serve(Integer.parseInt(setup.get("http.port")));
            System.out.println("Serving /executer on port " + setup.get("http.port"));
            return;
        }
        if ("task".equals(args[0]))
        {
            runTask(args[1], args[2], String.join(" ", Arrays.copyOfRange(args, 3, args.length)));
            return;
        }
        Connection con = setup.getDBConnection();
        try
        {
            int mid = args[0].equals("install") ? install(con, args[1]) : Integer.parseInt(args[1]);
            switch (args[0])
            {
            case "install": System.out.println(mid); break;
            case "uninstall": uninstall(con, mid); break;
            case "close":
                java.util.Date date = new SimpleDateFormat("dd.MM.yyyy").parse(args[3]);
                loadModule(con, mid).closeContract(Integer.parseInt(args[2]), mid, new java.sql.Date(date.getTime()));
                break;
            case "delete": loadModule(con, mid).deleteContract(Integer.parseInt(args[2]), mid); break;
            case "serialize": System.out.println(toXml(serialize(con, mid, Integer.parseInt(args[2])))); break;
            default: System.out.println("Unknown command: " + args[0]);
            }
        }
        finally
        {
            setup.returnConToPool(con);
        }
    }

    /** Creates the kernel tables that are missing. */
    public static void prepare() throws IOException, SQLException
    {
        String sql;
        try (InputStream in = ServerLauncher.class.getResourceAsStream("kernel.sql"))
        {
            sql = new String(in.readAllBytes(), UTF_8).replaceAll("--[^\n]*", "");
        }
        Connection con = setup.getDBConnection();
        try (Statement st = con.createStatement())
        {
            for (String query : sql.split(";"))
                if (!query.isBlank()) st.executeUpdate(query);
        }
        finally
        {
            setup.returnConToPool(con);
        }
    }

    /** Adds the module row of package_server pkg, creates the module's tables and returns its mid. */
    public static int install(Connection con, String pkg) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement("INSERT INTO module (title, package_server) VALUES (?, ?)",
            Statement.RETURN_GENERATED_KEYS);
        ps.setString(1, pkg.substring(pkg.lastIndexOf('.') + 1));
        ps.setString(2, pkg);
        ps.executeUpdate();
        ResultSet rs = ps.getGeneratedKeys();
        rs.next();
        int mid = rs.getInt(1);
        loadModule(con, mid).install(con, mid);
        return mid;
    }

    public static void uninstall(Connection con, int mid) throws SQLException
    {
        loadModule(con, mid).uninstall(con, mid);
        PreparedStatement ps = con.prepareStatement("DELETE FROM module WHERE id=?");
        ps.setInt(1, mid);
        ps.executeUpdate();
    }

    /** The module of that mid, initialised with con. */
    static ModuleBase loadModule(Connection con, int mid) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement("SELECT package_server FROM module WHERE id=?");
        ps.setInt(1, mid);
        ResultSet rs = ps.executeQuery();
        if (!rs.next()) throw new IllegalArgumentException("Module not found: mid=" + mid);
        try
        {
            ModuleBase module = (ModuleBase)Class.forName(rs.getString(1) + ".Module").getDeclaredConstructor().newInstance();
            module.init(con);
            return module;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Module class not found: " + e.getMessage(), e);
        }
    }

    /** Runs the task class once with params mid=MID, at the hour given as dd.MM.yyyy HH, or now. */
    public static void runTask(String className, String mid, String hour) throws Exception
    {
        Task task = (Task)Class.forName(className).getDeclaredConstructor().newInstance();
        task.initTask(setup, 0, "mid=" + mid);
        if (!hour.isEmpty())
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("dd.MM.yyyy HH").parse(hour));
            task.setExecutingTime(cal);
        }
        task.startTask();
    }

    public static Document serialize(Connection con, int mid, int cid) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element tables = doc.createElement("tables");
        doc.appendChild(tables);
        loadModule(con, mid).serializeContract(cid, mid, tables);
        return doc;
    }

    /**
     * Runs the action of the request: the first Action class of that name in the packages of the
     * module of mid (or, without mid, of the module it names), then in the kernel's. Replies
     * &lt;data status="ok"&gt;, or status="error" with the message.
     */
    public static Document execute(Map<String, String> params) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("data");
        root.setAttribute("status", "ok");
        doc.appendChild(root);
        Connection con = null;
        try
        {
            con = setup.getDBConnection();
            int mid = Integer.parseInt(params.getOrDefault("mid", "-1"));
            // A request without mid is served by the module that it names.
            PreparedStatement ps = con.prepareStatement("SELECT id FROM module WHERE id=? OR (?<0 AND title=?)");
            ps.setInt(1, mid);
            ps.setInt(2, mid);
            ps.setString(3, params.get("module"));
            ResultSet rs = ps.executeQuery();
            String[] packages = loadModule(con, rs.next() ? rs.getInt(1) : mid).getPackages();
            packages = Arrays.copyOf(packages, packages.length + 1);
            packages[packages.length - 1] = "seltevo.billing.server.";
            ActionBase action = null;
            for (int i = 0; i < packages.length && action == null; i++)
            {
                try
                {
                    action = (ActionBase)Class.forName(packages[i] + "Action" + params.get("action"))
                        .getDeclaredConstructor().newInstance();
                }
                catch (ClassNotFoundException e)
                {
                }
            }
            if (action == null) throw new IllegalArgumentException("Unknown action: " + params.get("action"));
            action.con = con;
            action.params = params;
            action.setup = setup;
            action.mid = mid;
            action.rootNode = root;
            action.doAction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            for (Node child; (child = root.getFirstChild()) != null; )
                root.removeChild(child);
            root.setAttribute("status", "error");
            root.setTextContent(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        finally
        {
            if (con != null) setup.returnConToPool(con);
        }
        return doc;
    }

    /** Serves execute at /executer: form parameters in UTF-8, from the query or a POST body. */
    public static HttpServer serve(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/executer", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            if (exchange.getRequestURI().getRawQuery() != null)
                form = exchange.getRequestURI().getRawQuery() + "&" + form;
            Map<String, String> params = new HashMap<>();
            for (String pair : form.split("&"))
                if (pair.indexOf('=') > 0)
                    params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), UTF_8),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
            byte[] reply;
            try
            {
                reply = toXml(execute(params)).getBytes(UTF_8);
            }
            catch (Exception e)
            {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String toXml(Document doc) throws Exception
    {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
