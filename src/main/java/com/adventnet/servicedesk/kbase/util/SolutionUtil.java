/*
 * Serves the solution pages. commonExecute chooses a branch from the submitaction parameter, reads
 * or writes Solution and WorkOrder rows through DataAccessUtil, puts results into request
 * attributes and returns a forward name for the page flow. getApprovedSolutions filters a list of
 * ids by the approval status stored for them, and checkRequesterCanAccessSolution reads a settings
 * flag. The private getSolution lookup is shared by the view and resolution branches, so both see
 * only rows the helpdesk filter in DataAccessUtil lets through.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.kbase.form.SolutionForm;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.manageengine.servicedesk.framework.util.SDRequestWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The solution actions and lookups.
 */
public class SolutionUtil {
    private static Logger logger = Logger.getLogger(SolutionUtil.class.getName());
    private static SolutionUtil solutionUtil = null;

    public static synchronized SolutionUtil getInstance() {
        if (solutionUtil == null) {
            solutionUtil = new SolutionUtil();
        }
        return solutionUtil;
    }

    /**
     * Does what submitaction asks (a solID or solutionID alone views that solution) and returns the
     * forward name: viewsolution sets the solution attribute; addSolution stores the title,
     * description, topicID and isPublic parameters and sets the SolutionForm attribute;
     * addResolution puts solutionID's text into the resolution of request woID and sets the
     * resolution and forwardPath attributes. Anything else goes to the home page.
     */
    public String commonExecute(SDRequestWrapper request) throws Exception {
        String submitaction = request.getParameter("submitaction");
        // The viewsolution and addResolution checks ignore case, while addSolution must match
        // exactly.
        if (submitaction == null || submitaction.equalsIgnoreCase("viewsolution")) {
            // solutionID wins when both ids are sent; if neither is present, Long.valueOf(null)
            // throws NumberFormatException before any lookup.
            String id = request.getParameter("solutionID") != null ? request.getParameter("solutionID") : request.getParameter("solID");
            Row solution = getSolution(Long.valueOf(id));
            // The row's values rather than the Row go into the attribute; for an unknown id the
            // attribute is set to null and the home page is shown instead.
            request.setAttribute("solution", solution == null ? null : solution.getValues());
            return solution == null ? "showHomePage" : "viewSolution";
        } else if (submitaction.equals("addSolution")) {
            Map<String, Object> values = new HashMap<>();
            values.put("TITLE", request.getParameter("title"));
            values.put("CONTENTS", request.getParameter("description"));
            // A missing topicID is stored as null; a non-numeric one throws NumberFormatException
            // before anything is written.
            values.put("TOPICID", request.getParameter("topicID") == null ? null : Long.valueOf(request.getParameter("topicID")));
            // parseBoolean yields false for anything but "true" in any case, so a missing isPublic
            // stores a solution that is not public.
            values.put("ISPUBLIC", Boolean.parseBoolean(request.getParameter("isPublic")));
            SolutionForm solutionForm = new SolutionForm();
            // The value returned by add becomes the form's solutionID, which the next page reads
            // from the SolutionForm attribute.
            solutionForm.setSolutionID(DataAccessUtil.getInstance().add("Solution", values));
            request.setAttribute("SolutionForm", solutionForm);
            logger.log(Level.INFO, "Solution {0} added", solutionForm.getSolutionID());
            return "viewSolution";
        } else if (submitaction.equalsIgnoreCase("addResolution")) {
            Long workOrderId = Long.valueOf(request.getParameter("woID"));
            // The solution must exist: for an unknown id getSolution returns null, and the get
            // call then throws NullPointerException before the work order is touched.
            Object resolution = getSolution(Long.valueOf(request.getParameter("solutionID"))).get("CONTENTS");
            // Only the RESOLUTION column of the one work order with this id is written.
            DataAccessUtil.getInstance().update("WorkOrder", Map.of("RESOLUTION", resolution), new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), workOrderId, 0));
            request.setAttribute("resolution", resolution);
            // forwardPath is a query string that leads back to the request; for example, woID 42
            // gives "?woID=42".
            request.setAttribute("forwardPath", "?woID=" + workOrderId);
            return "showResolution";
        }
        return "showHomePage";
    }

    /**
     * Whether requesters may see solutions (solutions.requester.access in the settings).
     */
    public boolean checkRequesterCanAccessSolution() {
        // A missing setting parses as false, so requesters are denied unless the setting reads
        // true.
        return Boolean.parseBoolean(ResourcesUtil.getInstance().getSetting("solutions.requester.access"));
    }

    /**
     * The approved solutions among the given ids, in their order.
     */
    public ArrayList<Long> getApprovedSolutions(ArrayList<Long> solutionIds) throws Exception {
        // A single query fetches the approved rows among all the given ids, instead of one lookup
        // per id.
        Criteria approved = new Criteria(Column.getColumn("Solution", "SOLUTIONID"), solutionIds.toArray(), 8)
            .and(new Criteria(Column.getColumn("Solution", "APPROVALSTATUS"), "Approved", 0));
        Set<Long> approvedIds = new HashSet<>();
        for (Iterator it = DataAccessUtil.getInstance().get("Solution", approved).getRows("Solution"); it.hasNext();) {
            approvedIds.add(((Row) it.next()).getLong("SOLUTIONID"));
        }
        // Filtering a copy keeps the caller's order and any duplicates; for example, ids [5, 3, 5]
        // with only 5 approved give [5, 5].
        ArrayList<Long> result = new ArrayList<>(solutionIds);
        result.retainAll(approvedIds);
        return result;
    }

    /**
     * Callers treat a null result as a missing solution.
     */
    private Row getSolution(Long solutionId) throws Exception {
        return DataAccessUtil.getInstance().get("Solution", new Criteria(Column.getColumn("Solution", "SOLUTIONID"), solutionId, 0)).getRow("Solution");
    }
}
