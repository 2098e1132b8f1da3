/*
 * Exercises Topic.do as technician 2: add, rename, change of parent and delete, each opened by a
 * GET that shows the form and applied by a POST. Results are read straight from the Topic table of
 * the "topics" database, by name, through topicValue. A further test checks that the changing
 * actions refuse GET and blank names, and that manageTopicGroups gives 404.
 */
package com.adventnet.servicedesk.kbase.action;

import static com.adventnet.servicedesk.TestSupport.call;
import static com.adventnet.servicedesk.TestSupport.session;
import static com.adventnet.servicedesk.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.servicedesk.TestSupport;
import com.adventnet.servicedesk.TestSupport.Call;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TopicActionTest {
    private static final HttpSession TECHNICIAN = session(2L);

    @BeforeAll
    static void data() {
        TestSupport.useDatabase("topics");
    }

    private static Call topic(String method, String... params) throws Exception {
        return call(TECHNICIAN, method, "/Topic.do", params);
    }

    /**
     * Gives the first matching row's column, or null when no topic has that name.
     */
    private static Object topicValue(String column, String name) throws Exception {
        return value("SELECT " + column + " FROM Topic WHERE TOPICNAME = ?", name);
    }

    @Test
    void topicsAreAddedRenamedMovedAndDeleted() throws Exception {
        assertEquals("/TopicListView.do", topic("POST", "submitAction", "addTopic", "topicName", "Hardware").forward);
        String hardware = String.valueOf(topicValue("TOPICID", "Hardware"));
        // The parentID parameter makes Printers a child of Hardware.
        topic("POST", "submitAction", "addTopic", "topicName", "Printers", "parentID", hardware);
        String printers = String.valueOf(topicValue("TOPICID", "Printers"));
        assertEquals(Long.valueOf(hardware), topicValue("PARENTID", "Printers"));

        // The GET shows the form with topicAction "rename" and the topic's row; the POST that
        // follows applies the new name.
        Call rename = topic("GET", "submitAction", "renameTopic", "topicID", printers);
        assertEquals("/jsp/TopicForm.jsp", rename.forward);
        assertEquals("rename", rename.attributes.get("topicAction"));
        assertEquals("Printers", ((Map) rename.attributes.get("topic")).get("TOPICNAME"));
        topic("POST", "submitAction", "rename", "topicID", printers, "topicName", "Printing");

        assertEquals("change", topic("GET", "submitAction", "changeParent", "topicID", printers).attributes.get("topicAction"));
        // parentID "0" clears the parent to null rather than storing 0.
        topic("POST", "submitAction", "change", "topicID", printers, "parentID", "0");
        assertNull(topicValue("PARENTID", "Printing"));
        topic("POST", "submitAction", "change", "topicID", printers, "parentID", hardware);

        assertEquals("delete", topic("GET", "submitAction", "deleteTopic", "topicID", hardware).attributes.get("topicAction"));
        // Deleting Hardware removes only that row, and its child Printing stays with a null
        // parent.
        topic("POST", "submitAction", "delete", "topicID", hardware);
        assertNull(topicValue("TOPICID", "Hardware"));
        assertNull(topicValue("PARENTID", "Printing"));
        assertEquals("/jsp/TopicList.jsp", call(TECHNICIAN, "GET", "/TopicListView.do").forward);
    }

    @Test
    void changesByGetAndEmptyNamesAreRefused() throws Exception {
        topic("POST", "submitAction", "addTopic", "topicName", "Network");
        String id = String.valueOf(topicValue("TOPICID", "Network"));
        for (String action : List.of("addTopic", "rename", "change", "delete")) {
            // Each changing action sent by GET forwards to AuthError; the extra topicName "X" and
            // parentID "0" would show in the count below if any of them had been applied.
            assertEquals("/jsp/AuthError.jsp", topic("GET", "submitAction", action, "topicID", id, "topicName", "X", "parentID", "0").forward);
        }
        // A name of only spaces counts as empty and is refused with a failure message, leaving the
        // name unchanged.
        Call empty = topic("POST", "submitAction", "rename", "topicID", id, "topicName", "  ");
        assertEquals(List.of("A topic needs a name."), empty.attributes.get("failureMessages"));
        topic("POST", "submitAction", "addTopic", "topicName", "");
        assertEquals(0L, value("SELECT COUNT(*) FROM Topic WHERE TRIM(TOPICNAME) = '' OR TOPICNAME = 'X' OR PARENTID = 0"));
        assertEquals(Long.valueOf(id), topicValue("TOPICID", "Network"));
    }

    @Test
    void manageTopicGroupsNeedsALicenceThatIsNeverGiven() throws Exception {
        Call call = topic("GET", "submitAction", "manageTopicGroups");
        assertNull(call.forward);
        // No forward is made, only a 404 error.
        assertEquals(404, call.error);
        assertEquals("/TopicListView.do", topic("GET").forward);
    }
}
