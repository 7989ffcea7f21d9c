/*
 * Maps APMDepositRecord objects to the SQLite table APMDepositRecord. Its eleven columns are id
 * (an autoincrementing integer primary key), uid, type, subType, state, subState, createTime,
 * failTime, failCount, info and saveFormat. The class supplies the SQL text for create, insert,
 * update and delete. The bind methods fill the ? placeholders of those statements by position, so
 * each bind order must match the column order of its SQL string. loadFromCursor reads a row back
 * by column name, and updateAutoIncrement writes the generated id onto the record so later update,
 * delete and exists calls target that row.
 */
package com.prinevo.apm.core.depository.bean;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.c_2;

import d.n.a.a.f.e.m_2;
import d.n.a.a.f.e.p_2;
import d.n.a.a.f.e.v.a;
import d.n.a.a.f.e.v.b_2;
import d.n.a.a.g.g_2;
import d.n.a.a.g.l.i_2;
import d.n.a.a.g.l.j_2;

public final class APMDepositRecord_Table extends g_2<APMDepositRecord> {
    /**
     * Initialized at its declaration, which runs before the static block below, so id is already
     * set when ALL_COLUMN_PROPERTIES is built.
     */
    public static final b_2<Long> id = new b_2<Long>(APMDepositRecord.class, "id");
    public static final b_2<String> uid;
    public static final b_2<Integer> type;
    public static final b_2<Integer> subType;
    public static final b_2<Integer> state;
    public static final b_2<Integer> subState;
    public static final b_2<Long> createTime;
    public static final b_2<Long> failTime;
    public static final b_2<Integer> failCount;
    public static final b_2<String> info;
    public static final b_2<Integer> saveFormat;
    public static final a[] ALL_COLUMN_PROPERTIES;

    static {
        uid = new b_2<String>(APMDepositRecord.class, "uid");
        type = new b_2<Integer>(APMDepositRecord.class, "type");
        subType = new b_2<Integer>(APMDepositRecord.class, "subType");
        state = new b_2<Integer>(APMDepositRecord.class, "state");
        subState = new b_2<Integer>(APMDepositRecord.class, "subState");
        createTime = new b_2<Long>(APMDepositRecord.class, "createTime");
        failTime = new b_2<Long>(APMDepositRecord.class, "failTime");
        failCount = new b_2<Integer>(APMDepositRecord.class, "failCount");
        info = new b_2<String>(APMDepositRecord.class, "info");
        saveFormat = new b_2<Integer>(APMDepositRecord.class, "saveFormat");
        // Array order follows the column order of the CREATE and full INSERT statements, with id
        // first and saveFormat last.
        ALL_COLUMN_PROPERTIES = new a[]{id, uid, type, subType, state, subState, createTime, failTime, failCount, info, saveFormat};
    }

    public APMDepositRecord_Table(final c_2 databaseDefinition) {
        super(databaseDefinition);
    }

    public final void bindToContentValues(final ContentValues contentValues, final APMDepositRecord aPMDepositRecord) {
        // Column keys carry the backquotes used in the SQL text. The id is added here, and the
        // other ten columns come from bindToInsertValues.
        contentValues.put("`id`", Long.valueOf(aPMDepositRecord.getId()));
        this.bindToInsertValues(contentValues, aPMDepositRecord);
    }

    public final void bindToDeleteStatement(final d.n.a.a.g.l.g_2 databaseStatement, final APMDepositRecord aPMDepositRecord) {
        // Position 1 is the only placeholder of getDeleteStatementQuery, the id in its WHERE
        // clause.
        databaseStatement.d(1, aPMDepositRecord.getId());
    }

    /**
     * Binds the ten non-id columns at positions n+1 through n+10; the text columns (uid, info) use
     * f and the rest use d. With n = 0 they fill positions 1 to 10 of getInsertStatementQuery,
     * which leaves id to the database.
     */
    public final void bindToInsertStatement(final d.n.a.a.g.l.g_2 databaseStatement, final APMDepositRecord aPMDepositRecord, final int n) {
        databaseStatement.f(n + 1, aPMDepositRecord.getUid());
        databaseStatement.d(n + 2, aPMDepositRecord.getType());
        databaseStatement.d(n + 3, aPMDepositRecord.getSubType());
        databaseStatement.d(n + 4, aPMDepositRecord.getState());
        databaseStatement.d(n + 5, aPMDepositRecord.getSubState());
        databaseStatement.d(n + 6, aPMDepositRecord.getCreateTime());
        databaseStatement.d(n + 7, aPMDepositRecord.getFailTime());
        databaseStatement.d(n + 8, aPMDepositRecord.getFailCount());
        databaseStatement.f(n + 9, aPMDepositRecord.getInfo());
        databaseStatement.d(n + 10, aPMDepositRecord.getSaveFormat());
    }

