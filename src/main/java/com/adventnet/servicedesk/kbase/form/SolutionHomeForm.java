/*
 * Form bean for the solutions list page that carries the selected view and topic as plain strings;
 * its accessors store and return them without checking or converting them.
 */
package com.adventnet.servicedesk.kbase.form;

import com.manageengine.servicedesk.mvc.ActionForm;

/**
 * The solutions list's form: the chosen view and topic.
 */
public class SolutionHomeForm extends ActionForm {
    private String viewName;
    private String chooseTopic;

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getChooseTopic() {
        return chooseTopic;
    }

    public void setChooseTopic(String chooseTopic) {
        this.chooseTopic = chooseTopic;
    }
}
