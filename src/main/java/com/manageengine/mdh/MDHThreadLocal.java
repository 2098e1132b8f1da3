package com.manageengine.mdh;

/**
 * The helpdesk that this thread works for; database reads see only its rows.
 */
public class MDHThreadLocal {
    private static final ThreadLocal<Long> HELPDESK = new ThreadLocal<>();

    public static Long getHelpdesk() {
        return HELPDESK.get();
    }

    public static void setHelpdeskId(Long helpdeskId) {
        HELPDESK.set(helpdeskId);
    }

    public static void loadHelpdeskDetails(Long helpdeskId) {
        HELPDESK.set(helpdeskId);
    }

    public static void remove() {
        HELPDESK.remove();
    }
}
