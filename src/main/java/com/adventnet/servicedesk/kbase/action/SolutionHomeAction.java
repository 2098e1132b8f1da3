/*
 * Shows the solutions home page. It first refuses logged-in users who lack the ViewSolutions role,
 * and requesters for whom requester access to solutions is off. It then sets the form's view name
 * from an earlier viewName attribute or to AllSolutions. It builds the map of selectable views,
 * with more for technicians, records the list-view visit and forwards to success.
 */
package com.adventnet.servicedesk.kbase.action;

import com.adventnet.servicedesk.common.CompareImpl;
import com.adventnet.servicedesk.kbase.form.SolutionHomeForm;
import com.adventnet.servicedesk.kbase.util.SolutionUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.servicedesk.mvc.ActionForm;
import com.manageengine.servicedesk.mvc.ActionForward;
import com.manageengine.servicedesk.mvc.ActionMapping;
import com.manageengine.servicedesk.utils.StoreActionsUtil;

import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SolutionHomeAction
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {                 
		String utype=ServiceDeskUtil.getInstance().getUserType();
		// Both conditions require a non-null user ID, so a session without a user ID skips this
		// check entirely.
		if ((ServiceDeskUtil.getInstance().getUserId() != null && !ServiceDeskUtil.getInstance().isUserContainsRole("ViewSolutions")) || (ServiceDeskUtil.getInstance().getUserId() != null && ("Requester".equals(utype) && !SolutionUtil.getInstance().checkRequesterCanAccessSolution()))) {
			return mapping.findForward("AuthError");
		}
		
		SDResourceBundle bnd = new SDResourceBundle(request);
        try{
        	SolutionHomeForm f = (SolutionHomeForm)form;
        	// A viewName set earlier in the same request overrides the AllSolutions default.
        	if(request.getAttribute("viewName")!=null){
        		f.setViewName((String) request.getAttribute("viewName"));
        	}else{
        		f.setViewName("AllSolutions");
        	}
        	setCurrentViewAndViewList(request);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        request.setAttribute("tabName",bnd.getString("sdp.header.solutions"));
        return mapping.findForward("success");
    }
	 
	    private void setCurrentViewAndViewList(HttpServletRequest request) throws Exception
	    {
	    	SDResourceBundle bnd = new SDResourceBundle(request);
	    	request.setAttribute("viewName", request.getAttribute("viewName"));
	    	// Keys are view identifiers and values their localized labels; CompareImpl decides the
	    	// display order.
	    	TreeMap viewList = new TreeMap(new CompareImpl());
	    	viewList.put("AllSolutions", bnd.getString("sdp.solution.listview.allsolutions"));
			// 2 for requesters, 1 for technicians
			int userType=2;
	    	// Technicians see eleven views in total, while every other user type sees only
	    	// AllSolutions.
	    	if("Technician".equals(HdServiceDeskUtil.getInstance().getUserType()))
	    	{
	    		viewList.put("AllApprovedSolutions", bnd.getString("sdp.solution.listview.approvedsolutions"));
	    		viewList.put("Approval_PendingSolutions", bnd.getString("sdp.solution.listview.approvalpendingsolutions"));
	    		viewList.put("AllUnApprovedSolutions", bnd.getString("sdp.solution.listview.unapprovedsolutions"));
	    		viewList.put("RejectedSolutions", bnd.getString("sdp.solution.listview.rejectedsolutions"));
	    		viewList.put("DueForReviewNext30DaysSolutions", bnd.getString("sdp.solution.dueforreview.next.30days"));
	    		viewList.put("DueForReviewSolutions", bnd.getString("sdp.solution.due.review"));
	    		viewList.put("ReviewNotSetSolutions", bnd.getString("sdp.solution.without.reviewdate"));
	    		viewList.put("ExpiringNext15DaysSolutions", bnd.getString("sdp.solution.Expiry.next.15days"));
	    		viewList.put("ExpiryNotSetSolutions", bnd.getString("sdp.solution.without.expirydate"));
	    		viewList.put("ExpiredSolutions", bnd.getString("sdp.solution.expired.solutionlist"));
	  	        userType=1;
	    	}
	    	 // Records the visit with the user type code set above, 1 or 2.
	    	 StoreActionsUtil.getInstance().storeAction("Solution ListView", null, userType);
		    // The page reads this map to build its view selector.
		    request.setAttribute("defaultViews",viewList);
	    }
}
