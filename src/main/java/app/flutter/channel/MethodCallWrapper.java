/*
 * Adapts a Flutter MethodCall and its MethodChannel.Result to AbstractMethodCall. Arguments and
 * the method name are read straight from the call. Success or error on getResult is forwarded at
 * once to the channel result, unlike MapMethodCall, which stores them for later.
 */
package app.flutter.channel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MethodCallWrapper extends AbstractMethodCall {
    final MethodCall call;
    public final ChannelResultAdapter channelResult;

    public MethodCallWrapper(MethodCall call, MethodChannel.Result result) {
        this.call = call;
        this.channelResult = new ChannelResultAdapter(result);
    }

    @Override
    public <T> T argument(String key) {
        return this.call.argument(key);
    }

    @Override
    public boolean hasArgument(String key) {
        return this.call.hasArgument(key);
    }

    @Override
    public String getMethod() {
        return this.call.method;
    }

    @Override
    public MethodResult getResult() {
        return this.channelResult;
    }

    /**
     * Each call goes straight to the wrapped channel result, and no state is kept here.
     */
    class ChannelResultAdapter implements MethodResult {
        final MethodChannel.Result result;

        ChannelResultAdapter(MethodChannel.Result result) {
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.result.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void success(Object result) {
            this.result.success(result);
        }
    }
}
