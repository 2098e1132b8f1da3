// Stand-in for the outside task engine's scheduler: runs one task once.
// Arguments: the Task class name, then optionally the SCHEDULE_ID and the INSTANCE_ID of the run.
package com.adventnet.taskengine;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public final class TaskRunner {
    private TaskRunner() {
    }

    public static void main(String[] args) throws Exception {
        Row input = new Row("Task_Input");
        input.set("SCHEDULE_ID", args.length > 1 ? Long.valueOf(args[1]) : null);
        input.set("INSTANCE_ID", args.length > 2 ? Long.valueOf(args[2]) : null);
        DataObject taskInput = new DataObject();
        taskInput.addRow(input);
        Task task = (Task) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        task.executeTask(new TaskContext(taskInput));
        task.stopTask();
    }
}
