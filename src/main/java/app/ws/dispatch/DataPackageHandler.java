/*
 * Parses a JSON string into the concrete package type of a handler subclass and hands the result
 * to handle. When called off the main thread, it switches to the main thread first.
 * Type-resolution and parse failures are reported through ErrorPostUtil, and handle is then called
 * with null, so a failed message still reaches it.
 */
package app.ws.dispatch;

import androidx.annotation.Nullable;

import com.prinevo.apm.exception.ApmErrorException;
import com.prinevo.apm.poster.ErrorPostUtil;
import com.prinevo.infra.apm.internal.utils.JsonUtil;
import com.prinevo.websocket.api.pkg.basic.AbstractPuPuDataPackage;
import com.prinevo.websocket.api.pkg.basic.PuPuDataPackage;

import app.websocket.TypeResolver;

import app.thread.MainThreadRunner;

public abstract class DataPackageHandler<T extends PuPuDataPackage> {
    public DataPackageHandler() {
    }

    /**
     * Casts without a check, relying on dispatch having passed a T.
     */
    private void onMainThread(PuPuDataPackage ppdp) {
        handle((T) ppdp);
    }

    protected void dispatch(@Nullable final T ppdp) {
        final boolean isMainThread = MainThreadRunner.isMainThread();

        if (isMainThread) {
            handle(ppdp);
        } else {
            MainThreadRunner.runOnMainThread(() -> onMainThread(ppdp));
        }
    }

    public void parse(AbstractPuPuDataPackage appdp, String jsonStr) {
        Class<T> type = null;
        boolean shouldHandle = false;
        try {
            try {
                type = TypeResolver.resolve(this);

                if (type == null) {
                    ErrorPostUtil.apmError(new ApmErrorException(
                            "JavaLangUtilException", jsonStr, ""));
                }
            } catch (Exception e) {
                ErrorPostUtil.apmError(e, new ApmErrorException(
                        "JavaLangUtilException", jsonStr, e.getLocalizedMessage()));
            }

            // When fromJson returns null for a resolved type, the next line throws, and the catch
            // below reports it and dispatches null.
            final T _ppdp = type != null ? JsonUtil.fromJson(jsonStr, type) : null;
            if (type != null) {
                _ppdp.sourceJsonStr = jsonStr;
            }

            // Set before dispatch so that an exception thrown by handle is reported but does not
            // trigger a second dispatch with null.
            shouldHandle = true;
            dispatch(_ppdp);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorPostUtil.apmError(e, new ApmErrorException(
                    "convertToConcretePuPuDataPackage",
                    e.getLocalizedMessage(), ""));
            if (!shouldHandle) {
                // 至少 need handle
                dispatch(null);
            }
        }
    }

    public abstract void handle(@Nullable T ppdp);
}
