/*
 * Logger contract: five level methods taking tag and message, appender flush (sync or async) and
 * close, plus logging and console switches.
 */
package com.prinevo.log;

public interface ILogger {
    void fd(String tag, String message);

    void fi(String tag, String message);

    void fw(String tag, String message);

    void fe(String tag, String message);

    void fv(String tag, String message);


    void appenderFlushSync();


    void appenderFlushASync();


    void appenderClose();


    void setLoggable(boolean loggable);


    void setConsoleLogOpen(boolean open);
}
