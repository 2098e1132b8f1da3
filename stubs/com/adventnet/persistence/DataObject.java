// Stand-in for the outside persistence framework: the rows of a query's result, per table.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataObject {
    private final Map<String, List<Row>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void addRow(Row row) {
        tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
    }

    public boolean containsTable(String table) {
        return tables.containsKey(table);
    }

    public Iterator getRows(String table) {
        return tables.getOrDefault(table, new ArrayList<>()).iterator();
    }

    public Row getRow(String table) {
        List<Row> rows = tables.get(table);
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    public Row getRow(String table, Criteria criteria) {
        for (Row row : tables.getOrDefault(table, new ArrayList<>())) {
            if (criteria.matches(row)) {
                return row;
            }
        }
        return null;
    }

    public Object getFirstValue(String table, String column) {
        Row row = getRow(table);
        return row == null ? null : row.get(column);
    }

    @Override
    public String toString() {
        return "DataObject" + tables;
    }
}
