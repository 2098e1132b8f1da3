/*
 * Handles solution requests in the knowledge base: it picks the sub-action from the submitaction
 * parameter, falls back to the home page when no solution is named, and otherwise runs the shared
 * SolutionUtil processing first. Its forward name is then either used as is or replaced by a
 * branch-specific path. View requests also record navigation details and may issue an image
 * cookie, while added solutions end in a redirect.
 */
package com.adventnet.servicedesk.kbase.action;

import com.adventnet.servicedesk.kbase.form.SolutionForm;
import com.adventnet.servicedesk.kbase.util.SolutionPermissionUtil;
import com.adventnet.servicedesk.kbase.util.SolutionUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.servicedesk.common.util.CommonUtil;
import com.manageengine.servicedesk.framework.util.SDRequestWrapper;
import com.manageengine.servicedesk.mvc.ActionForm;
import com.manageengine.servicedesk.mvc.ActionForward;
import com.manageengine.servicedesk.mvc.ActionMapping;
import com.manageengine.servicedesk.v3api.utils.InlineImageUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SolutionAction {

	private static Logger logger = Logger.getLogger(SolutionAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String submitaction = request.getParameter("submitaction");
		SDRequestWrapper requestWrapper = new SDRequestWrapper(request);
		String returnTo = "showHomePage";
		
		request.setAttribute("TAB_SELECT","sdp.header.solutions");
		request.setAttribute("tabName", null);
		// A link that carries only solID or solutionID, with no submitaction, is treated as a
		// request to view that solution.
		if ( submitaction == null && (request.getParameter("solID")!=null || request.getParameter("solutionID")!=null)) {
			submitaction = "viewsolution";
		}
		// Only reached when neither solutionID nor solID was supplied, since either one would
		// already have set viewsolution.
		if ( submitaction == null && request.getParameter("solutionID")==null) {
		return mapping.findForward(returnTo);
		}
		// Runs for every named sub-action before the branches below, so their request attributes
		// and form are in place when they read them.
		returnTo = SolutionUtil.getInstance().commonExecute(requestWrapper);		
		if (submitaction.equalsIgnoreCase("viewsolution")) {
			// solutionID wins over solID: with solutionID=12&solID=7 the ID is 12; a non-numeric
			// value throws NumberFormatException.
			Long solutionID = (request.getParameter("solutionID")!=null) ? new Long(request.getParameter("solutionID")) : new Long(request.getParameter("solID"));
			CommonUtil.getInstance().setNavigationDetailsInRequest(request, "solution", solutionID);
			// Only anonymous sessions get the cookie, and only for solutions they may be forwarded
			// to, so inline images load without a login.
			if(ServiceDeskUtil.getInstance().getUserId() == null && solutionID != null && SolutionPermissionUtil.getInstance().isUserPermittedForSolutionForward(solutionID)){
				InlineImageUtil.setCookieForNonLoginImageAccess(response,"Solution",solutionID);
			}
		} else if (submitaction.equalsIgnoreCase("addResolution")) {
			ActionForward af = mapping.findForward(returnTo);			 
			String path = af.getPath();
			// The forward path is extended with the forwardPath request attribute rather than used
			// alone.
			path = path + request.getAttribute("forwardPath");
			return new ActionForward(path);
		} else if (submitaction.equals("addSolution")) {
			SolutionForm solutionForm = (SolutionForm) request.getAttribute("SolutionForm");
			Long solutionId = solutionForm.getSolutionID();
			// For example, solution ID 42 gives
			// /AddSolution.do?submitaction=viewsolution&solutionID=42; the redirect makes the
			// browser load the new solution with a fresh request.
			String newPath = "/AddSolution.do?submitaction=viewsolution&solutionID=" + solutionId;
			ActionForward action = new ActionForward(newPath);
			action.setRedirect(Boolean.TRUE);
			return action;
		}
		return mapping.findForward(returnTo);
	}
}
