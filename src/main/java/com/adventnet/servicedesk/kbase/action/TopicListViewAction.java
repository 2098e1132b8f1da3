/*
 * Shows the topic list view. execute marks the solutions header tab on the request and always
 * returns the success forward. It does not read the form, the request parameters or the response,
 * so every call gives the same result.
 */
package com.adventnet.servicedesk.kbase.action;

import com.manageengine.servicedesk.mvc.ActionForm;
import com.manageengine.servicedesk.mvc.ActionForward;
import com.manageengine.servicedesk.mvc.ActionMapping;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TopicListViewAction {
	 private static Logger logger = Logger.getLogger(TopicListViewAction.class.getName());

	    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

	        request.setAttribute("TAB_SELECT","sdp.header.solutions");       
	 
	        return mapping.findForward("success");
	    }

}
