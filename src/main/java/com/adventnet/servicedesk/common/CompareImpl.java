package com.adventnet.servicedesk.common;

import java.util.Comparator;

/**
 * Orders keys by their text, ignoring case.
 */
public class CompareImpl implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return o1.toString().compareToIgnoreCase(o2.toString());
    }
}
