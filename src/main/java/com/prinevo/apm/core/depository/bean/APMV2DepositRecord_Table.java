/*
 * Adapter between APMV2DepositRecord objects and the SQLite table APMV2DepositRecord. It has the
 * same eleven columns, SQL shapes and binding order as APMDepositRecord_Table, differing only in
 * table name and model class. Static column properties describe each column, the query getters
 * return fixed SQL, and the bind methods write record values into positional placeholders whose
 * numbering must match those strings. Reading goes through loadFromCursor by column name, and
 * updateAutoIncrement copies the database-generated key into the record's id.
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

public final class APMV2DepositRecord_Table extends g_2<APMV2DepositRecord> {
    /**
     * Declared with an initializer so it is set before the static block runs, which keeps id
     * non-null inside ALL_COLUMN_PROPERTIES.
     */
    public static final b_2<Long> id = new b_2<Long>(APMV2DepositRecord.class, "id");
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
        // The remaining ten properties are created here, each tied to the model class and its
        // unquoted column name.
        uid = new b_2<String>(APMV2DepositRecord.class, "uid");
        type = new b_2<Integer>(APMV2DepositRecord.class, "type");
        subType = new b_2<Integer>(APMV2DepositRecord.class, "subType");
        state = new b_2<Integer>(APMV2DepositRecord.class, "state");
        subState = new b_2<Integer>(APMV2DepositRecord.class, "subState");
        createTime = new b_2<Long>(APMV2DepositRecord.class, "createTime");
        failTime = new b_2<Long>(APMV2DepositRecord.class, "failTime");
        failCount = new b_2<Integer>(APMV2DepositRecord.class, "failCount");
        info = new b_2<String>(APMV2DepositRecord.class, "info");
        saveFormat = new b_2<Integer>(APMV2DepositRecord.class, "saveFormat");
        // Order here is id, uid, type, subType, state, subState, createTime, failTime, failCount,
        // info, saveFormat, the same order as the columns in getCreationQuery.
        ALL_COLUMN_PROPERTIES = new a[]{id, uid, type, subType, state, subState, createTime, failTime, failCount, info, saveFormat};
    }

    public APMV2DepositRecord_Table(final c_2 databaseDefinition) {
        super(databaseDefinition);
    }

    public final void bindToContentValues(final ContentValues contentValues, final APMV2DepositRecord aPMV2DepositRecord) {
        // Puts id under its backquoted key, then delegates the ten other columns to
        // bindToInsertValues, so the values cover all eleven columns.
        contentValues.put("`id`", Long.valueOf(aPMV2DepositRecord.getId()));
        this.bindToInsertValues(contentValues, aPMV2DepositRecord);
    }

    public final void bindToDeleteStatement(final d.n.a.a.g.l.g_2 databaseStatement, final APMV2DepositRecord aPMV2DepositRecord) {
        // Fills the one placeholder of the DELETE statement, its WHERE id.
        databaseStatement.d(1, aPMV2DepositRecord.getId());
    }

    public final void bindToInsertStatement(final d.n.a.a.g.l.g_2 databaseStatement, final APMV2DepositRecord aPMV2DepositRecord, final int n) {
        // Positions are offset by n: for n = 0, uid lands on 1 and saveFormat on 10, matching
        // getInsertStatementQuery. uid and info go through f, and the numeric columns through d.
        databaseStatement.f(n + 1, aPMV2DepositRecord.getUid());
        databaseStatement.d(n + 2, aPMV2DepositRecord.getType());
        databaseStatement.d(n + 3, aPMV2DepositRecord.getSubType());
        databaseStatement.d(n + 4, aPMV2DepositRecord.getState());
        databaseStatement.d(n + 5, aPMV2DepositRecord.getSubState());
        databaseStatement.d(n + 6, aPMV2DepositRecord.getCreateTime());
        databaseStatement.d(n + 7, aPMV2DepositRecord.getFailTime());
        databaseStatement.d(n + 8, aPMV2DepositRecord.getFailCount());
        databaseStatement.f(n + 9, aPMV2DepositRecord.getInfo());
        databaseStatement.d(n + 10, aPMV2DepositRecord.getSaveFormat());
    }

    public final void bindToInsertValues(final ContentValues contentValues, final APMV2DepositRecord aPMV2DepositRecord) {
        contentValues.put("`uid`", aPMV2DepositRecord.getUid());
        contentValues.put("`type`", Integer.valueOf(aPMV2DepositRecord.getType()));
        contentValues.put("`subType`", Integer.valueOf(aPMV2DepositRecord.getSubType()));
        contentValues.put("`state`", Integer.valueOf(aPMV2DepositRecord.getState()));
        contentValues.put("`subState`", Integer.valueOf(aPMV2DepositRecord.getSubState()));
        contentValues.put("`createTime`", Long.valueOf(aPMV2DepositRecord.getCreateTime()));
        contentValues.put("`failTime`", Long.valueOf(aPMV2DepositRecord.getFailTime()));
        contentValues.put("`failCount`", Integer.valueOf(aPMV2DepositRecord.getFailCount()));
        contentValues.put("`info`", aPMV2DepositRecord.getInfo());
        // The keys use the same backquoted names as the SQL column lists, and id is never added
        // here.
        contentValues.put("`saveFormat`", Integer.valueOf(aPMV2DepositRecord.getSaveFormat()));
    }

    public final void bindToStatement(final d.n.a.a.g.l.g_2 databaseStatement, final APMV2DepositRecord aPMV2DepositRecord) {
        // Binding id first and passing offset 1 places uid at 2 and saveFormat at 11, covering the
        // eleven placeholders of getCompiledStatementQuery.
        databaseStatement.d(1, aPMV2DepositRecord.getId());
        this.bindToInsertStatement(databaseStatement, aPMV2DepositRecord, 1);
    }

    public final void bindToUpdateStatement(final d.n.a.a.g.l.g_2 databaseStatement, final APMV2DepositRecord aPMV2DepositRecord) {
        databaseStatement.d(1, aPMV2DepositRecord.getId());
        databaseStatement.f(2, aPMV2DepositRecord.getUid());
        databaseStatement.d(3, aPMV2DepositRecord.getType());
        databaseStatement.d(4, aPMV2DepositRecord.getSubType());
        databaseStatement.d(5, aPMV2DepositRecord.getState());
        databaseStatement.d(6, aPMV2DepositRecord.getSubState());
        databaseStatement.d(7, aPMV2DepositRecord.getCreateTime());
        databaseStatement.d(8, aPMV2DepositRecord.getFailTime());
        databaseStatement.d(9, aPMV2DepositRecord.getFailCount());
        databaseStatement.f(10, aPMV2DepositRecord.getInfo());
        databaseStatement.d(11, aPMV2DepositRecord.getSaveFormat());
        // The twelfth placeholder is the WHERE id, so the same id value is bound at both 1 and 12;
        // the SET list rewrites the id with its current value.
        databaseStatement.d(12, aPMV2DepositRecord.getId());
    }

    public final d.n.a.a.f.h.c_2<APMV2DepositRecord> createSingleModelSaver() {
        // Returns a fresh saver each time it is called.
        return new d.n.a.a.f.h.a<>();
    }

    public final boolean exists(final APMV2DepositRecord aPMV2DepositRecord, final i_2 databaseWrapper) {
        // Short-circuits to false for an id of 0 or below, so such records skip the query. For
        // positive ids, a query over this model filtered by getPrimaryConditionClause decides the
        // result.
        return aPMV2DepositRecord.getId() > 0L && p_2.c().b(APMV2DepositRecord.class).r(this.getPrimaryConditionClause(aPMV2DepositRecord)).i(databaseWrapper);
    }

    public final a[] getAllColumnProperties() {
        return APMV2DepositRecord_Table.ALL_COLUMN_PROPERTIES;
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final Number getAutoIncrementingId(final APMV2DepositRecord aPMV2DepositRecord) {
        // Autoboxes the long id to fit the Number return type.
        return aPMV2DepositRecord.getId();
    }

    public final String getCompiledStatementQuery() {
        // Unlike the insert query it lists id, letting a row be written with an explicit id;
        // bindToStatement fills its eleven placeholders.
        return "INSERT INTO `APMV2DepositRecord`(`id`,`uid`,`type`,`subType`,`state`,`subState`,`createTime`,`failTime`,`failCount`,`info`,`saveFormat`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run against a database that already has the table without error.
        // AUTOINCREMENT stops SQLite from handing out ids of deleted rows again.
        return "CREATE TABLE IF NOT EXISTS `APMV2DepositRecord`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `type` INTEGER, `subType` INTEGER, `state` INTEGER, `subState` INTEGER, `createTime` INTEGER, `failTime` INTEGER, `failCount` INTEGER, `info` TEXT, `saveFormat` INTEGER)";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `APMV2DepositRecord` WHERE `id`=?";
    }

    public final String getInsertStatementQuery() {
        // Id is left out so SQLite assigns the key; bindToInsertStatement with offset 0 fills the
        // ten placeholders.
        return "INSERT INTO `APMV2DepositRecord`(`uid`,`type`,`subType`,`state`,`subState`,`createTime`,`failTime`,`failCount`,`info`,`saveFormat`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    public final Class<APMV2DepositRecord> getModelClass() {
        return APMV2DepositRecord.class;
    }

    public final m_2 getPrimaryConditionClause(final APMV2DepositRecord aPMV2DepositRecord) {
        final m_2 r = m_2.r();
        // Condition with the single test "id equals the record's id", which exists uses as its
        // filter.
        r.p(APMV2DepositRecord_Table.id.b(aPMV2DepositRecord.getId()));
        return r;
    }

    public final b_2 getProperty(final String s) {
        // Only names whose o result matches a backquoted column such as "`failCount`" find a
        // property. Every other input ends in the default branch and throws
        // IllegalArgumentException.
        final String o = d.n.a.a.f.c_2.o(s);
        switch (o) {
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
            case "`uid`": {
                return APMV2DepositRecord_Table.uid;
            }
            case "`type`": {
                return APMV2DepositRecord_Table.type;
            }
            case "`subType`": {
                return APMV2DepositRecord_Table.subType;
            }
            case "`subState`": {
                return APMV2DepositRecord_Table.subState;
            }
            case "`state`": {
                return APMV2DepositRecord_Table.state;
            }
            case "`saveFormat`": {
                return APMV2DepositRecord_Table.saveFormat;
            }
            case "`info`": {
                return APMV2DepositRecord_Table.info;
            }
            case "`id`": {
                return APMV2DepositRecord_Table.id;
            }
            case "`failTime`": {
                return APMV2DepositRecord_Table.failTime;
            }
            case "`failCount`": {
                return APMV2DepositRecord_Table.failCount;
            }
            case "`createTime`": {
                return APMV2DepositRecord_Table.createTime;
            }
        }
    }

    public final String getTableName() {
        // Quoted with backquotes like the table name inside each SQL string.
        return "`APMV2DepositRecord`";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `APMV2DepositRecord` SET `id`=?,`uid`=?,`type`=?,`subType`=?,`state`=?,`subState`=?,`createTime`=?,`failTime`=?,`failCount`=?,`info`=?,`saveFormat`=? WHERE `id`=?";
    }

    public final void loadFromCursor(final j_2 cursor, final APMV2DepositRecord aPMV2DepositRecord) {
        // Reads each column by its plain name. id, createTime and failTime use m, uid and info use
        // r, and the int columns use e, in line with the column types of the CREATE statement.
        aPMV2DepositRecord.setId(cursor.m("id"));
        aPMV2DepositRecord.setUid(cursor.r("uid"));
        aPMV2DepositRecord.setType(cursor.e("type"));
        aPMV2DepositRecord.setSubType(cursor.e("subType"));
        aPMV2DepositRecord.setState(cursor.e("state"));
        aPMV2DepositRecord.setSubState(cursor.e("subState"));
        aPMV2DepositRecord.setCreateTime(cursor.m("createTime"));
        aPMV2DepositRecord.setFailTime(cursor.m("failTime"));
        aPMV2DepositRecord.setFailCount(cursor.e("failCount"));
        aPMV2DepositRecord.setInfo(cursor.r("info"));
        aPMV2DepositRecord.setSaveFormat(cursor.e("saveFormat"));
    }

    public final APMV2DepositRecord newInstance() {
        return new APMV2DepositRecord();
    }

    public final void updateAutoIncrement(final APMV2DepositRecord aPMV2DepositRecord, final Number n) {
        // longValue accepts any Number subtype for the generated key before it is stored as the
        // id.
        aPMV2DepositRecord.setId(n.longValue());
    }
}
