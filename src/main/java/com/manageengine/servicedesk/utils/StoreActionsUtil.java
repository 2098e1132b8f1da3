/*
 * Each call adds one StoredAction row, stamped with the current time in milliseconds and the user
 * that ServiceDeskUtil finds for this thread's request.
 */
package com.manageengine.servicedesk.utils;

import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the actions that users take (StoredAction table).
 */
public class StoreActionsUtil {
    private static StoreActionsUtil storeActionsUtil = null;

    public static synchronized StoreActionsUtil getInstance() {
        if (storeActionsUtil == null) {
            storeActionsUtil = new StoreActionsUtil();
        }
        return storeActionsUtil;
    }

    /**
     * userType is 1 for a technician and 2 for anyone else.
     */
    public void storeAction(String actionName, String details, int userType) throws Exception {
        // A HashMap, unlike Map.of, accepts nulls, so a call made outside a request can carry a
        // null USERID and null details.
        Map<String, Object> values = new HashMap<>();
        values.put("ACTIONNAME", actionName);
        values.put("DETAILS", details);
        values.put("USERTYPE", userType);
        values.put("USERID", ServiceDeskUtil.getInstance().getUserId());
        values.put("ACTIONTIME", System.currentTimeMillis());
        DataAccessUtil.getInstance().add("StoredAction", values);
    }
}
