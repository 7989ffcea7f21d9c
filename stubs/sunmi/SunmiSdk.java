package sunmi;

import android.content.Context;

/**
 * Stand-in for the Sunmi device SDK (it only runs on a Sunmi device): init keeps the context.
 */
public class SunmiSdk {
    private static final SunmiSdk instance = new SunmiSdk();
    private Context context;

    public static SunmiSdk getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** The context init was given, or null before init. */
    public Context getContext() {
        return context;
    }
}
