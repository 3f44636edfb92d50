// Stand-in for the billing host's mail sender: there is no mail server here, so a message is
// printed on standard output.
package seltevo.billing.server.util;

public class MailMsg
{
    public MailMsg(SetupData setup)
    {
    }

    public void sendMessage(String to, String subject, String text)
    {
        System.out.println("Mail to: " + to + "\nSubject: " + subject + "\n" + text);
    }
}
