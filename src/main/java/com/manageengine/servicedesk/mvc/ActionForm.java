package com.manageengine.servicedesk.mvc;

/**
 * The form bean of an action, made for each request from the form class in the mapping file.
 */
public class ActionForm {
}
