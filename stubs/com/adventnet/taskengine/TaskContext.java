// Stand-in for the outside task engine: what a run of a task is given.
package com.adventnet.taskengine;

import com.adventnet.persistence.DataObject;

public class TaskContext {
    private final DataObject taskInput;

    public TaskContext(DataObject taskInput) {
        this.taskInput = taskInput;
    }

    public DataObject getTaskInputDO() {
        return taskInput;
    }
}
