// Stand-in for the outside query framework: a table's column ("*" for all of them).
package com.adventnet.ds.query;

public class Column {
    private final String table;
    private final String name;

    public Column(String table, String name) {
        this.table = table;
        this.name = name;
    }

    public static Column getColumn(String table, String name) {
        return new Column(table, name);
    }

    public String getColumnName() {
        return name;
    }

    @Override
    public String toString() {
        return table + "." + name;
    }
}
