package com.manageengine.servicedesk.mvc;

import java.util.Properties;

/**
 * One action's entry of the mapping file; its forwards come before the global ones.
 */
public class ActionMapping {
    private final String path;
    private final Properties mappings;

    public ActionMapping(String path, Properties mappings) {
        this.path = path;
        this.mappings = mappings;
    }

    /**
     * The forward of that name, or null when neither the action nor the global forwards have it.
     */
    public ActionForward findForward(String name) {
        String forward = mappings.getProperty(path + ".forward." + name, mappings.getProperty("forward." + name));
        return forward == null ? null : new ActionForward(forward);
    }
}
