/*
 * Does nothing when a session starts; when one ends, its id is dropped from every user's set in
 * AuthenticationUtil, so isUserLoggedin stops counting it.
 */
package com.manageengine.servicedesk.common;

import com.manageengine.servicedesk.utils.AuthenticationUtil;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Forgets a session's login when the session ends.
 */
public class AESessionListener implements HttpSessionListener {
    @Override
    public void sessionCreated(HttpSessionEvent se) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        AuthenticationUtil.removeSession(se.getSession().getId());
    }
}
