/*
 * Runs a periodic job that walks every helpdesk returned by MDHSettings and, for each, loads it
 * into MDHThreadLocal and calls four checks in turn: overdue and SLA escalation, OLA violation
 * marking, unpicked queue escalation, then the scheduled status changes in runOnHoldSchedule. The
 * caller's transaction is suspended before the loop and resumed in the outer finally, so this work
 * runs outside it. An exception in one helpdesk is logged and the loop moves on to the next, and
 * the thread-local is cleared after each helpdesk. Scheduled timer actions run once, after all
 * helpdesks are done.
 */
package com.adventnet.servicedesk.helpdesk.sla.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.helpdesk.sla.util.SLAEscalation;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.manageengine.mdh.MDHSettings;
import com.manageengine.mdh.MDHThreadLocal;
import com.manageengine.sdpod.v3api.APIRequest;
import com.manageengine.sdpod.v3api.EntityOperation;
import com.manageengine.sdpod.v3api.bean.EntityBeanObject;
import com.manageengine.sdpod.v3api.bean.WorkOrder;
import com.manageengine.sdpod.v3api.entity.Entity;
import com.manageengine.sdpod.v3api.message.MessageType;
import com.manageengine.sdpod.v3api.utils.workorder.WorkOrderAPIUtil;
import com.manageengine.sdpod.v3api.workflow.util.WorkFlowRuleUtil;
import com.manageengine.servicedesk.jobexecutors.TimerActionJobExecutor;
import com.manageengine.servicedesk.v3api.utils.APICodes;
import com.manageengine.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

import org.json.JSONObject;

public class SLAEscalationTask implements Task {

    private Logger logger = Logger.getLogger(SLAEscalationTask.class.getName());
    /**
     * Assigned once in the constructor from SLAEscalation.getInstance() and reused for every
     * helpdesk on every run.
     */
    private SLAEscalation slaEscalation = null;

    public SLAEscalationTask() {
        slaEscalation = SLAEscalation.getInstance();
        logger.log(Level.INFO, "SLAEscalationTask instantiated. ");
        logger.log(Level.FINE, "Thread name is : {0}", Thread.currentThread().getName());
    }

    /**
     * Execute task. Gets all the helpdeskID's and iterate. Set the helpdeskID in ThreadLocal and trigger the notification.(Overdue, SLA escalation)
     * @param  taskContext
     */
    @Override
    public void executeTask(TaskContext taskContext) {
        logger.log(Level.INFO, "SLAEscalationTask ---> executeTask() called ... ");
        Transaction txn = null;
        try {
            logger.log(Level.INFO, "To suspend the SLAEscalation transaction....");
            // suspend() returns the transaction bound to this thread. The finally block resumes it
            // only when it is non-null, so a thread with no transaction skips the resume.
            txn = ResourcesUtil.getInstance().getUserTransaction().suspend();

            Map helpdesks = MDHSettings.getInstance().getHelpdeskDetails();
            Long helpdeskID = null;

            // The map keys are cast to Long, and a null key is skipped without loading any
            // helpdesk.
            for (Iterator it = helpdesks.keySet().iterator(); it.hasNext();) {

                helpdeskID = (Long) it.next();

                if (helpdeskID != null) {
                    try {
                        // Every call below runs against the helpdesk loaded here, so this line
                        // must come first in each pass.
                        MDHThreadLocal.loadHelpdeskDetails(helpdeskID);

                        /** To trigger OVERDUE and SLA Escalation notification *****/
                        slaEscalation.checkOverDueAndEscalations();
                        /** To mark OLA violations *****/
                        slaEscalation.markOLAViolation();
                        /** To trigger UNPICKED QUEUE REQUEST ESCALATION notification *****/
                        slaEscalation.checkForUnpickedQueueRequest();
                        /**
                         * To trigger the scheduled STATUS change *****
                         */
                        runOnHoldSchedule();
                    } catch (Exception e) {
                        // The exception is caught inside the loop, so one failing helpdesk does
                        // not stop the remaining helpdesks from being processed.
                        logger.log(Level.SEVERE, "Exception while running SLAEscalationTask. ---> HELPDESKID : " + helpdeskID, e);
                        e.printStackTrace();
                    } finally {
                        // Clearing the context in finally keeps one helpdesk's details from
                        // leaking into the next pass or into later work on this pooled thread.
                        MDHThreadLocal.remove();
                    }
                }
            }

            //Runs the scheduled timer actions
            TimerActionJobExecutor.executeScheduledTimers();

        } catch (Exception txEx) {
            txEx.printStackTrace();
            logger.log(Level.SEVERE, " Exception while performing the slaEscalation operations", txEx);
        } finally {
            try {
                if (txn != null) {
                    logger.log(Level.INFO, "To resume SLAEscalation Transaction.....");
                    // This resumes the transaction saved before the loop. A failure here is only
                    // logged, so executeTask still returns normally.
                    ResourcesUtil.getInstance().getUserTransaction().resume(txn);
                }
            } catch (Exception resumeEx) {
                logger.log(Level.SEVERE, " Exception while trying to resume the transaction", resumeEx);
            }
        }
    }

