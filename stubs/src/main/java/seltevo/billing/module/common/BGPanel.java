// Stand-in for the billing client shell: the base of a module's panel, which talks to the server.
package seltevo.billing.module.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BGPanel extends JPanel
{
    protected JFrame parentFrame;
    /** The server's address. */
    protected String setup;
    protected String module;
    protected String mid;
    protected String cid;
    protected String id;

    public void init(JFrame frame, String setup, String module, String mid)
    {
        this.parentFrame = frame;
        this.setup = setup;
        this.module = module;
        this.mid = mid;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public void setContractId(String cid)
    {
        this.cid = cid;
    }

    public JFrame getParentFrame()
    {
        return parentFrame;
    }

    /** POSTs the request to the server and parses its XML reply; null when there is no answer. */
    public Document getDocument(Request request)
    {
        try
        {
            HttpURLConnection http = (HttpURLConnection)URI.create(setup).toURL().openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = http.getOutputStream())
            {
                out.write(request.toForm().getBytes(UTF_8));
            }
            try (InputStream in = http.getInputStream())
            {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
        }
        catch (Exception e)
        {
            System.out.println("No answer from " + setup + ": " + e);
            return null;
        }
    }

    public void openHelp(String name)
    {
        JOptionPane.showMessageDialog(this, "Справка: " + name, "Справка", JOptionPane.INFORMATION_MESSAGE);
    }
}
