/*
 * Adds the module's service list to the response root through the inherited buildServiceList,
 * passing null as the third argument, and does nothing when mid is missing.
 */
package seltevo.billing.server.pay;

import java.sql.SQLException;

public class ActionGetServiceList extends ActionBase
{
    public ActionGetServiceList() {}

    public void doAction() throws SQLException
    {
        int mid = getIntParameter( "mid", -1);
        if( mid < 0 ) return;
        
        buildServiceList( rootNode, mid, null);
    }
}