    @Override
    public void stopTask() {
        logger.log(Level.INFO, "SLAEscalationTask ---> stopTask() called ... ");
    }

    /**
     * Reads the ONHOLDSCHEDULER rows joined with WorkOrder whose SCHEDULEDTIME matches the time
     * criteria against the current millis. For each row that has a target status, it moves the
     * request to CHANGESTATUSID through the request UPDATE API as the system user. This happens
     * only when the request passes checkTrash and its current status is pending. Every failure is
     * logged and swallowed, so the caller never sees an exception.
     */
    public void runOnHoldSchedule() {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());
        DataObject onHoldDataObject = null;
        logger.log(Level.FINE, "INSIDE ONHOLD SCHEDULER");
        try {
            String workorderId[] = {"WORKORDERID"};

            SelectQuery query = new SelectQueryImpl(Table.getTable("ONHOLDSCHEDULER"));
            query.addJoin(new Join("ONHOLDSCHEDULER", "WorkOrder", workorderId, workorderId, 1));
            query.addSelectColumn(Column.getColumn("ONHOLDSCHEDULER", "*"));
            query.addSelectColumn(Column.getColumn("WorkOrder", "WORKORDERID"));
            query.addSelectColumn(Column.getColumn("WorkOrder", "HELPDESKID"));
            // The cutoff is the moment this method starts, so a schedule row becomes a candidate
            // once its SCHEDULEDTIME is compared against now.
            query.setCriteria(new Criteria(Column.getColumn("ONHOLDSCHEDULER", "SCHEDULEDTIME"), date.getTimeInMillis(), 6));
            onHoldDataObject = DataAccessUtil.getInstance().get(query);
            logger.log(Level.FINE, "ONHOLD DATA OBJECT IS : " + onHoldDataObject.toString());
            if (onHoldDataObject != null) {
                Iterator iterator = onHoldDataObject.getRows("ONHOLDSCHEDULER");
                logger.log(Level.FINE, "ITERATION FOR SCHEDULER RETURNED" + iterator);

                // Each row has its own try, so a bad row, such as a non-numeric WORKORDERID, is
                // logged and the remaining rows are still processed.
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    try {
                        // A row without CHANGESTATUSID has no target status. It is skipped and
                        // logged as having no schedule.
                        if (row != null && row.get("CHANGESTATUSID") != null) {
                            String woId = row.get("WORKORDERID").toString().trim();
                            onHoldDataObject.getRow("WorkOrder", new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), Long.valueOf(woId), 0));
                            boolean isNotTrashed = WorkOrderUtil.getInstance().checkTrash(Long.valueOf(woId));
                            // The status change runs only for a request that is not in trash.
                            // Otherwise the row is logged and left untouched.
                            if (isNotTrashed) {
                                // This is the request's current status, read from WorkOrderStates.
                                // It decides below whether the scheduled change still applies.
                                Long statusID = (Long) DBUtilities.getInstance().getResultObject("WorkOrderStates", new Criteria(Column.getColumn("WorkOrderStates", "WORKORDERID"), new Long(woId), 0), "STATUSID");
                                try {
                                    // A request that is no longer in a pending status is left
                                    // alone here, and its schedule row is not removed.
                                    if (HdServiceDeskUtil.getInstance().getIsPending(statusID)) {
                                        String changeStatus = row.get("CHANGESTATUSID").toString().trim();
                                        // The bean carries only the new status and the on-hold
                                        // comment, so the update changes just those fields.
                                        WorkOrder woBean = (WorkOrder) EntityBeanObject.getNewBeanObject(Entity.getByName("request"));
                                        woBean.setStatusID(new Long(changeStatus));
                                        woBean.setStatusChangeComments((String) row.get("ONHOLDCOMMENTS"));
                                        // Marking the transient map with the ONHOLD_SCHEDULER
                                        // internal event lets workflow rules run by the update
                                        // tell this system change apart from a user edit.
                                        HashMap transMap = WorkFlowRuleUtil.setInternalEventInTransientObject(WorkOrderAPIUtil.INTERNAL_OPERATIONS.ONHOLD_SCHEDULER);
                                        APIRequest apiRequest = SDPAPIUtil.invokeAPICall("request", new Long(woId), EntityOperation.UPDATE, woBean, null, null, true, HdServiceDeskUtil.getInstance().getSystemUser(), true, transMap);
                                        // A successful update is only logged. This method does not
                                        // delete the schedule row on success.
                                        if (apiRequest.er.getFinalStatus() == MessageType.SUCCESS) {
                                            logger.log(Level.INFO, "STATUS CHANGED BY SYSTEM FOR WORKORDER {0} AS PER SCHEDULE", new Object[]{woId});
                                        } else {
                                            logger.log(Level.SEVERE, "Exception occurred in runOnHoldSchedule. Request : {0} ", new Object[]{woId});
                                            JSONObject errMsg = WorkOrderAPIUtil.getInstance().getMessageObjectForAPIFailure(apiRequest);
                                            // optString returns the value as text, and
                                            // Integer.parseInt then throws for a non-numeric code.
                                            // That exception is not a ServiceDeskException, so it
                                            // reaches the per-row catch.
                                            if (errMsg.has("status_code") && errMsg.optString("status_code") != null) {
                                                int errorCode = Integer.parseInt(errMsg.optString("status_code"));
                                                // For these two codes the change is treated as
                                                // refused for good. A system log entry is written
                                                // and the schedule is removed, so later runs stop
                                                // retrying it. Any other failure code leaves the row
                                                // in place for the next run.
                                                if (errorCode == 4510 || errorCode == APICodes.CodeEnum.LIFE_CYCLE_NEGATE.getCode()) {
                                                    logger.log(Level.INFO, "Operation : runOnHoldSchedule : {0} ", new Object[]{errMsg.optString("message")});
                                                    ServiceDeskUtil.getInstance().populateSystemLog("request", "SLA Escalation", errMsg.optString("message"), "Negate Action", 1, 2);
                                                    WorkOrderUtil.getInstance().removeOnHoldSchedule(new Long(woId));
                                                }
                                            }
                                        }
                                    }
                                } catch (ServiceDeskException e) {
                                    // A ServiceDeskException from the pending check or the API
                                    // call stops this row only, and the loop continues with the
                                    // next row.
                                    logger.log(Level.SEVERE, "Exception occurs in runOnHoldSchedule method");
                                    e.printStackTrace();
                                }

                            } else {
                                logger.log(Level.FINE, "STATUS CANNOT BE UPDATED AS THE REQUEST IS IN TRASH/DELETED -- REQUEST ID" + woId);
                            }
                        } else {
                            logger.log(Level.FINE, "NO ROW AVAILABLE IN SCHEDULE");
                        }
                    } catch (Exception exp) {
                        logger.log(Level.SEVERE, "EXCEPTION OCCURED IN ONHOLD SCHEDULER (OR) PROPER CONFIGURATION FOR THE STATUS IS NOT AVAILABLE", exp);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "EXCEPTION OCCURED IN ONHOLD SCHEDULER (OR) PROPER CONFIGURATION FOR THE STATUS IS NOT AVAILABLE", e);
        }
    }
}
