/*
 * Shows the solutions for a chosen topic or runs a knowledge-base keyword search, depending on
 * whether a forwardedFrom value is present. execute first blocks requesters who lack solution
 * access, then puts the selectable list views on the request and the form. With no search text it
 * records the requested topic id as a user preference or a session value; with search text it
 * calls invokeSearch. invokeSearch builds a wildcard string through getSearchString, splitWord and
 * getKeyWords, and asks the Lucene index for matching solution ids. It can slice those ids to one
 * page of a view context, and it leaves a Criteria on the request under SearchCriteria.
 */
package com.adventnet.servicedesk.kbase.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.servicedesk.common.CompareImpl;
import com.adventnet.servicedesk.kbase.form.SolutionHomeForm;
import com.adventnet.servicedesk.kbase.util.SolutionUtil;
import com.adventnet.servicedesk.utils.HdServiceDeskUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.mdh.MDHThreadLocal;
import com.manageengine.servicedesk.lucene.util.LuceneIndexUtil;
import com.manageengine.servicedesk.mvc.ActionForm;
import com.manageengine.servicedesk.mvc.ActionForward;
import com.manageengine.servicedesk.mvc.ActionMapping;
import com.manageengine.servicedesk.utils.StoreActionsUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TopicDetailsAction {
    /**
     * Created lazily by getInstance and shared by all callers. The class has no instance fields.
     */
    private static TopicDetailsAction topicDetailsAction = null;
    private static Logger logger = Logger.getLogger(TopicDetailsAction.class.getName());



    public static TopicDetailsAction getInstance() throws Exception {
        if (topicDetailsAction == null) {
            topicDetailsAction = new TopicDetailsAction();
        }
        return topicDetailsAction;
    }       
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        SDResourceBundle bnd = new SDResourceBundle(request);
        logger.log(Level.INFO, "Topic details action invoked.");
        String utype = ServiceDeskUtil.getInstance().getUserType();
        // Only a logged-in Requester is tested here, so a request without a user id skips this
        // access check.
        if (ServiceDeskUtil.getInstance().getUserId() != null && "Requester".equals(utype) && !SolutionUtil.getInstance().checkRequesterCanAccessSolution()) {
            return mapping.findForward("AuthError");
        }
        SolutionHomeForm solForm = (SolutionHomeForm) form;
        // Maps each view key to its localized label, with keys ordered by the CompareImpl
        // comparator. The map is exposed to the page as defaultViews.
        TreeMap viewList = new TreeMap(new CompareImpl());
        viewList.put("AllSolutions",bnd.getString("sdp.solution.listview.allsolutions"));
        // Technicians get the approval, review and expiry views on top of AllSolutions. Every
        // other user type sees AllSolutions alone.
        if("Technician".equals(HdServiceDeskUtil.getInstance().getUserType())){
            viewList.put("AllApprovedSolutions",bnd.getString("sdp.solution.listview.approvedsolutions"));
            viewList.put("Approval_PendingSolutions",bnd.getString("sdp.solution.listview.approvalpendingsolutions"));
            viewList.put("AllUnApprovedSolutions",bnd.getString("sdp.solution.listview.unapprovedsolutions"));
            viewList.put("RejectedSolutions",bnd.getString("sdp.solution.listview.rejectedsolutions"));
            viewList.put("DueForReviewNext30DaysSolutions",bnd.getString("sdp.solution.dueforreview.next.30days"));
            viewList.put("DueForReviewSolutions",bnd.getString("sdp.solution.due.review"));
            viewList.put("ReviewNotSetSolutions",bnd.getString("sdp.solution.without.reviewdate"));
            viewList.put("ExpiringNext15DaysSolutions",bnd.getString("sdp.solution.Expiry.next.15days"));
            viewList.put("ExpiryNotSetSolutions",bnd.getString("sdp.solution.without.expirydate"));
            viewList.put("ExpiredSolutions",bnd.getString("sdp.solution.expired.solutionlist"));
        }
        request.setAttribute("defaultViews",viewList);
        request.setAttribute("TAB_SELECT","sdp.header.solutions");
        request.setAttribute("viewName", request.getAttribute("viewName"));
        // A viewName already present among the request attributes wins; otherwise the form
        // defaults to AllSolutions.
        if(request.getAttribute("viewName") != null) {
            solForm.setViewName((String)request.getAttribute("viewName"));
        }
        else {
            solForm.setViewName("AllSolutions");
        }
        // Search text arrives either as the forwardedFromSearch request attribute or, when that is
        // absent, inside the raw query string.
        String forwardedFrom = (String)request.getAttribute("forwardedFromSearch");
        if(forwardedFrom == null){
        	String[] params = null;
        	try{
        		// Parses the query string by hand. Each parameter beginning with forwardedFrom is
        		// split on '=' and its second piece is URL-decoded as UTF-8, so when several
        		// parameters match, the last one wins. A bare forwardedFrom or forwardedFrom= has
        		// no second piece, so the indexing throws; the catch logs this and forwardedFrom
        		// keeps its earlier value.
        		if(request.getQueryString()!=null){
        			params = request.getQueryString().split("&");
        			for(int i=0; i<params.length; i++){
        				if(params[i].startsWith("forwardedFrom")){
        					forwardedFrom = URLDecoder.decode(params[i].split("=")[1], "UTF-8");
        				}
        			}
        		}
        	}catch(Exception e){
        		logger.log(Level.SEVERE,  "Exception occurred while Parsing thr request parameters : ", e);
        	}
        }
        //forwardedFrom will be null, if user is manually clicked by clicking topic link in the topic list.We need no search.
        if(forwardedFrom==null){
            // With no search text and no id, neither a topic nor a search was requested, so the
            // plain solutions list is shown.
            if(request.getParameter("id")== null){
                return mapping.findForward("showSolutionsList");
            }
            Long id = null;
            try {
                // A non-numeric id is answered with the AuthError forward.
                id = new Long(request.getParameter("id"));
            }
            catch (NumberFormatException nfe) {
                return mapping.findForward("AuthError");
            }
            // Logged-in users keep the topic in the PerferedTopicId preference, and id 0 clears
            // it. Anonymous visitors get a session attribute keyed by TopicId_ plus the current
            // helpdesk, so each helpdesk keeps its own choice.
            if(HdServiceDeskUtil.getInstance().getUserId() != null){                
                if(id != null) {
                    if(id.longValue() == 0) {
                    	ServiceDeskUtil.getInstance().setUserPreference(request, "PerferedTopicId", null);
                    }
                    else {
                    	ServiceDeskUtil.getInstance().setUserPreference(request, "PerferedTopicId", id.toString());
                    }
                }
            }else{
                request.getSession().setAttribute("TopicId_"+MDHThreadLocal.getHelpdesk(),id);
            }
            // The same id is set on the form and also placed under TopicId for the details view.
            solForm.setChooseTopic(id.toString());
            request.setAttribute("TopicId", id);
            return mapping.findForward("showSearchDetails");
            
        }
        //It means user searches the KB, forwardedFrom will be the user input given from search box in header.So, let's perform searching mechanism here.
        if (forwardedFrom != null) {
                request.setAttribute("SearchString", forwardedFrom);
                try {
                    // Passing a null view context means invokeSearch never pages here, so the
                    // whole match list goes into the criteria. Search failures are logged, and the
                    // details view is still shown.
                    invokeSearch(forwardedFrom, request, null);
                }
                catch (Exception e) {
                    logger.log(Level.SEVERE,"Exception occurred while search",e);
                }
                // The search is recorded with user type 1 for technicians and 2 for everyone else.
                int userType = 2;
                if("Technician".equals(HdServiceDeskUtil.getInstance().getUserType())){
                    userType = 1;
                }
                StoreActionsUtil.getInstance().storeAction("Search Solution",null,userType);
            }
        return mapping.findForward("showSearchDetails");
    }

    /**
     * Splits search input into lowercase terms. Each double-quoted phrase, quotes included, stays
     * one term, and the text around phrases is broken on whitespace. Example: foo "Bar baz" qux
     * becomes foo, "bar baz", qux. Null input returns null.
     */
    private List splitWord(String word) {
    	if(word==null){
    		return null;
    	}
        int index = word.indexOf("\"");
        List words = new ArrayList();
        // With no quote at all, the input is only whitespace-tokenized, so an empty or blank
        // string yields an empty list.
        if(index == -1) {
            words.addAll(getKeyWords(word));
            return words;
        }
        else {
            if(index > 0) {
                //split the text before the first quote into keywords
                String keyWord = word.substring(0, index);
                keyWord = keyWord.trim();
                // After trim the text can never equal a single space, so this check passes even
                // for an empty string. An empty string then adds nothing, because the tokenizer
                // finds no tokens.
                if(!keyWord.equals(" ")) {
                    words.addAll(getKeyWords(keyWord));
                }
            }
        }
        int nextIndex = 0;
        // Each pass handles the quote at index and records in nextIndex where that term ended,
        // then looks for the next opening quote after it.
        while(index != -1) {
            //search for next quote
            nextIndex = word.indexOf("\"", index + 1);
            // An unmatched quote has no phrase to close, so the term runs from just after the
            // quote to the next space or to the end of the input. For a "bc de the term is bc and
            // nextIndex becomes 5.
            if(nextIndex == -1) {
                //if there is no other quote then just add it as string
            	nextIndex = word.indexOf(" ", index + 1);
				if(nextIndex == -1) {
					nextIndex = word.length();
				}
				String keyWord = word.substring(index + 1, nextIndex);
				if(!keyWord.trim().equals("")) {
					words.add(keyWord.toLowerCase());
				}
            }
            else {
                //if there is a quote then make a phrase of quotes then
                String keyWord = word.substring(index, nextIndex + 1);
                if(!keyWord.trim().equals("")) {
                    words.add(keyWord.toLowerCase());
                }
            }

            //search for next phrase in quotes
            index = word.indexOf("\"", nextIndex + 1);
            // Text between a closing quote and the next opening quote is tokenized as plain words.
            // A diff of 1 means the quotes are adjacent, as in "a""b", so nothing lies between
            // them.
            if(index != -1) { //if there is any phrase remaining
                // and if there is other texts between the phrases then split that text
                int diff = index - nextIndex;
                if(diff > 1) {//there is provision for '""'
                    String keyWord = word.substring(nextIndex + 1, index);
                    keyWord = keyWord.trim();
                    if(!keyWord.equals(" ")) {
                        words.addAll(getKeyWords(keyWord));
                    }
                }
            }
        }
        // Whatever follows the last handled position is tokenized as plain words; for a "bc de
        // that is de. When an unmatched quote ran to the end, nextIndex equals the length and this
        // step is skipped.
        if(nextIndex != -1 && nextIndex != word.length()) {
            String keyWord = word.substring(nextIndex + 1, word.length());
            keyWord = keyWord.trim();
            if(!keyWord.equals(" ")) {
                words.addAll(getKeyWords(keyWord));
            }
        }
        return words;
    }

    /**
     * Splits on whitespace and lowercases each token. Empty or blank input gives an empty list.
     */
    private static List getKeyWords(String word) {
        List keyWords = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(word);
        while(tokenizer.hasMoreTokens()) {
            String keyWord = tokenizer.nextToken();
            keyWords.add(keyWord.toLowerCase());
        }
        return keyWords;
    }

    /**
     * Joins the split terms with single spaces, passing quoted phrases through unchanged and
     * wrapping every other term in * wildcards. Example: foo "bar baz" qux yields *foo* "bar baz"
     * *qux*. Input that produces no terms returns null.
     */
    private String getSearchString(String searchWord) {
        List splitWords = splitWord(searchWord);
        String searchString = null;
        for(int i = 0; i < splitWords.size(); i++) {
            String word = (String) splitWords.get(i);
            if(searchString != null) {
                if(word.indexOf("\"") != -1) {
                    searchString = searchString + " " + word;
                }
                else {
                    searchString = searchString + " *" + word + "*";
                }
            }
            else {
                if(word.indexOf("\"") != -1) {
                    searchString = word;
                }
                else {
                    searchString = "*" + word + "*";
                }
            }
        }
        return searchString;
    }
    
    /**
     * Runs a solution search for the raw text and sets SearchText, searchString and SearchCriteria
     * on the request. The criteria stays null when Lucene search is disabled, when the search
     * returns null, or when it throws.
     */
    public void invokeSearch(String forwardedFrom, HttpServletRequest request, ViewContext viewCtx) throws Exception {

        // This wildcard string is only stored for the view; the Lucene call below receives the raw
        // forwardedFrom text.
        String searchString = getSearchString(forwardedFrom);
        Criteria criteria = null; 
        ArrayList<String> associatedSolutionIDs = new ArrayList<String>(); 
        // Solution ids already placed on the request are converted to strings and passed to the
        // index search.
        ArrayList<Long> associatedSolution = (ArrayList) request.getAttribute("associatedSolutionIDs"); 
        Long start_index = null;
        Long end_index = null;
        boolean getAsJson = "true".equals(request.getParameter("getasjson"));
        if (associatedSolution != null && !associatedSolution.isEmpty()) {
            for (Long id : associatedSolution) {
                associatedSolutionIDs.add(String.valueOf(id));
            }
        }
        // Paging applies only with a view context and getasjson=true. _FI is the 1-based first row
        // and _PL is the page length, so _FI 11 with _PL 10 gives end_index 20. A start of 0 or
        // less leaves end_index null and turns slicing off.
        if (viewCtx != null && getAsJson) {
            start_index = new Long((String) viewCtx.getStateParameter("_FI"));
            if (start_index != null && start_index > 0) {
                end_index = start_index + new Long((String) viewCtx.getStateParameter("_PL")) - 1;
            }
        }

        try {
            Long moduleID = LuceneIndexUtil.getInstance().getSearchModuleID("Solution");
            boolean isEnableLucene = LuceneIndexUtil.getInstance().isLuceneSearchEnabled();
            if (isEnableLucene) {
                ArrayList<Long> solutionSearchResultSet = LuceneIndexUtil.getInstance().search(moduleID, forwardedFrom, associatedSolutionIDs);
                ArrayList<Long> solutionList = new ArrayList<Long>();
                if (solutionSearchResultSet != null) {
                    if (getAsJson) {
                        // For JSON requests the matches are narrowed to approved solutions before
                        // paging.
                        solutionSearchResultSet = SolutionUtil.getInstance().getApprovedSolutions(solutionSearchResultSet);
                    }
                    // Slicing needs a computed end, a start no greater than the result count, and
                    // a non-MSP license; otherwise the full id list goes into the criteria.
                    // Example: with 15 ids, start 11 and end 20, endCount is clamped to 15 and
                    // positions 10 to 14 are copied, five ids in all.
                    if (end_index != null && end_index > 0 && start_index <= solutionSearchResultSet.size() && !ServiceDeskUtil.isMSPLicense()) {
                        int startCount = start_index.intValue();
                        int endCount = end_index > solutionSearchResultSet.size() ? solutionSearchResultSet.size() : end_index.intValue();
                        for (int i = startCount - 1; i < endCount; i++) {
                            solutionList.add(solutionSearchResultSet.get(i));
                        }
                        // The criteria now holds only this page's ids, so _FI is reset to 1, and
                        // sorting is fixed on SOLUTIONID with order D.
                        viewCtx.setStateParameter("_FI", "1");
                        criteria = new Criteria(Column.getColumn("Solution", "SOLUTIONID"), solutionList.toArray(), 8);
                        viewCtx.setStateParameter("_SB", "SOLUTIONID");
                        viewCtx.setStateParameter("_SO", "D");
                    } else {
                        criteria = new Criteria(Column.getColumn("Solution", "SOLUTIONID"), solutionSearchResultSet.toArray(), 8);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the error is logged and a localized failure message is added. The
            // attributes below are still set, and the criteria keeps whatever value it had.
            logger.log(Level.SEVERE, "Unable search the Solutions : ", e);
            HdServiceDeskUtil.addFailureMessage(request, ResourcesUtil.getInstance().getResourceBundle(request).getString("sdp.solutions.viewtopic.failure.search"), true);
        }
        request.setAttribute("SearchText", forwardedFrom);
        request.setAttribute("searchString", searchString);
        request.setAttribute("SearchCriteria", criteria);
    }
	
	/**
	 * Returns the criteria already on the query unchanged; the request is not consulted.
	 */
	protected Criteria getSearchCriteria(SelectQuery sqImpl, HttpServletRequest request) throws Exception {
		return sqImpl.getCriteria();
	}

}
