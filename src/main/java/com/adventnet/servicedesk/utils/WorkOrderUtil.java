package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataObject;

/**
 * Lookups and changes on requests and their tasks.
 */
public class WorkOrderUtil {
    private static WorkOrderUtil workOrderUtil = null;

    public static synchronized WorkOrderUtil getInstance() {
        if (workOrderUtil == null) {
            workOrderUtil = new WorkOrderUtil();
        }
        return workOrderUtil;
    }

    /**
     * The task's TaskTable row, within the helpdesk loaded in MDHThreadLocal.
     */
    public DataObject getTaskDetails(Long taskId) throws Exception {
        return DataAccessUtil.getInstance().get("TaskTable", ServiceDeskUtil.criteria("TaskTable", "TASKID", taskId));
    }

    /**
     * True when the request exists and is not in trash.
     */
    public boolean checkTrash(Long workOrderId) throws Exception {
        Object trashed = DBUtilities.getInstance().getResultObject("WorkOrder", ServiceDeskUtil.criteria("WorkOrder", "WORKORDERID", workOrderId), "ISTRASHED");
        return Boolean.FALSE.equals(trashed);
    }

    public void removeOnHoldSchedule(Long workOrderId) throws Exception {
        DataAccessUtil.getInstance().delete("ONHOLDSCHEDULER", ServiceDeskUtil.criteria("ONHOLDSCHEDULER", "WORKORDERID", workOrderId));
    }
}
