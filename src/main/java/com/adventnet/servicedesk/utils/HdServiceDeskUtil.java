package com.adventnet.servicedesk.utils;

import com.adventnet.servicedesk.ServiceDeskException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The helpdesk-side utilities: the user calls of ServiceDeskUtil, plus users by name, request
 * statuses and messages for the page.
 */
public class HdServiceDeskUtil extends ServiceDeskUtil {
    private static HdServiceDeskUtil hdServiceDeskUtil = null;

    public static synchronized HdServiceDeskUtil getInstance() {
        if (hdServiceDeskUtil == null) {
            hdServiceDeskUtil = new HdServiceDeskUtil();
        }
        return hdServiceDeskUtil;
    }

    /**
     * The id of the user with this name, or null.
     */
    public Long getUserID(String userName) throws Exception {
        return (Long) DBUtilities.getInstance().getResultObject("SDUser", criteria("SDUser", "NAME", userName), "USERID");
    }

    public Long getSystemUser() throws Exception {
        return (Long) DBUtilities.getInstance().getResultObject("SDUser", criteria("SDUser", "USERTYPE", "System"), "USERID");
    }

    /**
     * Whether the status keeps a request pending; false for an unknown status.
     */
    public boolean getIsPending(Long statusId) throws ServiceDeskException {
        try {
            return Boolean.TRUE.equals(DBUtilities.getInstance().getResultObject("StatusDefinition", criteria("StatusDefinition", "STATUSID", statusId), "ISPENDING"));
        } catch (Exception e) {
            throw new ServiceDeskException("Status " + statusId + " cannot be read", e);
        }
    }

    /**
     * Adds a message for the page in the failureMessages request attribute.
     */
    public static void addFailureMessage(HttpServletRequest request, String message, boolean isFailure) {
        List<String> messages = (List<String>) request.getAttribute("failureMessages");
        if (messages == null) {
            messages = new ArrayList<>();
            request.setAttribute("failureMessages", messages);
        }
        messages.add(message);
    }
}
