/*
 * A plain holder: the timer executor fills it from a TimerAction row, and SDPAPIUtil reads it to
 * write STATUSID and STATUSCHANGECOMMENTS; both values start as null.
 */
package com.manageengine.sdpod.v3api.bean;

/**
 * The values of a request that an update changes.
 */
public class WorkOrder extends EntityBeanObject {
    private Long statusID;
    private String statusChangeComments;

    public Long getStatusID() {
        return statusID;
    }

    public void setStatusID(Long statusID) {
        this.statusID = statusID;
    }

    public String getStatusChangeComments() {
        return statusChangeComments;
    }

    public void setStatusChangeComments(String statusChangeComments) {
        this.statusChangeComments = statusChangeComments;
    }
}
