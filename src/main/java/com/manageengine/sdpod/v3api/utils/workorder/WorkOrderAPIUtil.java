/*
 * Created lazily as one shared instance; the enum names system-made operations, which
 * WorkFlowRuleUtil stores under INTERNAL_EVENT.
 */
package com.manageengine.sdpod.v3api.utils.workorder;

import com.manageengine.sdpod.v3api.APIRequest;

import org.json.JSONObject;

/**
 * Helpers of the request API for requests.
 */
public class WorkOrderAPIUtil {
    private static WorkOrderAPIUtil workOrderAPIUtil = null;

    public enum INTERNAL_OPERATIONS {
        ONHOLD_SCHEDULER
    }

    public static synchronized WorkOrderAPIUtil getInstance() {
        if (workOrderAPIUtil == null) {
            workOrderAPIUtil = new WorkOrderAPIUtil();
        }
        return workOrderAPIUtil;
    }

    /**
     * The failed call's status_code (as text) and message.
     */
    public JSONObject getMessageObjectForAPIFailure(APIRequest apiRequest) {
        // The code is sent as text, so a failure with 4001 gives "4001"; a null message leaves the
        // key out, since org.json's put drops null values.
        return new JSONObject().put("status_code", String.valueOf(apiRequest.er.getStatusCode())).put("message", apiRequest.er.getMessage());
    }
}
