/*
 * Routes topic-management requests in the solutions area by their submitAction parameter, turning
 * each value into the name of a forward that is looked up on the mapping. List and cancel values
 * resolve straight to the topic list view. Add, delete, rename and parent-change values are passed
 * with a wrapped request to the TopicUtil singleton, and the string it returns becomes the forward
 * name. A request-method check runs before dispatch, and the solutions header tab is marked on
 * every call.
 */
package com.adventnet.servicedesk.kbase.action;

import com.adventnet.servicedesk.kbase.util.TopicUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.servicedesk.framework.util.SDRequestWrapper;
import com.manageengine.servicedesk.mvc.ActionForm;
import com.manageengine.servicedesk.mvc.ActionForward;
import com.manageengine.servicedesk.mvc.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TopicAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	SDRequestWrapper wrapperRequest = new SDRequestWrapper(request);
        String returnTo = null;
        request.setAttribute("TAB_SELECT","sdp.header.solutions");
        
        String submitaction = request.getParameter("submitAction");
        // Only addTopic, delete, rename and change must arrive by POST, and any other method sends
        // them to AuthError. The constant-first equalsIgnoreCase calls let a null submitAction
        // pass this check without an exception.
        if (("addTopic".equalsIgnoreCase(submitaction) ||
                "delete".equalsIgnoreCase(submitaction) ||
                "rename".equalsIgnoreCase(submitaction) ||
                "change".equalsIgnoreCase(submitaction) ) && !"post".equalsIgnoreCase(request.getMethod())) {
            return mapping.findForward("AuthError");
        }
        if(submitaction == null) {
            returnTo = "showTopicListView";
        } else if(ServiceDeskUtil.isSCPLicense() && submitaction.equalsIgnoreCase("manageTopicGroups")) {
            returnTo = submitaction;
        } else
            if(submitaction.equalsIgnoreCase("view")) {
                returnTo = "showTopicListView";
            } else if(submitaction.equalsIgnoreCase("addTopic")) {
                returnTo = TopicUtil.getInstance().addTopic(wrapperRequest);
            } else if(submitaction.equalsIgnoreCase("deleteTopic")) {
                returnTo = TopicUtil.getInstance().initiateDeleteTopic(wrapperRequest);
            } else if(submitaction.equalsIgnoreCase("delete")) {
                returnTo = TopicUtil.getInstance().deleteTopic(wrapperRequest);
            } else if(submitaction.equalsIgnoreCase("rename")) {
                returnTo = TopicUtil.getInstance().renameTopic(wrapperRequest);
            } else if(submitaction.equalsIgnoreCase("renameTopic")) {
                returnTo = TopicUtil.getInstance().initiateRenameTopic(wrapperRequest);
            } else if(submitaction.equalsIgnoreCase("changeParent")) {
                returnTo = TopicUtil.getInstance().initiateChangeParent(wrapperRequest);
            } else if(submitaction.equalsIgnoreCase("change")) {
                returnTo = TopicUtil.getInstance().changeTopicParent(wrapperRequest);
            } else if(submitaction.equalsIgnoreCase("cancel")) {
                returnTo = "showTopicListView";
            }
        // A submitAction that matches none of the branches leaves returnTo null, and that null is
        // what findForward receives.
        return (mapping.findForward(returnTo));
    }

}
