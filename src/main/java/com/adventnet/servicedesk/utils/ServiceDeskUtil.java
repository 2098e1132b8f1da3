/*
 * Keeps the request being served in a thread-local, which ActionServlet sets before an action runs
 * and clears afterwards. getUserId reads the signed-in user from that request's session. The type,
 * role, site and preference methods query tables through DBUtilities and DataAccessUtil, using
 * criteria made by the package-level criteria helper, which WorkOrderUtil also uses.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The signed-in user of the request being served (the userID attribute of its session), licence
 * answers, names and logs.
 */
public class ServiceDeskUtil {
    private static ServiceDeskUtil serviceDeskUtil = null;
    /**
     * Holds a value per thread: outside a dispatched request, or once the dispatcher has cleared
     * it, it holds null and getUserId returns null.
     */
    private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();

    protected ServiceDeskUtil() {
    }

    public static synchronized ServiceDeskUtil getInstance() {
        if (serviceDeskUtil == null) {
            serviceDeskUtil = new ServiceDeskUtil();
        }
        return serviceDeskUtil;
    }

    /**
     * Set by the dispatcher for the request this thread serves, and cleared with null.
     */
    public static void setCurrentRequest(HttpServletRequest request) {
        CURRENT_REQUEST.set(request);
    }

    // No such edition is licensed here, and nothing turns one on.
    public static boolean isSCPLicense() {
        return false;
    }

    public static boolean isMSPLicense() {
        return false;
    }

    public Long getUserId() {
        HttpServletRequest request = CURRENT_REQUEST.get();
        // getSession(false) creates no session, so a request without one yields null rather than a
        // new, empty session.
        HttpSession session = request == null ? null : request.getSession(false);
        // The attribute must hold a Long; any other type fails this cast with ClassCastException.
        return session == null ? null : (Long) session.getAttribute("userID");
    }

    public String getUserType() throws Exception {
        return getUserType(getUserId());
    }

    public String getUserType(Long userId) throws Exception {
        // A null user id returns null at once, without a query.
        return userId == null ? null : (String) DBUtilities.getInstance().getResultObject("SDUser", criteria("SDUser", "USERID", userId), "USERTYPE");
    }

    public boolean isUserContainsRole(String roleName) throws Exception {
        // Both criteria must match one row, the current user's id and the role name, before
        // ROLENAME comes back non-null.
        Criteria role = criteria("UserRole", "USERID", getUserId()).and(criteria("UserRole", "ROLENAME", roleName));
        return DBUtilities.getInstance().getResultObject("UserRole", role, "ROLENAME") != null;
    }

    public String getSiteName(Long siteId) throws Exception {
        return (String) DBUtilities.getInstance().getResultObject("SiteDefinition", criteria("SiteDefinition", "SITEID", siteId), "SITENAME");
    }

    /**
     * Stores the signed-in user's preference; a null value removes it.
     */
    public void setUserPreference(HttpServletRequest request, String name, String value) throws Exception {
        Long userId = getUserId();
        // The old row is deleted first so that a name keeps a single value; with a null value this
        // delete alone removes the preference.
        DataAccessUtil.getInstance().delete("UserPreference", criteria("UserPreference", "USERID", userId).and(criteria("UserPreference", "PREFNAME", name)));
        if (value != null) {
            DataAccessUtil.getInstance().add("UserPreference", Map.of("USERID", userId, "PREFNAME", name, "PREFVALUE", value));
        }
    }

    public void populateSystemLog(String module, String category, String message, String action, int logLevel, int logType) throws Exception {
        // Map.of throws NullPointerException for any null argument, so module, category, message
        // and action must all be non-null; LOGTIME is epoch milliseconds.
        DataAccessUtil.getInstance().add("SystemLog", Map.of("MODULE", module, "CATEGORY", category, "MESSAGE", message, "ACTION", action,
            "LOGLEVEL", logLevel, "LOGTYPE", logType, "LOGTIME", System.currentTimeMillis()));
    }

    static Criteria criteria(String table, String column, Object value) {
        // Makes one criterion on table.column against value, passing the comparison code 0 on to
        // Criteria unchanged.
        return new Criteria(Column.getColumn(table, column), value, 0);
    }
}
