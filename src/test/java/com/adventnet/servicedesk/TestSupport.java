package com.adventnet.servicedesk;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.manageengine.servicedesk.mvc.ActionServlet;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** A private in-memory database per test class, and calls through the real dispatcher. */
public final class TestSupport {
    /**
     * Created lazily by call and never replaced, so the mapping file is served to init only once
     * per JVM.
     */
    private static ActionServlet servlet;

    public static void useDatabase(String name) {
        // DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its last connection closes,
        // so rows inserted over one connection are still there on the next; each distinct name is
        // a separate database.
        System.setProperty("db.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
    }

    /**
     * Runs the statements in order on one Statement with no parameters; the first one that fails
     * throws, and the rest are not run.
     */
    public static void sql(String... statements) throws Exception {
        try (Connection con = DataAccessUtil.getInstance().getConnection(); Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    /** Runs the statement with its parameters (?1, ?2 ...); for a query, the first value. */
    public static Object value(String statement, Object... params) throws Exception {
        // Parameters are bound by position from 1, which also serves H2's indexed ?1, ?2 markers,
        // so one value can fill several markers, as in value("... (?1, ?1)", past).
        try (Connection con = DataAccessUtil.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(statement)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            // execute returns false for an update or insert, so those calls always give null,
            // whatever row count they produced.
            if (!ps.execute()) {
                return null;
            }
            try (ResultSet rs = ps.getResultSet()) {
                // Only the first column of the first row is read; a query with no rows gives null,
                // the same as a row whose value is null.
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /**
     * The mock stores attributes in a private map, so code under test can set and read them back;
     * each session gets a random id.
     */
    public static HttpSession session(Long userId) {
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = mock(HttpSession.class);
        when(session.getId()).thenReturn(UUID.randomUUID().toString());
        when(session.getAttribute(anyString())).thenAnswer(a -> attributes.get(a.getArgument(0)));
        doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(session).setAttribute(anyString(), any());
        // Goes through the stubbed setAttribute, so the map holds userID; for null the map holds a
        // null value, which getAttribute returns just as it would for a missing key.
        session.setAttribute("userID", userId);
        return session;
    }

    /** What a call through the dispatcher did. */
    public static class Call {
        /**
         * Request attributes set during the call; the request's getAttribute and setAttribute read
         * and write this map, so code under test sees its own attributes and the test can inspect
         * them afterwards.
         */
        public final Map<String, Object> attributes = new HashMap<>();
        public final List<Cookie> cookies = new ArrayList<>();
        /**
         * The path of the last getRequestDispatcher call; forward, redirect and error stay null
         * when the servlet never asked for them.
         */
        public String forward;
        public String redirect;
        public Integer error;
    }

    /** Serves the path (with its query string) through ActionServlet and the real mapping file. */
    public static Call call(HttpSession session, String method, String path, String... params) throws Exception {
        if (servlet == null) {
            ServletContext context = mock(ServletContext.class);
            // thenAnswer opens a new FileInputStream on each request, so each read gets a fresh
            // stream; the path is relative, so tests must run from the project root.
            when(context.getResourceAsStream("/WEB-INF/mvc-mapping.properties")).thenAnswer(a -> new FileInputStream("src/main/webapp/WEB-INF/mvc-mapping.properties"));
            ServletConfig config = mock(ServletConfig.class);
            when(config.getServletContext()).thenReturn(context);
            servlet = new ActionServlet();
            servlet.init(config);
        }
        Call call = new Call();
        HttpServletRequest request = mock(HttpServletRequest.class);
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringBuilder query = new StringBuilder();
        // params are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException when the
        // missing value is read.
        for (int i = 0; i < params.length; i += 2) {
            String name = params[i];
            String value = params[i + 1];
            when(request.getParameter(name)).thenReturn(value);
            // URLEncoder turns spaces into "+", which is rewritten to %20; for example "Replace
            // toner" becomes Replace%20toner in the query string.
            query.append(i > 0 ? "&" : "").append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        // No parameters gives a null query string, as the servlet API does for a request without
        // one.
        when(request.getQueryString()).thenReturn(query.length() == 0 ? null : query.toString());
        when(request.getServletPath()).thenReturn(path);
        when(request.getMethod()).thenReturn(method);
        when(request.getContextPath()).thenReturn("");
        when(request.getLocale()).thenReturn(Locale.ENGLISH);
        // getSession(false) gives the caller's session, or null to model a signed-out request.
        when(request.getSession(false)).thenReturn(session);
        // A signed-out call gets a new session with a null userID each time, so nothing it stores
        // carries over to the next call.
        HttpSession anonymous = session != null ? session : session(null);
        when(request.getSession()).thenReturn(anonymous);
        when(request.getSession(true)).thenReturn(anonymous);
        when(request.getAttribute(anyString())).thenAnswer(a -> call.attributes.get(a.getArgument(0)));
        doAnswer(a -> call.attributes.put(a.getArgument(0), a.getArgument(1))).when(request).setAttribute(anyString(), any());
        // The returned dispatcher is a mock whose forward does nothing, so no JSP is rendered;
        // only the requested path is kept.
        when(request.getRequestDispatcher(anyString())).thenAnswer(a -> {
            call.forward = a.getArgument(0);
            return mock(RequestDispatcher.class);
        });
        doAnswer(a -> call.redirect = a.getArgument(0)).when(response).sendRedirect(anyString());
        doAnswer(a -> call.error = a.getArgument(0)).when(response).sendError(anyInt());
        doAnswer(a -> call.cookies.add(a.getArgument(0))).when(response).addCookie(any());
        // The servlet receives the request in the method given by getMethod, so GET and POST
        // routes are both reachable.
        servlet.service(request, response);
        return call;
    }
}
