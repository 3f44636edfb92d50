// Stand-in for the billing client shell: a titled text area.
package seltevo.billing.module.common;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class BGControlPanel_TextArea extends JPanel
{
    private final JTextArea textArea = new JTextArea();

    public BGControlPanel_TextArea()
    {
        super(new BorderLayout());
        add(new JScrollPane(textArea));
    }

    public void setTitle(String title)
    {
        setBorder(new TitledBorder(title));
    }

    public JTextArea getJTextArea()
    {
        return textArea;
    }

    public void setText(String text)
    {
        textArea.setText(text);
    }

    public String getText()
    {
        return textArea.getText();
    }
}
