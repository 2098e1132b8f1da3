package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Single-value lookups.
 */
public class DBUtilities {
    private static DBUtilities dbUtilities = null;

    public static synchronized DBUtilities getInstance() {
        if (dbUtilities == null) {
            dbUtilities = new DBUtilities();
        }
        return dbUtilities;
    }

    /**
     * Returns the column's value in the first row of the table that matches the criteria, or null.
     */
    public Object getResultObject(String tableName, Criteria criteria, String columnName) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, columnName));
        query.setCriteria(criteria);
        return DataAccessUtil.getInstance().get(query).getFirstValue(tableName, columnName);
    }
}
