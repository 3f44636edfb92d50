// Stand-in for the billing client shell: shared client helpers.
package seltevo.billing.module.common;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils
{
    /** Sunday first: the server's bit 0 is Calendar.SUNDAY. */
    public static final String[] weekDayFullName = {"Воскресенье", "Понедельник", "Вторник", "Среда",
        "Четверг", "Пятница", "Суббота"};
    public static final String[] monthNames = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
        "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
    /** Two decimals with a '.' separator, as the editors parse it back. */
    public static final DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /** True on status ok; else shows the server's error, or that it gave no answer. */
    public static boolean checkStatus(Component component, Document doc)
    {
        if (doc != null && "ok".equals(doc.getDocumentElement().getAttribute("status")))
            return true;
        JOptionPane.showMessageDialog(component,
            doc == null ? "Сервер не отвечает" : doc.getDocumentElement().getTextContent(),
            "Ошибка", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /** The first element of that name, or null. */
    public static Node getNode(Document doc, String name)
    {
        return doc.getElementsByTagName(name).item(0);
    }

    public static String getAttributeValue(Node node, String name, String def)
    {
        return node instanceof Element && ((Element)node).hasAttribute(name) ? ((Element)node).getAttribute(name) : def;
    }

    public static int parseIntString(String text, int def)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (RuntimeException e)
        {
            return def;
        }
    }

    /** Fills the list with a ListItem per item of node, with its id as a String; selects selectedId. */
    public static void buildList(JList list, Node node, String selectedId)
    {
        DefaultListModel<ListItem> model = new DefaultListModel<>();
        list.setModel(model);
        NodeList items = node == null ? null : ((Element)node).getElementsByTagName("item");
        for (int i = 0; items != null && i < items.getLength(); i++)
        {
            Element item = (Element)items.item(i);
            model.addElement(new ListItem(item.getAttribute("title")).setAttribute("id", item.getAttribute("id")));
            if (item.getAttribute("id").equals(selectedId)) list.setSelectedIndex(i);
        }
    }

    /** A ComboBoxItem per item of node, holding its id as a String; selectedId selected. */
    public static DefaultComboBoxModel<ComboBoxItem> buildComboBox(Node node, String selectedId)
    {
        DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<>();
        NodeList items = node == null ? null : ((Element)node).getElementsByTagName("item");
        for (int i = 0; items != null && i < items.getLength(); i++)
        {
            Element item = (Element)items.item(i);
            model.addElement(new ComboBoxItem(item.getAttribute("title"), item.getAttribute("id")));
            if (item.getAttribute("id").equals(selectedId)) model.setSelectedItem(model.getElementAt(i));
        }
        return model;
    }

    /** The selected row's f0, or null after showing message. */
    public static String getRowID(Component component, JTable table, String message)
    {
        if (table.getSelectedRow() < 0)
        {
            JOptionPane.showMessageDialog(component, message, "Сообщение", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return String.valueOf(table.getValueAt(table.getSelectedRow(), 0));
    }
}
