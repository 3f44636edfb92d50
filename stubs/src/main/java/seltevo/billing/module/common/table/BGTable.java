// Stand-in for the billing client shell: a read-only table of a reply's rows.
package seltevo.billing.module.common.table;

import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BGTable extends JTable
{
    private final DefaultTableModel model = new DefaultTableModel();

    public BGTable()
    {
        setModel(model);
    }

    /** Column titles from the bundle key, comma separated. */
    public void setHeader(String rb_name, String key)
    {
        model.setColumnIdentifiers(ResourceBundle.getBundle(rb_name).getString(key).split(","));
    }

    /** A row per data/row of tableNode, columns f0, f1, … */
    public void updateData(Node tableNode)
    {
        model.setRowCount(0);
        NodeList rows = tableNode == null ? null : ((Element)tableNode).getElementsByTagName("row");
        for (int i = 0; rows != null && i < rows.getLength(); i++)
        {
            Object[] values = new Object[model.getColumnCount()];
            for (int column = 0; column < values.length; column++)
                values[column] = ((Element)rows.item(i)).getAttribute("f" + column);
            model.addRow(values);
        }
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
