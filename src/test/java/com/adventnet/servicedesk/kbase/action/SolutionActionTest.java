/*
 * Drives AddSolution.do and SolutionsHome.do through TestSupport.call as technician 2, requester
 * 3, an added user 9 and signed-out callers. Solutions are added with a POST, and the new id is
 * read from the redirect, then viewed by submitaction, solutionID or solID alone. Results are
 * checked through forwards, request attributes, cookies and direct queries on StoredAction and
 * WorkOrder in the "solutions" database.
 */
package com.adventnet.servicedesk.kbase.action;

import static com.adventnet.servicedesk.TestSupport.call;
import static com.adventnet.servicedesk.TestSupport.session;
import static com.adventnet.servicedesk.TestSupport.sql;
import static com.adventnet.servicedesk.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.servicedesk.TestSupport;
import com.adventnet.servicedesk.TestSupport.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SolutionActionTest {
    /**
     * One mocked session for user 2, shared by all tests, so attributes set in one test stay
     * visible in the next.
     */
    private static final HttpSession TECHNICIAN = session(2L);

    @BeforeAll
    static void data() throws Exception {
        TestSupport.useDatabase("solutions");
        sql("INSERT INTO WorkOrder (WORKORDERID, HELPDESKID, TITLE) VALUES (40, 1, 'Printer is out of toner')");
    }

    /**
     * Reads the new id from the redirect's end; for
     * "/AddSolution.do?submitaction=viewsolution&solutionID=12" it returns 12, and the assertion
     * message shows the real redirect if the prefix differs.
     */
    private static Long add(String title, String isPublic) throws Exception {
        Call added = call(TECHNICIAN, "POST", "/AddSolution.do", "submitaction", "addSolution", "title", title, "description", title + " text", "isPublic", isPublic);
        String prefix = "/AddSolution.do?submitaction=viewsolution&solutionID=";
        assertTrue(added.redirect.startsWith(prefix), added.redirect);
        return Long.valueOf(added.redirect.substring(prefix.length()));
    }

    @Test
    void addedSolutionsAreShownWithTheirNeighbours() throws Exception {
        // The first solution is public and the second is not, which decides who gets the image
        // cookie below.
        Long first = add("Replace toner", "true");
        Long second = add("Restart VPN", "false");
        Call view = call(TECHNICIAN, "GET", "/AddSolution.do", "submitaction", "viewsolution", "solutionID", String.valueOf(first));
        assertEquals("/jsp/ViewSolution.jsp", view.forward);
        assertEquals("Replace toner text", ((Map) view.attributes.get("solution")).get("CONTENTS"));
        assertEquals(second, view.attributes.get("nextID"));
        // solID alone, without submitaction, also shows a solution, with the earlier solution as
        // previousID.
        Call bySolId = call(TECHNICIAN, "GET", "/AddSolution.do", "solID", String.valueOf(second));
        assertEquals("Restart VPN", ((Map) bySolId.attributes.get("solution")).get("TITLE"));
        assertEquals(first, bySolId.attributes.get("previousID"));
        assertEquals("/jsp/ViewSolution.jsp", call(TECHNICIAN, "GET", "/AddSolution.do", "solutionID", String.valueOf(first)).forward);
        // A signed-in view sets no cookie.
        assertTrue(view.cookies.isEmpty());
        // without sign-in only the solution that may be shown without login gets the image cookie
        assertEquals("Solution_" + first, call(null, "GET", "/AddSolution.do", "solID", String.valueOf(first)).cookies.get(0).getValue());
        assertTrue(call(null, "GET", "/AddSolution.do", "solID", String.valueOf(second)).cookies.isEmpty());
    }

    @Test
    void aSolutionBecomesARequestsResolution() throws Exception {
        Long id = add("Toner", "false");
        // addResolution copies the solution's description, not its title, into the request's
        // RESOLUTION.
        Call call = call(TECHNICIAN, "POST", "/AddSolution.do", "submitaction", "addResolution", "woID", "40", "solutionID", String.valueOf(id));
        assertEquals("/jsp/Resolution.jsp?woID=40", call.forward);
        assertEquals("Toner text", value("SELECT RESOLUTION FROM WorkOrder WHERE WORKORDERID = 40"));
    }

    @Test
    void homeListsTheTechniciansViewsInOrderAndStoresTheAction() throws Exception {
        // Without submitaction the call forwards to SolutionsHome.do.
        assertEquals("/SolutionsHome.do", call(TECHNICIAN, "GET", "/AddSolution.do").forward);
        // Counted first because other tests may already have stored actions; the home page must
        // add exactly one row.
        Object before = value("SELECT COUNT(*) FROM StoredAction");
        Call home = call(TECHNICIAN, "GET", "/SolutionsHome.do");
        assertEquals("/jsp/SolutionsHome.jsp", home.forward);
        assertEquals("Solutions", home.attributes.get("tabName"));
        Map views = (Map) home.attributes.get("defaultViews");
        // The view keys are expected in sorted order, with display labels as values.
        assertEquals(List.of("AllApprovedSolutions", "AllSolutions", "AllUnApprovedSolutions", "Approval_PendingSolutions", "DueForReviewNext30DaysSolutions",
            "DueForReviewSolutions", "ExpiredSolutions", "ExpiringNext15DaysSolutions", "ExpiryNotSetSolutions", "RejectedSolutions", "ReviewNotSetSolutions"),
            new ArrayList<>(views.keySet()));
        assertEquals("Without Review Date", views.get("ReviewNotSetSolutions"));
        assertEquals((Long) before + 1, value("SELECT COUNT(*) FROM StoredAction"));
        // The technician's visit stores USERTYPE 1, and the requester's visit below stores 2.
        assertEquals(1, value("SELECT USERTYPE FROM StoredAction ORDER BY ACTIONID DESC LIMIT 1"));
    }

    @Test
    void requestersNeedTheSettingAndEveryoneTheRole() throws Exception {
        HttpSession requester = session(3L);
        assertEquals("/jsp/AuthError.jsp", call(requester, "GET", "/SolutionsHome.do").forward);
        // The property lets requesters in, and the finally block clears it so other tests see the
        // default refusal.
        System.setProperty("solutions.requester.access", "true");
        try {
            Call home = call(requester, "GET", "/SolutionsHome.do");
            assertEquals(List.of("AllSolutions"), new ArrayList<>(((Map) home.attributes.get("defaultViews")).keySet()));
            assertEquals(2, value("SELECT USERTYPE FROM StoredAction ORDER BY ACTIONID DESC LIMIT 1"));
            // User 9 is a Technician with no value in the last column, and is refused as well.
            sql("INSERT INTO SDUser VALUES (9, 'norole', 'Technician', NULL)");
            assertEquals("/jsp/AuthError.jsp", call(session(9L), "GET", "/SolutionsHome.do").forward);
        } finally {
            System.clearProperty("solutions.requester.access");
        }
        // A signed-out caller reaches the home page.
        assertEquals("/jsp/SolutionsHome.jsp", call(null, "GET", "/SolutionsHome.do").forward);
    }
}