    public final void bindToInsertValues(final ContentValues contentValues, final APMDepositRecord aPMDepositRecord) {
        contentValues.put("`uid`", aPMDepositRecord.getUid());
        contentValues.put("`type`", Integer.valueOf(aPMDepositRecord.getType()));
        contentValues.put("`subType`", Integer.valueOf(aPMDepositRecord.getSubType()));
        contentValues.put("`state`", Integer.valueOf(aPMDepositRecord.getState()));
        contentValues.put("`subState`", Integer.valueOf(aPMDepositRecord.getSubState()));
        contentValues.put("`createTime`", Long.valueOf(aPMDepositRecord.getCreateTime()));
        contentValues.put("`failTime`", Long.valueOf(aPMDepositRecord.getFailTime()));
        contentValues.put("`failCount`", Integer.valueOf(aPMDepositRecord.getFailCount()));
        contentValues.put("`info`", aPMDepositRecord.getInfo());
        contentValues.put("`saveFormat`", Integer.valueOf(aPMDepositRecord.getSaveFormat()));
    }

    public final void bindToStatement(final d.n.a.a.g.l.g_2 databaseStatement, final APMDepositRecord aPMDepositRecord) {
        // Id takes position 1, then the offset of 1 shifts the other columns to positions 2 to 11,
        // matching the eleven placeholders of getCompiledStatementQuery.
        databaseStatement.d(1, aPMDepositRecord.getId());
        this.bindToInsertStatement(databaseStatement, aPMDepositRecord, 1);
    }

    public final void bindToUpdateStatement(final d.n.a.a.g.l.g_2 databaseStatement, final APMDepositRecord aPMDepositRecord) {
        // The SET list has eleven placeholders and the WHERE clause one more, so the id is bound
        // twice: at 1 to write it back unchanged and at 12 to select the row.
        databaseStatement.d(1, aPMDepositRecord.getId());
        databaseStatement.f(2, aPMDepositRecord.getUid());
        databaseStatement.d(3, aPMDepositRecord.getType());
        databaseStatement.d(4, aPMDepositRecord.getSubType());
        databaseStatement.d(5, aPMDepositRecord.getState());
        databaseStatement.d(6, aPMDepositRecord.getSubState());
        databaseStatement.d(7, aPMDepositRecord.getCreateTime());
        databaseStatement.d(8, aPMDepositRecord.getFailTime());
        databaseStatement.d(9, aPMDepositRecord.getFailCount());
        databaseStatement.f(10, aPMDepositRecord.getInfo());
        databaseStatement.d(11, aPMDepositRecord.getSaveFormat());
        databaseStatement.d(12, aPMDepositRecord.getId());
    }

    public final d.n.a.a.f.h.c_2<APMDepositRecord> createSingleModelSaver() {
        // A new saver object is created on each call.
        return new d.n.a.a.f.h.a<>();
    }

    public final boolean exists(final APMDepositRecord aPMDepositRecord, final i_2 databaseWrapper) {
        // An id of zero or less returns false without querying. Otherwise the result comes from a
        // query filtered by the id condition from getPrimaryConditionClause.
        return aPMDepositRecord.getId() > 0L && p_2.c().b(APMDepositRecord.class).r(this.getPrimaryConditionClause(aPMDepositRecord)).i(databaseWrapper);
    }

