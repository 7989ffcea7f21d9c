/*
 * Immutable pairing of a value with a time stamp and its TimeUnit, usable as a value object
 * through its equals and hashCode.
 */
package app.belvaren;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.TimeUnit;

/**
 * Holds a value together with a time and the unit of that time.
 */
public final class Timed<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        // The unit must be non-null, so hashCode can call unit.hashCode() without a check; value
        // may be null.
        this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
    }

    public long getTime() {
        return time;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Timed) {
            Timed<?> t = (Timed<?>) o;
            // The unit is compared as well as the number, so 1 SECONDS and 1000 MILLISECONDS are
            // not equal.
            return ObjectHelper.equals(value, t.value)
                    && time == t.time
                    && ObjectHelper.equals(unit, t.unit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        result = result * 31 + ((int) (time ^ (time >>> 31)));
        result = result * 31 + unit.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value="
                + value + "]";
    }
}
