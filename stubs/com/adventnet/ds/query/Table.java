// Stand-in for the outside query framework: a table by name.
package com.adventnet.ds.query;

public class Table {
    private final String name;

    private Table(String name) {
        this.name = name;
    }

    public static Table getTable(String name) {
        return new Table(name);
    }

    public String getTableName() {
        return name;
    }
}
