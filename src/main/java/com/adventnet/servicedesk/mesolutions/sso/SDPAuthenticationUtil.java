package com.adventnet.servicedesk.mesolutions.sso;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-in tickets of the sessions that signed in through the plug-in's integration login.
 */
public class SDPAuthenticationUtil {
    private static SDPAuthenticationUtil sdpAuthenticationUtil = null;
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    public static synchronized SDPAuthenticationUtil getInstance() {
        if (sdpAuthenticationUtil == null) {
            sdpAuthenticationUtil = new SDPAuthenticationUtil();
        }
        return sdpAuthenticationUtil;
    }

    public void addSession(String sessionId, String ticket) {
        tickets.put(sessionId, ticket);
    }

    /**
     * Forgets the session and returns its ticket, or null for a session without one.
     */
    public String removeSession(String sessionId) {
        return tickets.remove(sessionId);
    }
}
