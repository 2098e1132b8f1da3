package com.manageengine.servicedesk.mvc;

/**
 * Where an action's request goes next: forwarded to a path, or redirected to it.
 */
public class ActionForward {
    private String path;
    private Boolean redirect = Boolean.FALSE;

    public ActionForward(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Boolean getRedirect() {
        return redirect;
    }

    public void setRedirect(Boolean redirect) {
        this.redirect = redirect;
    }
}
