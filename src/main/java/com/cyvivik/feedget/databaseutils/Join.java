package com.cyvivik.feedget.databaseutils;

/**
 * Two tables joined on a condition. The left side may itself be a join: joins chain from left to
 * right, without parentheses.
 */
public class Join extends Table {

    public enum JoinType {
        INNER_JOIN(" INNER JOIN "), LEFT_JOIN(" LEFT OUTER JOIN ");

        private final String mSql;

        JoinType(String sql) {
            mSql = sql;
        }
    }

    public Join(Table left, JoinType type, Table right, String onClause) {
        super(left.toSql() + type.mSql + right.toSql() + " ON " + onClause);
    }
}
