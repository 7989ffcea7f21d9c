/*
 * A method call whose arguments come from a map, with the method name under the "method" key. Its
 * outcome is captured in a PendingResult rather than sent at once. Afterwards the caller can turn
 * that outcome into a success map {result} or an error map {error: {code, message, data}}, append
 * it to a list unless the call is optional, or forward the error to a MethodChannel.Result.
 */
package app.flutter.channel;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapMethodCall extends AbstractMethodCall {
    /**
     * Filled by whoever calls success or error through getResult. Its fields stay null until then,
     * and a later call overwrites earlier values.
     */
    final PendingResult result = new PendingResult();
    final Map<String, Object> arguments;
    final boolean isHandled;

    public MapMethodCall(Map<String, Object> arguments, boolean isHandled) {
        this.arguments = arguments;
        this.isHandled = isHandled;
    }

    @Override
    public <T> T argument(String key) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return (T) this.arguments.get(key);
    }

    @Override
    public boolean hasArgument(String key) {
        return this.arguments.containsKey(key);
    }

    @Override
    public boolean isOptional() {
        return this.isHandled;
    }

    @Override
    public String getMethod() {
        return (String) this.arguments.get("method");
    }

    @Override
    public MethodResult getResult() {
        return this.result;
    }

    /**
     * Reads the stored fields as they are, so with no error recorded this map still has code,
     * message and data, all null.
     */
    public Map<String, Object> toErrorMap() {
        Map<String, Object> map = new HashMap();
        Map<String, Object> errorMap = new HashMap();
        errorMap.put("code", result.errorCode);
        errorMap.put("message", result.errorMessage);
        errorMap.put("data", result.errorDetails);
        map.put("error", errorMap);
        return map;
    }

    public Map<String, Object> toSuccessMap() {
        Map<String, Object> map = new HashMap();
        map.put("result", result.value);
        return map;
    }

    public void sendError(MethodChannel.Result result) {
        result.error(this.result.errorCode, this.result.errorMessage, this.result.errorDetails);
    }

    /**
     * Optional calls (isHandled true) add nothing to either the error list or the success list.
     */
    public void appendError(List<Map<String, Object>> errorList) {
        if (!isOptional()) {
            errorList.add(toErrorMap());
        }
    }

    public void appendSuccess(List<Map<String, Object>> successList) {
        if (!isOptional()) {
            successList.add(toSuccessMap());
        }
    }

    public class PendingResult implements MethodResult {
        Object value;
        String errorCode;
        String errorMessage;
        Object errorDetails;

        @Override
        public void error(String code, String message, Object details) {
            this.errorCode = code;
            this.errorMessage = message;
            this.errorDetails = details;
        }

        @Override
        public void success(Object value) {
            this.value = value;
        }
    }
}
