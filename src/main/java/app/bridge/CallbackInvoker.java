/*
 * Invokes a callback by type and string arguments, reporting results through ResultListener.
 */
package app.bridge;

public interface CallbackInvoker {
    public Object invoke(String type, String args, ResultListener resultListener);

    public interface ResultListener {
        public void onResult(Object result);
    }
}
