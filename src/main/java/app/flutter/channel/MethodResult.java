/*
 * Reply side of a method call: reports either an error triple or a success value that may be null.
 */
package app.flutter.channel;

import androidx.annotation.Nullable;

public interface MethodResult {
    void error(String errorCode, String errorMessage, Object errorDetails);

    void success(@Nullable Object result);
}
