package app.apm.record;

/**
 * The format of a record's content.
 */
public enum RecordFormat {
    JSON(1);

    private final int value;

    RecordFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
