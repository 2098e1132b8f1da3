/*
 * Form bean that carries the id of a newly stored solution; SolutionUtil.commonExecute fills it
 * and passes it on as a request attribute.
 */
package com.adventnet.servicedesk.kbase.form;

import com.manageengine.servicedesk.mvc.ActionForm;

/**
 * A solution that was added.
 */
public class SolutionForm extends ActionForm {
    private Long solutionID;

    public Long getSolutionID() {
        return solutionID;
    }

    public void setSolutionID(Long solutionID) {
        this.solutionID = solutionID;
    }
}
