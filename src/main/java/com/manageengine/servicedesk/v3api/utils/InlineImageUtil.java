package com.manageengine.servicedesk.v3api.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Lets the inline images of an entity load without login.
 */
public class InlineImageUtil {
    public static void setCookieForNonLoginImageAccess(HttpServletResponse response, String module, Long entityId) {
        Cookie cookie = new Cookie("nonLoginImageAccess", module + "_" + entityId);
        cookie.setPath("/");
        response.addCookie(cookie);
    }
}
