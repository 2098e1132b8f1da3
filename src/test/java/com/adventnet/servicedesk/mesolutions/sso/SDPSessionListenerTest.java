/*
 * Exercises SDPSessionListener.sessionDestroyed against a sessions database. Each test logs
 * sessions in through AuthenticationUtil, and through SDPAuthenticationUtil when a ticket is
 * given. It ends them by firing the listener and then checks TechAvailability rows, SSO logouts
 * and plug-in server requests. SSO logouts are observed through a java.util.logging handler on the
 * ConfigurationInterface logger, which can also throw to act as a failing SSO server. The plug-in
 * server is a local JDK HttpServer that records each request. The handler and the three system
 * properties are cleared after every test.
 */
package com.adventnet.servicedesk.mesolutions.sso;

import static com.adventnet.servicedesk.TestSupport.session;
import static com.adventnet.servicedesk.TestSupport.sql;
import static com.adventnet.servicedesk.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.servicedesk.TestSupport;
import com.manageengine.servicedesk.utils.AuthenticationUtil;
import com.manageengine.zrmeinteg.config.ConfigurationInterface;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SDPSessionListenerTest {
    /**
     * Holds the first log parameter of each record published on ssoLogger, in order; the tests
     * read each entry as one SSO logout for that user id.
     */
    private final List<String> ssoLogouts = new CopyOnWriteArrayList<>();
    private final Logger ssoLogger = Logger.getLogger(ConfigurationInterface.class.getName());
    private Handler ssoHandler;

    @BeforeAll
    static void data() {
        TestSupport.useDatabase("sessions");
    }

    @AfterEach
    void reset() {
        // Tests that never call watchSso leave ssoHandler null, which removeHandler ignores.
        ssoLogger.removeHandler(ssoHandler);
        System.clearProperty("isSSOEnabled");
        System.clearProperty("dc.plugin.enabled");
        System.clearProperty("dc.server.url");
    }

    private static HttpSession login(Long userId, String ticket) {
        HttpSession session = session(userId);
        AuthenticationUtil.addLogin(userId, session.getId());
        if (ticket != null) {
            SDPAuthenticationUtil.getInstance().addSession(session.getId(), ticket);
        }
        return session;
    }

    private static void end(HttpSession session) {
        new SDPSessionListener().sessionDestroyed(new HttpSessionEvent(session));
    }

    private void watchSso(boolean fail) {
        System.setProperty("isSSOEnabled", "true");
        ssoHandler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Each record is expected to carry at least one parameter.
                ssoLogouts.add(String.valueOf(record.getParameters()[0]));
                if (fail) {
                    // The throw comes after recording, so the logout is still counted while the
                    // logging call fails back into the listener.
                    throw new IllegalStateException("SSO server down");
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        ssoLogger.addHandler(ssoHandler);
    }

    @Test
    void availabilityGoesWithTheTechniciansLastSessionAndSsoLogsOut() throws Exception {
        sql("INSERT INTO TechAvailability VALUES (2, 'Available'), (3, 'Available')");
        watchSso(false);
        HttpSession first = login(2L, null);
        HttpSession second = login(2L, null);
        // Technician 2 has two sessions, so ending the first keeps the status and only ending the
        // last removes the row.
        end(first);
        assertEquals("Available", value("SELECT STATUS FROM TechAvailability WHERE USERID = 2"));
        end(second);
        assertNull(value("SELECT STATUS FROM TechAvailability WHERE USERID = 2"));
        end(login(3L, null));
        // Technician 3 still reads Available after its only session ends, unlike technician 2.
        assertEquals("Available", value("SELECT STATUS FROM TechAvailability WHERE USERID = 3"));
        // One SSO logout is recorded per ended session, including the one that kept technician 2
        // available.
        assertEquals(List.of("2", "2", "3"), ssoLogouts);
    }

    @Test
    void aPortalTechnicianIsTreatedAsTechnician() throws Exception {
        // User 20 is a Requester with a PortalTechnician row, yet its availability is cleared like
        // a technician's.
        sql("INSERT INTO SDUser VALUES (20, 'portal', 'Requester', NULL)", "INSERT INTO PortalTechnician VALUES (20, 2)",
            "INSERT INTO TechAvailability VALUES (20, 'Available')");
        end(login(20L, null));
        assertNull(value("SELECT STATUS FROM TechAvailability WHERE USERID = 20"));
    }

    @Test
    void aPluginSessionTellsThePluginServerEvenWhenSsoFails() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 takes a free port; the URL set below reads the actual one from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("dc.plugin.enabled", "true");
            System.setProperty("dc.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
            watchSso(true);
            end(login(3L, null));
            end(login(3L, "T42"));
            // Only the session with a ticket reaches the plug-in server, as one GET carrying
            // ticket T42.
            assertEquals(List.of("GET /logout.do?action=dcpluginlogout&integrationMode=true&ticket=T42"), received);
            // Both sessions are still recorded as SSO logouts even though the handler throws each
            // time.
            assertEquals(2, ssoLogouts.size());
            // An id that was never added gives null.
            assertNull(SDPAuthenticationUtil.getInstance().removeSession("unknown"));
            System.setProperty("dc.plugin.enabled", "false");
            end(login(3L, "T43"));
            // With the plug-in disabled, the T43 session's end sends no further request.
            assertEquals(1, received.size());
            // All three of user 3's sessions have been ended, so no login remains.
            assertTrue(!AuthenticationUtil.isUserLoggedin(3L));
        } finally {
            server.stop(0);
        }
    }
}
