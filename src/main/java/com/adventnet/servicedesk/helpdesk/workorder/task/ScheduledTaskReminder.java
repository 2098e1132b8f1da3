/*
 * Sends an event-reminder e-mail for one task when the task engine fires its schedule. It maps the
 * firing schedule, or else its instance, to a task ID, then switches MDHThreadLocal to that task's
 * helpdesk and loads the task details. Mail goes to the task owner only when the task is not
 * closed, a reminder time is set, the notification type is enabled, an e-mail address is found and
 * the task is not trashed. The helpdesk that was active before the task started is restored in
 * finally, even on failure.
 */
package com.adventnet.servicedesk.helpdesk.workorder.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.helpdesk.util.NotificationUtil;
import com.adventnet.servicedesk.notification.util.NotificationFactory;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.manageengine.mdh.MDHThreadLocal;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduledTaskReminder implements Task {

    private static Logger logger = Logger.getLogger(ScheduledTaskReminder.class.getName());

    @Override
    public void executeTask(TaskContext taskcontext) {

        logger.log(Level.INFO, "Thread name is : {0}", Thread.currentThread().getName());
        Long helpdeskID = null;
        // The helpdesk already on this thread is saved so the finally block can put it back after
        // switching to the task's helpdesk.
        Long currentHelpdeskID = MDHThreadLocal.getHelpdesk();
        try {
            DataObject taskDO = taskcontext.getTaskInputDO();
            Long taskID = null;
            Long scheduleID = null;
            Long instanceID = null;
            // Without Task_Input there is no schedule or instance to resolve, so no reminder is
            // sent.
            if (!taskDO.containsTable("Task_Input")) {
                return;
            }
            scheduleID = (Long) taskDO.getFirstValue("Task_Input", "SCHEDULE_ID");
            instanceID = (Long) taskDO.getFirstValue("Task_Input", "INSTANCE_ID");

            taskID = getTaskId(scheduleID, instanceID);

            helpdeskID = gethelpdeskID(taskID);
            // This must happen before getTaskDetails and the notification lookups so that they
            // read the task's own helpdesk.
            MDHThreadLocal.setHelpdeskId(helpdeskID);
            logger.log(Level.INFO, "^^^^^^^^^^^^^^^taskId : {0}", taskID);
            DataObject daob = WorkOrderUtil.getInstance().getTaskDetails(taskID);
            Row taskRow = daob.getRow("TaskTable");
            String taskStatus = taskRow.get("TASKSTATUS").toString();
            Long remindBefore = taskRow.getLong("REMINDBEFORE");
            // The status check ignores case. A task with no REMINDBEFORE value gets no reminder.
            if (("Closed").equalsIgnoreCase(taskStatus) || (remindBefore == null)) {
                return;
            }
            String ownerId = taskRow.get("USERID").toString();
            NotificationUtil nUtil = NotificationUtil.getInstance();
            // The loop handles any number of notification types, but only the event-reminder type
            // is added.
            ArrayList notTypes = new ArrayList();
            notTypes.add("EventReminder_Notify");

            String mailId = null;
            for (int count = 0; count < notTypes.size(); count++) {

                String notType = (String) notTypes.get(count);
                boolean enabled = nUtil.isNotificationEnabled(notType);
                logger.log(Level.INFO, "@@@@@@@@@@@@is enabled.= {0}", enabled);
                // A notification type that the administrator has disabled sends no mail.
                if (!enabled) {
                    continue;
                }
                DataObject notDO = nUtil.getNotificationDetails(notType);
                Row notRow = notDO.getRow("NotificationContent");
                // A null address for the owner skips the mail for this type.
                mailId = NotificationFactory.getInstance().getNotifyToAddress(new Long(ownerId), "E-Mail");
                logger.log(Level.FINE, "Notify email id : {0}", mailId);
                if (mailId != null) {
                    String subject = (String) notRow.get("SUBJECT");
                    String content = (String) notRow.get("CONTENT");
                    logger.log(Level.FINE, "**********subject********** {0}", subject);
                    logger.log(Level.FINE, "**********content********** {0}", content);
                    // Placeholders in both the subject and the content are filled from the task
                    // details in daob.
                    subject = nUtil.getReplacedString(subject, daob, NotificationUtil.getReplaceListForEventReminder(), true);
                    logger.log(Level.FINE, "$$$$$subject$$$$$$ {0}", subject);
                    content = nUtil.getReplacedString(content, daob, NotificationUtil.getReplaceListForEventReminder(), true);

                    logger.log(Level.FINE, "$$$$$content$$$$$$ {0}", content);
                    // The trash check comes after the placeholders are filled, so a trashed task
                    // still goes through the lookups but no mail is sent.
                    if (!(taskRow.getBoolean("ISTRASHED"))) {
                        NotificationFactory.getInstance().sendMailNotification(mailId, subject, content, null);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing row, is only printed, and the saved helpdesk is
            // still restored.
            e.printStackTrace();
        }finally{
            MDHThreadLocal.setHelpdeskId(currentHelpdeskID);
        }
    }

    @Override
    public void stopTask() {

    }

    /**
     * First looks up TASKID in ReminderToScheduleMapping by SCHEDULE_ID. Only when that finds no
     * row does it fall back to TaskScheduleReminder by INSTANCE_ID. If neither table has a match,
     * reading TASKID throws, and executeTask ends through its catch without sending mail.
     */
    private Long getTaskId(Long scheduleId, Long instanceId) throws Exception {
        Long taskId = null;
        SelectQueryImpl taskTableQuery = new SelectQueryImpl(Table.getTable("ReminderToScheduleMapping"));
        taskTableQuery.addSelectColumn(Column.getColumn("ReminderToScheduleMapping", "TASKID"));
        taskTableQuery.addSelectColumn(Column.getColumn("ReminderToScheduleMapping", "SCHEDULE_ID"));
        Criteria cr1 = new Criteria(Column.getColumn("ReminderToScheduleMapping", "SCHEDULE_ID"), scheduleId, 0);
        taskTableQuery.setCriteria(cr1);
        DataObject daob = DataAccessUtil.getInstance().get(taskTableQuery);
        Row taskRow = daob.getRow("ReminderToScheduleMapping");
        if (taskRow == null) {
            taskTableQuery = new SelectQueryImpl(Table.getTable("TaskScheduleReminder"));
            taskTableQuery.addSelectColumn(Column.getColumn("TaskScheduleReminder", "TASKID"));
            taskTableQuery.addSelectColumn(Column.getColumn("TaskScheduleReminder", "INSTANCE_ID"));
            cr1 = new Criteria(Column.getColumn("TaskScheduleReminder", "INSTANCE_ID"), instanceId, 0);
            taskTableQuery.setCriteria(cr1);
            daob = DataAccessUtil.getInstance().get(taskTableQuery);
            taskRow = daob.getRow("TaskScheduleReminder");
        }
        taskId = (Long) taskRow.get("TASKID");
        return taskId;

    }

    /**
     * Reads HELPDESKID from the first TaskTable row for the task, and executeTask sets the
     * thread's helpdesk from it. If the task has no row, the read throws into executeTask's catch.
     */
    private Long gethelpdeskID(Long taskId) throws Exception {
        SelectQueryImpl taskTableQuery = new SelectQueryImpl(Table.getTable("TaskTable"));
        taskTableQuery.addSelectColumn(Column.getColumn("TaskTable", "TASKID"));
        taskTableQuery.addSelectColumn(Column.getColumn("TaskTable", "HELPDESKID"));
        Criteria cr1 = new Criteria(Column.getColumn("TaskTable", "TASKID"), taskId, 0);
        taskTableQuery.setCriteria(cr1);
        DataObject daob = DataAccessUtil.getInstance().get(taskTableQuery);
        Row taskRow = daob.getRow("TaskTable");
        Long helpdeskID = (Long) taskRow.get("HELPDESKID");
        return helpdeskID;
    }
}
