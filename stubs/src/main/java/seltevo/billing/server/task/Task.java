// Stand-in for the billing host's scheduler task interface.
package seltevo.billing.server.task;

import seltevo.billing.server.util.SetupData;

import java.util.Calendar;

public interface Task
{
    boolean initTask(SetupData setup, int id, String params);

    void setExecutingTime(Calendar cal);

    void setTaskPriority(int priority);

    void startTask();

    /** 1 while the task runs. */
    int getTaskStatus();
}
