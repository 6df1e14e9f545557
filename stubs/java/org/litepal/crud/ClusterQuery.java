// Stand-in for LitePal 1.x (org.litepal.crud.ClusterQuery), which no registry serves. Written from
// the app's calls only: where(...) with "?" arguments bound as parameters, then order, limit,
// offset, find and findFirst on the entity's SQLite table (see DataSupport).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;
    private String order;
    private int limit = -1;
    private int offset = -1;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        StringBuilder sql = new StringBuilder("select * from " + DataSupport.table(modelClass));
        String where = DataSupport.clause(conditions);
        if (where != null && !where.isEmpty()) sql.append(" where ").append(where);
        if (order != null) sql.append(" order by ").append(order);
        if (limit >= 0 || offset >= 0) sql.append(" limit ").append(limit);
        if (offset >= 0) sql.append(" offset ").append(offset);
        return DataSupport.query(modelClass, sql.toString(), DataSupport.args(conditions));
    }

    public <T> T findFirst(Class<T> modelClass) {
        limit = 1;
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }
}
