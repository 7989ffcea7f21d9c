package app.garrania;

/**
 * Resource ids used by the native router.
 */
public final class ResourceIds {
    public static final int resourceId = 2131165336;
}
