/*
 * Runs SQL that Dart sends over a MethodChannel against a private SQLite file opened in the app's
 * databases. onMethodCall rejects unknown methods and hands every accepted call to a single-thread
 * executor. On that thread, batch or run calls execute, which binds the arguments and picks the
 * query, insert, update or plain path. The SQLiteDatabase field is opened lazily and closed only
 * by tasks on that thread, so it is never touched concurrently. init must come before any call,
 * and dispose closes the database after the statements already queued.
 */
package app.flutter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.database.SqlStatement;
import app.flutter.channel.MapMethodCall;
import app.flutter.channel.MethodCallWrapper;
import app.flutter.channel.MethodCallable;
import app.flutter.channel.SqlUtils;
import app.flutter.reply.MethodReply;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SQL statements from Dart on the app's SQLite database, one at a time off the main thread:
 * "execute" answers null, "insert" the new row id, "update" the changed row count, "query" the rows
 * (column to value maps), and "batch" runs its "operations" (maps with "method", "sql",
 * "arguments" and "optional"), answering {"results": [...], "errors": [...]}.
 */
public final class ChannelHandler implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.prinevo.plugins/flutter_bridge";
    static final String DATABASE_NAME = "flutter_bridge.db";
    /**
     * Calls outside this list answer notImplemented right away and never reach the executor.
     */
    private static final List<String> METHODS = Arrays.asList("execute", "insert", "update", "query", "batch");

    private final ContextHolder contextHolder;
    private MethodChannel channel;
    /**
     * One thread runs all statements in arrival order, so a Dart insert followed by a query sees
     * its row.
     */
    private ExecutorService executor;
    private SQLiteDatabase database;

    public ChannelHandler(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    public void init(BinaryMessenger messenger) {
        executor = Executors.newSingleThreadExecutor();
        channel = new MethodChannel(messenger, CHANNEL);
        channel.setMethodCallHandler(this);
    }

    /**
     * The close is queued behind pending work, so statements already submitted still run. shutdown
     * then lets the queue drain and takes no new tasks.
     */
    public void dispose() {
        channel.setMethodCallHandler(null);
        channel = null;
        executor.execute(() -> {
            if (database != null) database.close();
            database = null;
        });
        executor.shutdown();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!METHODS.contains(call.method)) {
            result.notImplemented();
            return;
        }
        // Every answer the wrapper gives, from the executor thread, goes through this reply.
        MethodReply reply = new MethodReply(result, call);
        MethodCallWrapper wrapper = new MethodCallWrapper(call, new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply.success(value);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                reply.notImplemented();
            }
        });
        // The platform thread only queues the work; the SQL runs later on the executor.
        executor.execute(() -> {
            if ("batch".equals(call.method)) batch(wrapper);
            else run(wrapper);
        });
    }

    /**
     * Runs the operations one by one. A failing operation goes to appendError and the rest still
     * run. No transaction is opened here, so each statement commits on its own. For example, with
     * three operations where the second has bad SQL, the first and third reach appendSuccess and
     * the second reaches appendError.
     */
    private void batch(MethodCallable call) {
        List<Map<String, Object>> results = new ArrayList<>();
        List<Map<String, Object>> errors = new ArrayList<>();
        List<Map<String, Object>> operations = call.argument("operations");
        // A missing operations list gives one error for the whole call and no results map.
        if (operations == null) {
            call.error("sqlite_error", "No operations in batch", null);
            return;
        }
        for (Map<String, Object> operation : operations) {
            // Only a Boolean true marks the operation optional. A missing value or the string
            // "true" counts as false.
            MapMethodCall entry = new MapMethodCall(operation, Boolean.TRUE.equals(operation.get("optional")));
            if (run(entry)) entry.appendSuccess(results);
            else entry.appendError(errors);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("results", results);
        answer.put("errors", errors);
        call.success(answer);
    }

    /** Runs the call's statement and answers it; false when it answered an error. */
    private boolean run(MethodCallable call) {
        // SQLiteException extends SQLException, so SQLite failures such as a syntax error land in
        // this catch and are answered as sqlite_error with the statement's details.
        try {
            call.success(execute(call.getMethod(), call.getSqlStatement()));
            return true;
        } catch (SQLException | IllegalArgumentException e) {
            call.error("sqlite_error", e.getMessage(), SqlUtils.toSqlMap(call));
            return false;
        }
    }

    private Object execute(String method, SqlStatement sql) {
        // A call without a sql argument fails here, and run turns that into a sqlite_error answer.
        if (sql == null) throw new IllegalArgumentException("No sql in " + method);
        // Null arguments bind nothing, which suits SQL that has no ? placeholders.
        List<Object> arguments = sql.getArguments() == null ? new ArrayList<>() : sql.getArguments();
        SQLiteDatabase db = database();
        if ("query".equals(method)) {
            // rawQuery's own selection arguments are strings only. Binding inside the cursor
            // factory keeps each value's type, so a Long 5 binds as the integer 5, not as the text
            // "5".
            try (Cursor cursor = db.rawQueryWithFactory((unused, driver, table, query) -> {
                // Placeholders are 1-based: arguments.get(0) binds the first ?.
                for (int i = 0; i < arguments.size(); i++) DatabaseUtils.bindObjectToProgram(query, i + 1, arguments.get(i));
                return new android.database.sqlite.SQLiteCursor(driver, table, query);
            }, sql.getSql(), null, null)) {
                return rows(cursor);
            }
        }
        try (SQLiteStatement statement = db.compileStatement(sql.getSql())) {
            for (int i = 0; i < arguments.size(); i++) DatabaseUtils.bindObjectToProgram(statement, i + 1, arguments.get(i));
            // A batch entry may carry any method name. A null method becomes "null" here and, like
            // any unknown name, falls to the default branch and is answered as an error.
            switch (String.valueOf(method)) {
                case "insert":
                    // The new row id, or -1 when SQLite inserted nothing.
                    return statement.executeInsert();
                case "update":
                    // The number of rows the UPDATE or DELETE changed; 0 when no row matched.
                    return statement.executeUpdateDelete();
                case "execute":
                    statement.execute();
                    return null;
                default:
                    throw new IllegalArgumentException("Unknown method " + method);
            }
        }
    }

    /**
     * Each row becomes its own map keyed by column name. If a query returns two columns with the
     * same name, the later column overwrites the earlier one, so "SELECT 1 AS a, 2 AS a" gives
     * {a=2}. Zero rows give an empty list.
     */
    private static List<Map<String, Object>> rows(Cursor cursor) {
        List<Map<String, Object>> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row.put(cursor.getColumnName(i), cursor.getBlob(i));
                        break;
                    default:
                        // Covers both text and NULL. getString gives null for a NULL column, so
                        // Dart receives a null value.
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Opened on the executor thread at the first statement. The holder's context must be set by
     * then, and the database stays open until dispose.
     */
    private SQLiteDatabase database() {
        if (database == null) {
            database = contextHolder.getContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }
}
