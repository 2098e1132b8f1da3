/*
 * init loads the mapping file once. For each request, service resolves the action class and keeps
 * one instance per class name, shared by all requests and threads. It makes a new form for every
 * request and sets it as the form attribute, then calls execute by reflection. During that call
 * the request is held in ServiceDeskUtil, so helpers can find the signed-in user.
 */
package com.manageengine.servicedesk.mvc;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves *.do: finds the action of the path in WEB-INF/mvc-mapping.properties (PATH.class,
 * PATH.form, PATH.forward.NAME; forward.NAME for every action), runs its execute method and
 * forwards or redirects to the path of the forward that it returns.
 */
public class ActionServlet extends HttpServlet {
    private final Properties mappings = new Properties();
    /**
     * Shared across threads; an action is created once and reused, so an action class cannot keep
     * per-request state in its fields.
     */
    private final Map<String, Object> actions = new ConcurrentHashMap<>();

    @Override
    public void init() throws ServletException {
        try (InputStream in = getServletContext().getResourceAsStream("/WEB-INF/mvc-mapping.properties")) {
            mappings.load(in);
        } catch (IOException e) {
            throw new ServletException("The mapping file cannot be read", e);
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getServletPath();
        // Strips the extension: /solution/view.do gives /solution/view, the prefix of that
        // action's keys; the servlet path must end in .do.
        path = path.substring(0, path.length() - ".do".length());
        String actionClass = mappings.getProperty(path + ".class");
        if (actionClass == null) {
            // An unknown path gets 404 before any thread state is set.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Set before the action runs and cleared in finally, so the thread never carries this
        // request into the next one it serves.
        ServiceDeskUtil.setCurrentRequest(request);
        ActionForward forward;
        try {
            // computeIfAbsent builds each instance at most once; newInstance wraps failures in
            // IllegalStateException, which is no ReflectiveOperationException, so it leaves this
            // try unwrapped.
            Object action = actions.computeIfAbsent(actionClass, ActionServlet::newInstance);
            // Without a form entry the plain ActionForm is used; a class that is not an ActionForm
            // fails the cast.
            ActionForm form = (ActionForm) newInstance(mappings.getProperty(path + ".form", ActionForm.class.getName()));
            request.setAttribute("form", form);
            // getMethod finds only public methods, so execute must be public and take exactly
            // these parameter types.
            forward = (ActionForward) action.getClass().getMethod("execute", ActionMapping.class, ActionForm.class, HttpServletRequest.class, HttpServletResponse.class)
                .invoke(action, new ActionMapping(path, mappings), form, request, response);
        } catch (InvocationTargetException e) {
            // Unwraps the exception, so the cause is what execute threw and not the reflection
            // wrapper.
            throw new ServletException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ServletException(e);
        } finally {
            ServiceDeskUtil.setCurrentRequest(null);
        }
        // A null forward, for example from a findForward name that neither the action nor the
        // global forwards define, becomes 404.
        if (forward == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else if (Boolean.TRUE.equals(forward.getRedirect())) {
            // Redirect paths are relative to the web application, so the context path goes in
            // front; forward paths are used as they are.
            response.sendRedirect(request.getContextPath() + forward.getPath());
        } else {
            request.getRequestDispatcher(forward.getPath()).forward(request, response);
        }
    }

    private static Object newInstance(String className) {
        try {
            // The class needs an accessible constructor with no arguments.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }
}
