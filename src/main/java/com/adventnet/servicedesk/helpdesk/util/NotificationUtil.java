package com.adventnet.servicedesk.helpdesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification templates of the helpdesk loaded in MDHThreadLocal, and their placeholders.
 */
public class NotificationUtil {
    private static NotificationUtil notificationUtil = null;

    public static synchronized NotificationUtil getInstance() {
        if (notificationUtil == null) {
            notificationUtil = new NotificationUtil();
        }
        return notificationUtil;
    }

    public boolean isNotificationEnabled(String notificationType) throws Exception {
        Row row = getNotificationDetails(notificationType).getRow("NotificationContent");
        return row != null && Boolean.TRUE.equals(row.getBoolean("ISENABLED"));
    }

    /**
     * The NotificationContent row (SUBJECT, CONTENT) of the notification type.
     */
    public DataObject getNotificationDetails(String notificationType) throws Exception {
        return DataAccessUtil.getInstance().get("NotificationContent", new Criteria(Column.getColumn("NotificationContent", "NOTIFICATIONTYPE"), notificationType, 0));
    }

    /**
     * The placeholders of an event reminder, as Table.COLUMN; $COLUMN in a template stands for
     * the column's value.
     */
    public static ArrayList getReplaceListForEventReminder() {
        return new ArrayList(List.of("TaskTable.TASKID", "TaskTable.TITLE", "TaskTable.DESCRIPTION", "TaskTable.TASKSTATUS"));
    }

    /**
     * Fills each listed placeholder from the first row of its table in the data object. A value
     * that is missing leaves the placeholder as it is, or empties it when blankMissing is true.
     */
    public String getReplacedString(String text, DataObject data, ArrayList replaceList, boolean blankMissing) {
        if (text == null) {
            return null;
        }
        for (Object entry : replaceList) {
            String[] tableColumn = entry.toString().split("\\.");
            Row row = data.getRow(tableColumn[0]);
            Object value = row == null ? null : row.get(tableColumn[1]);
            if (value != null || blankMissing) {
                text = text.replace("$" + tableColumn[1], value == null ? "" : value.toString());
            }
        }
        return text;
    }
}
