// Stand-in for the billing client shell: a request to the server, its values all strings.
package seltevo.billing.module.common;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Request
{
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public void setModule(String module)
    {
        setAttribute("module", module);
    }

    public void setModuleID(String mid)
    {
        setAttribute("mid", mid);
    }

    public void setContractID(String cid)
    {
        setAttribute("cid", cid);
    }

    public void setAction(String action)
    {
        setAttribute("action", action);
    }

    /** A null value is left out. */
    public void setAttribute(String name, String value)
    {
        if (value != null) attributes.put(name, value);
    }

    /** The values as a form body in UTF-8. */
    String toForm()
    {
        StringBuilder form = new StringBuilder();
        attributes.forEach((name, value) -> form.append(form.length() == 0 ? "" : "&")
            .append(URLEncoder.encode(name, UTF_8)).append('=').append(URLEncoder.encode(value, UTF_8)));
        return form.toString();
    }
}
