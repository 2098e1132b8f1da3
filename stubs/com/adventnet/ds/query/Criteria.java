// Stand-in for the outside query framework: a condition on a column, rendered as SQL with its
// values as parameters. Comparators: 0 equal (null: IS NULL), 2 like ('*' is the wildcard),
// 6 less or equal, 8 in (an array). Without the fourth argument, matches are case sensitive.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.List;

public class Criteria {
    private final Column column;
    private final Object value;
    private final int comparator;
    private final boolean caseSensitive;
    private final Criteria left;
    private final Criteria right;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
        this.left = null;
        this.right = null;
    }

    private Criteria(Criteria left, Criteria right) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.caseSensitive = true;
        this.left = left;
        this.right = right;
    }

    /**
     * Only AND combination is offered by this stub; the framework's Criteria also has or.
     */
    public Criteria and(Criteria other) {
        return new Criteria(this, other);
    }

    public String toSQL(List<Object> params) {
        if (left != null) {
            return "(" + left.toSQL(params) + " AND " + right.toSQL(params) + ")";
        }
        String col = column.toString();
        switch (comparator) {
            case 0:
                if (value == null) {
                    return col + " IS NULL";
                }
                params.add(value);
                return caseSensitive || !(value instanceof String) ? col + " = ?" : "UPPER(" + col + ") = UPPER(?)";
            case 2:
                params.add(String.valueOf(value).replace("*", "%"));
                return caseSensitive ? col + " LIKE ?" : "UPPER(" + col + ") LIKE UPPER(?)";
            case 6:
                params.add(value);
                return col + " <= ?";
            case 8:
                Object[] values = (Object[]) value;
                if (values.length == 0) {
                    return "1 = 0";
                }
                StringBuilder in = new StringBuilder(col).append(" IN (");
                for (int i = 0; i < values.length; i++) {
                    in.append(i > 0 ? ", ?" : "?");
                    params.add(values[i]);
                }
                return in.append(')').toString();
            // Other comparator codes throw here, while the framework's query constants also define
            // comparators such as not-equal and greater-than.
            default:
                throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
    }

    /** Equality (and AND of equalities) against a row already read. */
    public boolean matches(Row row) {
        if (left != null) {
            return left.matches(row) && right.matches(row);
        }
        Object actual = row.get(column.getColumnName());
        return value == null ? actual == null : actual != null && String.valueOf(actual).equals(String.valueOf(value));
    }

    @Override
    public String toString() {
        return left != null ? "(" + left + " AND " + right + ")" : column + " [" + comparator + "] " + value;
    }
}
