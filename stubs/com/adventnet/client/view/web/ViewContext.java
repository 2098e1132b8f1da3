// Stand-in for the outside client view framework: the state parameters of one list view.
package com.adventnet.client.view.web;

import java.util.HashMap;
import java.util.Map;

public class ViewContext {
    private final Map<String, Object> state = new HashMap<>();

    public Object getStateParameter(String name) {
        return state.get(name);
    }

    public void setStateParameter(String name, Object value) {
        state.put(name, value);
    }
}
