/*
 * Immutable box for a single int, set in the constructor and read through getValue.
 */
package app.net.client;

public final class IntHolder {
    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
