/*
 * Contract for logging errors with throwables and formatted string lists.
 */
package app.logging;

import java.util.List;

public interface Logger {

    void logError(String message, Throwable e);

    void logFormatted(List<String> strList, Object... params);

}
