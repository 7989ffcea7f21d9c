package app.apm.report;

/**
 * Where a report sender takes its batches from, and what it tells of each batch's outcome.
 */
public interface DataSource<T> {
    /** The next batch of at most size records, or null when nothing waits. */
    ReportBatch<T> nextBatch(int size);

    void onSuccess(ReportBatch<T> batch);

    void onFailure(ReportBatch<T> batch);
}
