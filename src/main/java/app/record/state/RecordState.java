package app.record.state;

/**
 * The state a report record is in; a new record is READY to be sent.
 */
public enum RecordState {
    READY(0);

    private final int value;

    RecordState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
