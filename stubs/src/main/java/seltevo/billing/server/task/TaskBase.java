// Stand-in for the billing host's scheduler task base.
package seltevo.billing.server.task;

import seltevo.billing.server.util.SetupData;

import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class TaskBase implements Task
{
    protected SetupData setup;
    protected Connection con;
    protected String params;
    private Calendar executingTime;
    private boolean ready;
    private int status;

    protected abstract boolean initTask();

    protected abstract void executeTask();

    public boolean initTask(SetupData setup, int id, String params)
    {
        this.setup = setup;
        this.con = setup.getDBConnection();
        this.params = params;
        return ready = initTask();
    }

    public void setExecutingTime(Calendar cal)
    {
        executingTime = (Calendar)cal.clone();
    }

    /** The time the task runs for: the one set, or now. */
    public Calendar getOperatingTime()
    {
        return executingTime == null ? new GregorianCalendar() : (Calendar)executingTime.clone();
    }

    public void setTaskPriority(int priority)
    {
    }

    /** Runs the task once, when initTask succeeded, then gives the connection back. */
    public void startTask()
    {
        status = 1;
        try
        {
            if (ready) executeTask();
        }
        finally
        {
            status = 0;
            setup.returnConToPool(con);
        }
    }

    public int getTaskStatus()
    {
        return status;
    }

    protected void addErrorString(String text)
    {
        System.out.println("ERROR " + text);
    }

    protected void addDebugString(String text)
    {
        System.out.println("DEBUG " + text);
    }

    protected void addInfoString(String text)
    {
        System.out.println("INFO  " + text);
    }
}
