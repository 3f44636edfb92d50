// Stand-in for the billing client shell: a text field for a sum.
package seltevo.billing.module.common;

import javax.swing.JTextField;

public class FloatTextField extends JTextField
{
}
