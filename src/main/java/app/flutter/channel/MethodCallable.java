/*
 * Contract for a method call that can also reply, since it extends MethodResult, and that may
 * carry a SQL statement, a nullable flag and a nullable retry count.
 */
package app.flutter.channel;

import androidx.annotation.Nullable;

import app.database.SqlStatement;

public interface MethodCallable extends MethodResult {
    <T> T argument(String key);

    boolean hasResult();

    boolean hasArgument(String key);

    Boolean getNullableFlag();

    SqlStatement getSqlStatement();

    boolean isOptional();

    @Nullable
    Integer getRetryCount();

    String getMethod();
}
