/*
 * Tests TopicDetails.do: searching solutions, remembering a picked topic per user or per session,
 * and invokeSearch's paging for JSON. Search hits are read from the SearchCriteria request
 * attribute, which hits turns into SQL and whose bound parameters the tests expect to be the
 * matched solution ids. The "search" database holds seven solutions, one unapproved, that mix case
 * and word order.
 */
package com.adventnet.servicedesk.kbase.action;

import static com.adventnet.servicedesk.TestSupport.call;
import static com.adventnet.servicedesk.TestSupport.session;
import static com.adventnet.servicedesk.TestSupport.sql;
import static com.adventnet.servicedesk.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.servicedesk.TestSupport;
import com.adventnet.servicedesk.TestSupport.Call;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TopicDetailsActionTest {
    private static final HttpSession TECHNICIAN = session(2L);

    @BeforeAll
    static void data() throws Exception {
        TestSupport.useDatabase("search");
        // Solution 4 is Unapproved, 6 and 7 mention printer only in lower case, and 1 and 5 hold
        // the phrase "printer toner" in a title or contents.
        sql("INSERT INTO Solution (SOLUTIONID, TITLE, CONTENTS, TOPICID, APPROVALSTATUS) VALUES (1, 'Printer toner', 'Replace the toner cartridge', 5, 'Approved'),"
            + " (2, 'Printer jam', 'Open the printer tray', 5, 'Approved'), (3, 'VPN', 'Restart the client', NULL, 'Approved'),"
            + " (4, 'Toner order', 'Order toner for the printer', NULL, 'Unapproved'), (5, 'Laser printer', 'Printer toner low', NULL, 'Approved'),"
            + " (6, 'Email', 'Check the printer queue', NULL, 'Approved'), (7, 'Cables', 'printer cable', NULL, 'Approved')");
    }

    /**
     * toSQL fills the given list with the criteria's parameters, and these are returned as the
     * hits.
     */
    private static List<Object> hits(Call call) {
        Criteria criteria = (Criteria) call.attributes.get("SearchCriteria");
        List<Object> params = new ArrayList<>();
        criteria.toSQL(params);
        return params;
    }

    @Test
    void searchFindsTheMatchingSolutionsAndPhrasesMatchWhole() throws Exception {
        Call call = call(TECHNICIAN, "GET", "/TopicDetails.do", "forwardedFrom", "toner");
        assertEquals("/jsp/Solutions.jsp", call.forward);
        assertEquals("toner", call.attributes.get("SearchText"));
        // A single word is lower-cased and wrapped in asterisks; the hits 1, 4 and 5 match it in
        // title or contents without regard to case, and the unapproved solution 4 is included.
        assertEquals("*toner*", call.attributes.get("searchString"));
        assertEquals(List.of(1L, 4L, 5L), hits(call).stream().sorted().toList());
        Call phrase = call(TECHNICIAN, "GET", "/TopicDetails.do", "forwardedFrom", "\"printer toner\" Cartridge");
        // The quoted phrase is kept whole and the other word becomes *cartridge*; solution 4 has
        // both words but not the phrase, so it drops out.
        assertEquals("\"printer toner\" *cartridge*", phrase.attributes.get("searchString"));
        assertEquals(List.of(1L, 5L), hits(phrase).stream().sorted().toList());
        assertEquals("Search Solution", value("SELECT ACTIONNAME FROM StoredAction ORDER BY ACTIONID DESC LIMIT 1"));
    }

    @Test
    void aSearchThatFailsOrIsSwitchedOffShowsTheTextAndNoResults() throws Exception {
        Call broken = call(TECHNICIAN, "GET", "/TopicDetails.do", "forwardedFrom", "printer \"toner");
        // An unmatched quote is treated as two separate words, and the search fails with a message
        // and sets no criteria.
        assertEquals("*printer* *toner*", broken.attributes.get("searchString"));
        assertEquals(List.of("The solutions could not be searched."), broken.attributes.get("failureMessages"));
        assertNull(broken.attributes.get("SearchCriteria"));
        // With the property false the text is still shown but no search runs; the finally block
        // clears the property for later tests.
        System.setProperty("search.lucene.enabled", "false");
        try {
            Call off = call(TECHNICIAN, "GET", "/TopicDetails.do", "forwardedFrom", "toner");
            assertEquals("toner", off.attributes.get("SearchText"));
            assertNull(off.attributes.get("SearchCriteria"));
        } finally {
            System.clearProperty("search.lucene.enabled");
        }
    }

    @Test
    void aPickedTopicIsRememberedPerUserOrPerSession() throws Exception {
        Call picked = call(TECHNICIAN, "GET", "/TopicDetails.do", "id", "5");
        assertEquals("/jsp/Solutions.jsp", picked.forward);
        assertEquals(5L, picked.attributes.get("TopicId"));
        // The picked topic is stored as the string "5" under the preference name PerferedTopicId
        // for user 2.
        assertEquals("5", value("SELECT PREFVALUE FROM UserPreference WHERE USERID = 2 AND PREFNAME = 'PerferedTopicId'"));
        // Picking topic 0 removes the user's stored preference.
        call(TECHNICIAN, "GET", "/TopicDetails.do", "id", "0");
        assertNull(value("SELECT PREFVALUE FROM UserPreference WHERE USERID = 2"));
        HttpSession anonymous = session(null);
        call(anonymous, "GET", "/TopicDetails.do", "id", "5");
        // A signed-out session has no user id, and the test expects the topic under "TopicId_null"
        // in the session instead of a preference row.
        assertEquals(5L, anonymous.getAttribute("TopicId_null"));
        // A non-numeric id forwards to AuthError, as does a call from user 3.
        assertEquals("/jsp/AuthError.jsp", call(TECHNICIAN, "GET", "/TopicDetails.do", "id", "abc").forward);
        assertEquals("/jsp/Solutions.jsp", call(TECHNICIAN, "GET", "/TopicDetails.do").forward);
        assertNull(call(TECHNICIAN, "GET", "/TopicDetails.do").attributes.get("SearchText"));
        assertEquals("/jsp/AuthError.jsp", call(session(3L), "GET", "/TopicDetails.do", "id", "5").forward);
    }

    @Test
    void jsonSearchPagesTheApprovedHits() throws Exception {
        // A bare mocked request that only asks for getasjson; its setAttribute call is captured
        // further down.
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameter("getasjson")).thenReturn("true");
        ViewContext viewCtx = new ViewContext();
        viewCtx.setStateParameter("_FI", "2");
        viewCtx.setStateParameter("_PL", "2");
        Call all = call(TECHNICIAN, "GET", "/TopicDetails.do", "forwardedFrom", "printer");
        List<Object> approved = new ArrayList<>(hits(all));
        // 4L is a long, so this calls remove(Object) and drops solution 4, the unapproved one, not
        // the element at index 4.
        approved.remove(4L);
        assertEquals(5, approved.size());
        org.mockito.ArgumentCaptor<Object> criteria = org.mockito.ArgumentCaptor.forClass(Object.class);
        // Called directly on the action's instance with the prepared ViewContext, bypassing the
        // servlet.
        TopicDetailsAction.getInstance().invokeSearch("printer", request, viewCtx);
        org.mockito.Mockito.verify(request).setAttribute(org.mockito.ArgumentMatchers.eq("SearchCriteria"), criteria.capture());
        List<Object> page = new ArrayList<>();
        ((Criteria) criteria.getValue()).toSQL(page);
        // With _FI and _PL both "2", the page is expected to be the second and third approved
        // hits, in order; _FI then becomes "1" and _SB is set to "SOLUTIONID".
        assertArrayEquals(approved.subList(1, 3).toArray(), page.toArray());
        assertEquals("1", viewCtx.getStateParameter("_FI"));
        assertEquals("SOLUTIONID", viewCtx.getStateParameter("_SB"));
    }
}
