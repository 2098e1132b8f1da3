package com.manageengine.sdpod.v3api.workflow.util;

import com.manageengine.sdpod.v3api.utils.workorder.WorkOrderAPIUtil;

import java.util.HashMap;

/**
 * Marks API calls that the system makes, so that workflow rules can tell them from user edits.
 */
public class WorkFlowRuleUtil {
    public static HashMap setInternalEventInTransientObject(WorkOrderAPIUtil.INTERNAL_OPERATIONS operation) {
        HashMap transientObject = new HashMap();
        transientObject.put("INTERNAL_EVENT", operation);
        return transientObject;
    }
}
