// Stand-in for the outside sign-in service: /login?name=N signs user N in (no password is
// checked), with integrationMode=true&ticket=T it also registers the plug-in ticket, and
// /login?logout=true ends the session.
package com.adventnet.authentication;

import com.adventnet.servicedesk.mesolutions.sso.SDPAuthenticationUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.manageengine.servicedesk.utils.AuthenticationUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginServlet extends HttpServlet {
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if ("true".equals(request.getParameter("logout"))) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.invalidate();
            }
            response.getWriter().println("Signed out");
            return;
        }
        Long userId;
        try {
            userId = HdServiceDeskUtil.getInstance().getUserID(request.getParameter("name"));
        } catch (Exception e) {
            throw new ServletException(e);
        }
        if (userId == null) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Unknown user");
            return;
        }
        HttpSession session = request.getSession(true);
        session.setAttribute("userID", userId);
        AuthenticationUtil.addLogin(userId, session.getId());
        if ("true".equals(request.getParameter("integrationMode")) && request.getParameter("ticket") != null) {
            SDPAuthenticationUtil.getInstance().addSession(session.getId(), request.getParameter("ticket"));
        }
        response.getWriter().println("Signed in as user " + userId);
    }
}
