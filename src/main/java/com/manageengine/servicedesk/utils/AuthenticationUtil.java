/*
 * Maps each user id to a concurrent set of session ids; addLogin adds one at sign-in,
 * AESessionListener removes one when its session ends, and a user counts as signed in while any
 * remain.
 */
package com.manageengine.servicedesk.utils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions in which each user is signed in.
 */
public class AuthenticationUtil {
    private static final Map<Long, Set<String>> LOGINS = new ConcurrentHashMap<>();

    public static void addLogin(Long userId, String sessionId) {
        LOGINS.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet()).add(sessionId);
    }

    public static void removeSession(String sessionId) {
        // Scans every user, because a session id alone does not say whose it was; a set emptied
        // this way stays in the map and reads as not signed in.
        LOGINS.values().forEach(sessions -> sessions.remove(sessionId));
    }

    public static boolean isUserLoggedin(Long userId) {
        Set<String> sessions = LOGINS.get(userId);
        return sessions != null && !sessions.isEmpty();
    }
}
