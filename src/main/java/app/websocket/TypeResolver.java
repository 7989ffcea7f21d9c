package app.websocket;

import app.ws.dispatch.DataPackageHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeResolver {
    /**
     * The package class a handler subclass names for DataPackageHandler's type argument, or null
     * when it names none.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> resolve(DataPackageHandler handler) {
        for (Class<?> c = handler.getClass(); c != null && c != DataPackageHandler.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == DataPackageHandler.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                return arg instanceof Class ? (Class<T>) arg : null;
            }
        }
        return null;
    }
}
