// Stand-in for the billing client shell: a check-box list of ListItems; a click toggles one.
package seltevo.billing.module.common;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BGControlPanel_08 extends JPanel
{
    private final JList<ListItem> list = new JList<>(new DefaultListModel<>());

    public BGControlPanel_08()
    {
        super(new BorderLayout());
        list.setCellRenderer((l, item, index, selected, focus) -> new JCheckBox(item.toString(), item.isSelected()));
        list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int index = list.locationToIndex(e.getPoint());
                if (index < 0) return;
                ListItem item = list.getModel().getElementAt(index);
                item.setSelected(!item.isSelected());
                list.repaint();
            }
        });
        add(new JScrollPane(list));
    }

    /** The items change through the list handed out, so it is repainted then. */
    public JList<ListItem> getList()
    {
        list.repaint();
        return list;
    }
}
