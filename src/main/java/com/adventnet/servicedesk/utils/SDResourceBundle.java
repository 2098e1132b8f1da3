/*
 * Resolves the bundle once, at construction, through the shared ResourcesUtil, so every getString
 * call uses that request's locale.
 */
package com.adventnet.servicedesk.utils;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * The message texts in the request's locale.
 */
public class SDResourceBundle {
    private ResourceBundle bundle;

    public SDResourceBundle(HttpServletRequest request) {
        bundle = ResourcesUtil.getInstance().getResourceBundle(request);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
