/*
 * invokeAPICall returns its outcome and does not throw exceptions: each failure is recorded with
 * setFailure on the returned APIRequest. It checks the status id against StatusDefinition, then
 * updates the request's WorkOrderStates row. The on-hold schedule is deleted only when that update
 * changed a row. Module, operation, user and transient object are just logged.
 */
package com.manageengine.servicedesk.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.utils.DBUtilities;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.WorkOrderUtil;
import com.manageengine.sdpod.v3api.APIRequest;
import com.manageengine.sdpod.v3api.EntityOperation;
import com.manageengine.sdpod.v3api.bean.EntityBeanObject;
import com.manageengine.sdpod.v3api.bean.WorkOrder;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry of the request API: an update of a request sets its status, keeps the comment and ends the
 * request's on-hold schedule, so a scheduled change is made once.
 */
public class SDPAPIUtil {
    private static Logger logger = Logger.getLogger(SDPAPIUtil.class.getName());

    public static APIRequest invokeAPICall(String module, Long entityId, EntityOperation operation, EntityBeanObject bean, Object inputData,
            Object fields, Boolean isInternal, Long userId, Boolean skipPermission, HashMap transientObject) {
        APIRequest apiRequest = new APIRequest();
        try {
            // A bean of any other type fails this cast inside the try and is reported as
            // INTERNAL_ERROR.
            WorkOrder workOrder = (WorkOrder) bean;
            Criteria status = new Criteria(Column.getColumn("StatusDefinition", "STATUSID"), workOrder.getStatusID(), 0);
            // Checked first, so an unknown status leaves the request unchanged: status 99 with no
            // such row returns 4001 and "Status 99 does not exist".
            if (DBUtilities.getInstance().getResultObject("StatusDefinition", status, "STATUSID") == null) {
                apiRequest.er.setFailure(APICodes.CodeEnum.INVALID_VALUE.getCode(), "Status " + workOrder.getStatusID() + " does not exist");
                return apiRequest;
            }
            Map<String, Object> values = new HashMap<>();
            values.put("STATUSID", workOrder.getStatusID());
            values.put("STATUSCHANGECOMMENTS", workOrder.getStatusChangeComments());
            // An update count of zero is taken to mean there is no such request.
            if (DataAccessUtil.getInstance().update("WorkOrderStates", values, new Criteria(Column.getColumn("WorkOrderStates", "WORKORDERID"), entityId, 0)) == 0) {
                apiRequest.er.setFailure(APICodes.CodeEnum.INVALID_VALUE.getCode(), "Request " + entityId + " does not exist");
            } else {
                // Runs only after a successful update, so a failed change keeps the schedule.
                WorkOrderUtil.getInstance().removeOnHoldSchedule(entityId);
            }
            logger.log(Level.FINE, "{0} {1} {2} by user {3} ({4})", new Object[]{operation, module, entityId, userId, transientObject});
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Request API call failed", e);
            // String.valueOf turns a null exception message into "null".
            apiRequest.er.setFailure(APICodes.CodeEnum.INTERNAL_ERROR.getCode(), String.valueOf(e.getMessage()));
        }
        return apiRequest;
    }
}
