/*
 * Handles the topic tree pages. Each public method reads its ids or name from the request, changes
 * Topic rows through DataAccessUtil and returns the page to forward to. Rename, delete and change
 * of parent each take two steps: an initiate method loads the topic into request attributes for a
 * confirmation page, and the matching action method then writes the change. A blank name is
 * rejected with a page message rather than an exception, and the list page is shown as usual.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.manageengine.servicedesk.framework.util.SDRequestWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes to the topic tree (Topic table). The request parameters are topicID, topicName and
 * parentID (empty or 0 for the top level); each method returns the forward name.
 */
public class TopicUtil {
    private static TopicUtil topicUtil = null;

    public static synchronized TopicUtil getInstance() {
        if (topicUtil == null) {
            topicUtil = new TopicUtil();
        }
        return topicUtil;
    }

    /**
     * With a blank name no row is added; the list page still shows, carrying the failure message
     * set by getTopicName.
     */
    public String addTopic(SDRequestWrapper request) throws Exception {
        String name = getTopicName(request);
        if (name != null) {
            Map<String, Object> values = new HashMap<>();
            values.put("TOPICNAME", name);
            values.put("PARENTID", getParentId(request));
            DataAccessUtil.getInstance().add("Topic", values);
        }
        return "showTopicListView";
    }

    public String initiateDeleteTopic(SDRequestWrapper request) throws Exception {
        return setTopic(request, "delete", "deleteTopic");
    }

    /**
     * Deletes the topic; its subtopics move up to its parent.
     */
    public String deleteTopic(SDRequestWrapper request) throws Exception {
        // The topic is read first because its own PARENTID is needed to reparent its children.
        Row topic = getTopic(request);
        if (topic != null) {
            // Children are moved before the delete so that none is left pointing at a removed
            // TOPICID; for example, deleting topic 7 under topic 2 moves every child of 7 under 2,
            // and the children of a top-level topic get a null parent.
            update("PARENTID", topic.get("PARENTID"), new Criteria(Column.getColumn("Topic", "PARENTID"), topic.get("TOPICID"), 0));
            DataAccessUtil.getInstance().delete("Topic", idCriteria(request));
        }
        return "showTopicListView";
    }

    public String initiateRenameTopic(SDRequestWrapper request) throws Exception {
        return setTopic(request, "rename", "renameTopic");
    }

    public String renameTopic(SDRequestWrapper request) throws Exception {
        String name = getTopicName(request);
        // A blank name leaves the topic unchanged.
        if (name != null) {
            update("TOPICNAME", name, idCriteria(request));
        }
        return "showTopicListView";
    }

    public String initiateChangeParent(SDRequestWrapper request) throws Exception {
        return setTopic(request, "change", "changeParent");
    }

    public String changeTopicParent(SDRequestWrapper request) throws Exception {
        // getParentId maps an empty, missing or 0 parentID to null, which makes the topic top
        // level.
        update("PARENTID", getParentId(request), idCriteria(request));
        return "showTopicListView";
    }

    /**
     * The topic to confirm goes into the topic attribute and the next step into topicAction.
     */
    private String setTopic(SDRequestWrapper request, String nextAction, String forward) throws Exception {
        // For an unknown id both attributes are still set, topic to null, and the list page is
        // shown instead of the confirmation.
        Row topic = getTopic(request);
        request.setAttribute("topic", topic == null ? null : topic.getValues());
        request.setAttribute("topicAction", nextAction);
        return topic == null ? "showTopicListView" : forward;
    }

    /**
     * The trimmed name, or null with a failure message when it is empty.
     */
    private String getTopicName(SDRequestWrapper request) {
        String name = request.getParameter("topicName");
        if (name == null || name.trim().isEmpty()) {
            // The text comes from the resource bundle for this request and is appended to the
            // failureMessages attribute that the page shows.
            HdServiceDeskUtil.addFailureMessage(request, ResourcesUtil.getInstance().getResourceBundle(request).getString("sdp.solutions.topic.emptyname"), true);
            return null;
        }
        // Trimming means "  Network " is checked and stored as "Network".
        return name.trim();
    }

    private Long getParentId(SDRequestWrapper request) {
        String parentId = request.getParameter("parentID");
        // Null rather than 0 stores no parent; a non-numeric value throws NumberFormatException.
        return parentId == null || parentId.isEmpty() || "0".equals(parentId) ? null : Long.valueOf(parentId);
    }

    private Row getTopic(SDRequestWrapper request) throws Exception {
        return DataAccessUtil.getInstance().get("Topic", idCriteria(request)).getRow("Topic");
    }

    private Criteria idCriteria(SDRequestWrapper request) {
        // topicID must be numeric; a missing or non-numeric value throws NumberFormatException
        // from Long.valueOf.
        return new Criteria(Column.getColumn("Topic", "TOPICID"), Long.valueOf(request.getParameter("topicID")), 0);
    }

    private void update(String column, Object value, Criteria criteria) throws Exception {
        // singletonMap accepts a null value, which is needed to store a null PARENTID for
        // top-level topics; Map.of would throw NullPointerException.
        DataAccessUtil.getInstance().update("Topic", Collections.singletonMap(column, value), criteria);
    }
}
