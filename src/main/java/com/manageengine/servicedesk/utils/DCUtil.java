package com.manageengine.servicedesk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State kept for the DC plug-in.
 */
public class DCUtil {
    /** Menu entries that the plug-in server offered, kept until its session ends. */
    public static final Map<String, String> DC_MENU_MAP = new ConcurrentHashMap<>();

    public static void resetDCMenuMap() {
        DC_MENU_MAP.clear();
    }
}
