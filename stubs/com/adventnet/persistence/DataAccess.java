// Stand-in for the outside persistence framework: runs a SelectQuery over JDBC into a DataObject,
// and adds, updates and deletes rows, always with the values as parameters.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

public final class DataAccess {
    private DataAccess() {
    }

    public static DataObject get(Connection con, SelectQuery query) throws SQLException {
        List<Object> params = new ArrayList<>();
        DataObject dataObject = new DataObject();
        try (PreparedStatement ps = prepare(con, query.toSQL(params), params, false); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Row> rows = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String table = meta.getTableName(i);
                    for (String name : query.getTableNames()) {
                        table = name.equalsIgnoreCase(table) ? name : table;
                    }
                    rows.computeIfAbsent(table, Row::new).set(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.values().forEach(dataObject::addRow);
            }
        }
        return dataObject;
    }

    /** Inserts a row and returns its generated key, or null when the table makes none. */
    public static Long add(Connection con, String table, Map<String, Object> values) throws SQLException {
        List<Object> params = new ArrayList<>(values.values());
        String sql = "INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
            + "?, ".repeat(values.size() - 1) + "?)";
        try (PreparedStatement ps = prepare(con, sql, params, true)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : null;
            }
        }
    }

    public static int update(Connection con, String table, Map<String, Object> values, Criteria criteria) throws SQLException {
        List<Object> params = new ArrayList<>(values.values());
        String sql = "UPDATE " + table + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE " + criteria.toSQL(params);
        try (PreparedStatement ps = prepare(con, sql, params, false)) {
            return ps.executeUpdate();
        }
    }

    public static int delete(Connection con, String table, Criteria criteria) throws SQLException {
        List<Object> params = new ArrayList<>();
        try (PreparedStatement ps = prepare(con, "DELETE FROM " + table + " WHERE " + criteria.toSQL(params), params, false)) {
            return ps.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, List<Object> params, boolean keys) throws SQLException {
        PreparedStatement ps = keys ? con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : con.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }
}