    public final a[] getAllColumnProperties() {
        return APMDepositRecord_Table.ALL_COLUMN_PROPERTIES;
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final Number getAutoIncrementingId(final APMDepositRecord aPMDepositRecord) {
        // Autoboxes the long id to satisfy the Number return type.
        return aPMDepositRecord.getId();
    }

    public final String getCompiledStatementQuery() {
        // Includes id, unlike getInsertStatementQuery, so a row can be written with a chosen id;
        // bindToStatement fills its eleven placeholders.
        return "INSERT INTO `APMDepositRecord`(`id`,`uid`,`type`,`subType`,`state`,`subState`,`createTime`,`failTime`,`failCount`,`info`,`saveFormat`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    public final String getCreationQuery() {
        // IF NOT EXISTS makes running this on a database that already has the table a no-op.
        // AUTOINCREMENT on id keeps SQLite from reusing ids of deleted rows.
        return "CREATE TABLE IF NOT EXISTS `APMDepositRecord`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `type` INTEGER, `subType` INTEGER, `state` INTEGER, `subState` INTEGER, `createTime` INTEGER, `failTime` INTEGER, `failCount` INTEGER, `info` TEXT, `saveFormat` INTEGER)";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `APMDepositRecord` WHERE `id`=?";
    }

    public final String getInsertStatementQuery() {
        // Omits id so SQLite assigns it; bindToInsertStatement with offset 0 fills these ten
        // placeholders.
        return "INSERT INTO `APMDepositRecord`(`uid`,`type`,`subType`,`state`,`subState`,`createTime`,`failTime`,`failCount`,`info`,`saveFormat`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    public final Class<APMDepositRecord> getModelClass() {
        return APMDepositRecord.class;
    }

    public final m_2 getPrimaryConditionClause(final APMDepositRecord aPMDepositRecord) {
        // The returned condition holds the single test "id equals the record's id", built from the
        // id property; exists passes it as its query filter.
        final m_2 r = m_2.r();
        r.p(APMDepositRecord_Table.id.b(aPMDepositRecord.getId()));
        return r;
    }

    public final b_2 getProperty(final String s) {
        // The name is first passed through o. Only results equal to a backquoted column name such
        // as "`uid`" match a case; anything else throws IllegalArgumentException.
        final String o = d.n.a.a.f.c_2.o(s);
        switch (o) {
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
            case "`uid`": {
                return APMDepositRecord_Table.uid;
            }
            case "`type`": {
                return APMDepositRecord_Table.type;
            }
            case "`subType`": {
                return APMDepositRecord_Table.subType;
            }
            case "`subState`": {
                return APMDepositRecord_Table.subState;
            }
            case "`state`": {
                return APMDepositRecord_Table.state;
            }
            case "`saveFormat`": {
                return APMDepositRecord_Table.saveFormat;
            }
            case "`info`": {
                return APMDepositRecord_Table.info;
            }
            case "`id`": {
                return APMDepositRecord_Table.id;
            }
            case "`failTime`": {
                return APMDepositRecord_Table.failTime;
            }
            case "`failCount`": {
                return APMDepositRecord_Table.failCount;
            }
            case "`createTime`": {
                return APMDepositRecord_Table.createTime;
            }
        }
    }

    public final String getTableName() {
        // Backquoted to match the quoting used in every SQL string here.
        return "`APMDepositRecord`";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `APMDepositRecord` SET `id`=?,`uid`=?,`type`=?,`subType`=?,`state`=?,`subState`=?,`createTime`=?,`failTime`=?,`failCount`=?,`info`=?,`saveFormat`=? WHERE `id`=?";
    }

    public final void loadFromCursor(final j_2 cursor, final APMDepositRecord aPMDepositRecord) {
        // Columns are looked up by unquoted name. The long columns (id, createTime, failTime) use
        // m, the text columns use r and the int columns use e, mirroring the types in
        // getCreationQuery.
        aPMDepositRecord.setId(cursor.m("id"));
        aPMDepositRecord.setUid(cursor.r("uid"));
        aPMDepositRecord.setType(cursor.e("type"));
        aPMDepositRecord.setSubType(cursor.e("subType"));
        aPMDepositRecord.setState(cursor.e("state"));
        aPMDepositRecord.setSubState(cursor.e("subState"));
        aPMDepositRecord.setCreateTime(cursor.m("createTime"));
        aPMDepositRecord.setFailTime(cursor.m("failTime"));
        aPMDepositRecord.setFailCount(cursor.e("failCount"));
        aPMDepositRecord.setInfo(cursor.r("info"));
        aPMDepositRecord.setSaveFormat(cursor.e("saveFormat"));
    }

    public final APMDepositRecord newInstance() {
        return new APMDepositRecord();
    }

    public final void updateAutoIncrement(final APMDepositRecord aPMDepositRecord, final Number n) {
        // Converts the generated key with longValue, so a Number of any boxed type is accepted.
        aPMDepositRecord.setId(n.longValue());
    }
}
