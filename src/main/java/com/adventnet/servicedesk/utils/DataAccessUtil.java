/*
 * Each call opens its own JDBC connection and closes it when the operation ends, so calls share no
 * connection or transaction. getConnection runs the bundled schema script at most once per
 * database URL per process, and only when the HelpDesk table lacks HELPDESKID. The query form of
 * get adds a HELPDESKID condition for each table that has that column whenever MDHThreadLocal
 * holds a helpdesk; add, update and delete use the criteria they are given as they are.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.manageengine.mdh.MDHThreadLocal;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the database named by db.url in the settings. The schema and its seed rows are
 * created the first time a database without them is opened. While a helpdesk is loaded in
 * MDHThreadLocal, reads see only that helpdesk's rows of the tables that have a HELPDESKID column.
 */
public class DataAccessUtil {
    private static Logger logger = Logger.getLogger(DataAccessUtil.class.getName());
    private static DataAccessUtil dataAccessUtil = null;
    /**
     * Database URLs already checked in this process; it is shared by all threads and guarded by
     * its own lock.
     */
    private final Set<String> initialized = new HashSet<>();

    public static synchronized DataAccessUtil getInstance() {
        if (dataAccessUtil == null) {
            dataAccessUtil = new DataAccessUtil();
        }
        return dataAccessUtil;
    }

    public Connection getConnection() throws Exception {
        String url = ResourcesUtil.getInstance().getSetting("db.url");
        Connection con = DriverManager.getConnection(url, "sa", "");
        // The lock makes the check and the schema creation run only once, even when several
        // threads open their first connections at the same time.
        synchronized (initialized) {
            // add returns false for a URL seen before, which skips the metadata check, so later
            // connections cost nothing extra.
            if (initialized.add(url) && !hasColumn(con, "HelpDesk", "HELPDESKID")) {
                logger.log(Level.INFO, "Creating the schema in {0}", url);
                try (InputStream in = getClass().getResourceAsStream("/schema.sql"); Statement st = con.createStatement()) {
                    // The script is split at a semicolon followed by optional whitespace and a
                    // newline, so a semicolon in the middle of a line does not split a statement.
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n")) {
                        // Blank pieces, such as the text after the final semicolon, are skipped.
                        if (!sql.isBlank()) {
                            st.execute(sql);
                        }
                    }
                }
            }
        }
        return con;
    }

    public DataObject get(SelectQuery query) throws Exception {
        try (Connection con = getConnection()) {
            Long helpdeskID = MDHThreadLocal.getHelpdesk();
            for (String table : query.getTableNames()) {
                // The condition is added only to tables that have the column; for example, with
                // helpdesk 3, a join of two such tables gets one HELPDESKID = 3 condition for each
                // of them.
                if (helpdeskID != null && hasColumn(con, table, "HELPDESKID")) {
                    Criteria helpdesk = new Criteria(Column.getColumn(table, "HELPDESKID"), helpdeskID, 0);
                    // The caller's query object is changed in place, with its existing criteria
                    // ANDed with the helpdesk condition.
                    query.setCriteria(query.getCriteria() == null ? helpdesk : query.getCriteria().and(helpdesk));
                }
            }
            return DataAccess.get(con, query);
        }
    }

    /**
     * All columns of the table's rows that match the criteria (every row for a null criteria).
     */
    public DataObject get(String tableName, Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /**
     * Returns whatever DataAccess.add reports; SolutionUtil stores this as the new solution's id.
     */
    public Long add(String tableName, Map<String, Object> values) throws Exception {
        try (Connection con = getConnection()) {
            return DataAccess.add(con, tableName, values);
        }
    }

    /**
     * Returns the row count from DataAccess.update; no helpdesk condition is added, so the
     * criteria alone pick the rows.
     */
    public int update(String tableName, Map<String, Object> values, Criteria criteria) throws Exception {
        try (Connection con = getConnection()) {
            return DataAccess.update(con, tableName, values, criteria);
        }
    }

    public int delete(String tableName, Criteria criteria) throws Exception {
        try (Connection con = getConnection()) {
            return DataAccess.delete(con, tableName, criteria);
        }
    }

    private static boolean hasColumn(Connection con, String table, String column) throws Exception {
        // The table name is upper-cased while the column name is passed as given; getColumns
        // treats both as patterns, and any matching row counts as present.
        try (ResultSet rs = con.getMetaData().getColumns(null, null, table.toUpperCase(), column)) {
            return rs.next();
        }
    }
}
