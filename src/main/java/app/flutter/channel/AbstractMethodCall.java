package app.flutter.channel;

import app.database.SqlStatement;

/**
 * Reads the SQL statement and flags from the call's arguments; results go to getResult().
 */
public abstract class AbstractMethodCall implements MethodCallable {
    public abstract MethodResult getResult();

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        getResult().error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void success(Object result) {
        getResult().success(result);
    }

    @Override
    public boolean hasResult() {
        // An optional call's result is dropped, so it needs none.
        return !isOptional();
    }

    @Override
    public Boolean getNullableFlag() {
        return argument("nullable");
    }

    @Override
    public SqlStatement getSqlStatement() {
        String sql = argument("sql");
        return sql == null ? null : new SqlStatement(sql, argument("arguments"));
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public Integer getRetryCount() {
        return argument("retryCount");
    }
}
