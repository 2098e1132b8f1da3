package com.adventnet.servicedesk.helpdesk;

/**
 * One item of a pick list: its id and its display name.
 */
public class CommonListForm {
    private String id;
    private String name;

    public CommonListForm(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
