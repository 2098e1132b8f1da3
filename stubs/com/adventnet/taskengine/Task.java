// Stand-in for the outside task engine: a task that the scheduler runs.
package com.adventnet.taskengine;

public interface Task {
    void executeTask(TaskContext taskContext);

    void stopTask();
}
