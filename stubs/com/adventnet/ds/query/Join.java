// Stand-in for the outside query framework: joins two tables on pairs of columns.
package com.adventnet.ds.query;

public class Join {
    final String base;
    final String referenced;
    final String[] baseColumns;
    final String[] referencedColumns;

    /**
     * The join type argument is ignored in this stub, so every join renders as an inner JOIN.
     */
    public Join(String base, String referenced, String[] baseColumns, String[] referencedColumns, int type) {
        this.base = base;
        this.referenced = referenced;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
    }

    String toSQL() {
        StringBuilder sql = new StringBuilder(" JOIN ").append(referenced).append(" ON ");
        for (int i = 0; i < baseColumns.length; i++) {
            sql.append(i > 0 ? " AND " : "").append(base).append('.').append(baseColumns[i])
                .append(" = ").append(referenced).append('.').append(referencedColumns[i]);
        }
        return sql.toString();
    }
}
