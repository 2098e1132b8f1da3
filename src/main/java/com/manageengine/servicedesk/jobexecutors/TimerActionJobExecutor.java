/*
 * Reads the rows selected by a criterion on EXECUTETIME against the current time. Each row becomes
 * a request bean, which goes to SDPAPIUtil as an internal call by the system user with permission
 * checks skipped. The outcome is logged and the row is then deleted, whether the call succeeded or
 * failed.
 */
package com.manageengine.servicedesk.jobexecutors;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.manageengine.sdpod.v3api.APIRequest;
import com.manageengine.sdpod.v3api.EntityOperation;
import com.manageengine.sdpod.v3api.bean.EntityBeanObject;
import com.manageengine.sdpod.v3api.bean.WorkOrder;
import com.manageengine.sdpod.v3api.entity.Entity;
import com.manageengine.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Performs the timer actions that are due: each changes its request's status through the request
 * API and is then removed.
 */
public class TimerActionJobExecutor {
    private static Logger logger = Logger.getLogger(TimerActionJobExecutor.class.getName());

    public static void executeScheduledTimers() throws Exception {
        // The time is taken once, before the query, so rows that fall due while the loop runs wait
        // for the next call.
        Criteria due = new Criteria(Column.getColumn("TimerAction", "EXECUTETIME"), System.currentTimeMillis(), 6);
        for (Iterator it = DataAccessUtil.getInstance().get("TimerAction", due).getRows("TimerAction"); it.hasNext();) {
            Row row = (Row) it.next();
            // getNewBeanObject returns a WorkOrder for "request", so this cast holds.
            WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
            woBean.setStatusID(row.getLong("CHANGESTATUSID"));
            woBean.setStatusChangeComments((String) row.get("COMMENTS"));
            APIRequest apiRequest = SDPAPIUtil.invokeAPICall("request", row.getLong("WORKORDERID"), EntityOperation.UPDATE, woBean, null, null,
                Boolean.TRUE, HdServiceDeskUtil.getInstance().getSystemUser(), Boolean.TRUE, null);
            logger.log(Level.INFO, "Timer action {0} on request {1}: {2} {3}",
                new Object[]{row.get("TIMERID"), row.get("WORKORDERID"), apiRequest.er.getFinalStatus(), apiRequest.er.getMessage()});
            // Deleted even when the outcome is FAILED, so a failing action is not retried; an
            // exception thrown earlier in the loop body leaves the row in place and ends the run,
            // and the next run meets that row again.
            DataAccessUtil.getInstance().delete("TimerAction", new Criteria(Column.getColumn("TimerAction", "TIMERID"), row.get("TIMERID"), 0));
        }
    }
}
