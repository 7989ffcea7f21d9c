/*
 * Turns a call's SqlStatement into a map with "sql" and "arguments" keys.
 */
package app.flutter.channel;

import app.database.SqlStatement;

import java.util.HashMap;
import java.util.Map;

public class SqlUtils {
    /**
     * Returns null, not an empty map, when the call carries no statement, so callers must handle
     * null.
     */
    public static Map<String, Object> toSqlMap(MethodCallable call) {
        Map<String, Object> map;
        SqlStatement statement = call.getSqlStatement();
        if (statement != null) {
            map = new HashMap();
            map.put("sql", statement.getSql());
            map.put("arguments", statement.getArguments());
        } else {
            map = null;
        }
        return map;
    }
}
