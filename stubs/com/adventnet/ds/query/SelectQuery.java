// Stand-in for the outside query framework: a select over tables, joins, columns and a criteria.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    void addJoin(Join join);

    void addSelectColumn(Column column);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    List<String> getTableNames();

    String toSQL(List<Object> params);
}
