// Stand-in for the outside external cache: user-specific list views kept in memory.
package com.manageengine.externalcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExternalCacheUtil {
    public static final Map<String, Object> USER_VIEWS = new ConcurrentHashMap<>();

    private ExternalCacheUtil() {
    }

    public static void removeUserSpecificViewsFromExternalCache(String userId) {
        USER_VIEWS.remove(userId);
    }
}
