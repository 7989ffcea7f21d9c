package app.apm.report;

import android.util.Log;

import app.apm.retry.RetryPolicy;
import app.lock.LockKey;
import app.lock.LockRunner;

/**
 * Sends the batches of a data source one at a time: a round takes a batch and hands it to send();
 * the subclass reports the outcome to the data source and clears sending. After too many failures
 * in a row no round starts.
 */
public abstract class ReportSender<T> {
    /** Rounds a trigger may run one after another while records wait. */
    private static final int MAX_ROUNDS = 50;

    protected LockKey lockKey;
    protected String TAG = "";
    protected int MAX_FAIL_COUNT = 10;
    protected int mSendFailCount = 0;
    protected volatile boolean sending = false;
    protected DataSource<T> dataSource;
    private volatile boolean locked = false;

    public void trigger() {
        startRound(new RetryPolicy(MAX_ROUNDS));
    }

    /**
     * Starts a round and waits until it ends or timeoutMillis pass, for records that must leave
     * before the process does (a crash).
     */
    public void sendAndWait(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // A round already running took its batch before the new record came: one more follows.
        boolean busy = sending;
        trigger();
        waitWhileSending(end);
        if (busy) {
            trigger();
            waitWhileSending(end);
        }
    }

    private void waitWhileSending(long end) {
        while (sending && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void startRound(RetryPolicy retryPolicy) {
        final boolean[] start = {false};
        LockRunner.runWithLock(lockKey, () -> {
            if (sending || dataSource == null) {
                return;
            }
            if (mSendFailCount >= MAX_FAIL_COUNT) {
                logError("连续失败 " + mSendFailCount + " 次，不再发送");
                return;
            }
            sending = true;
            start[0] = true;
        });
        if (!start[0]) {
            return;
        }
        ReportBatch<T> batch;
        try {
            setLocked(true);
            batch = dataSource.nextBatch(getBatchSize());
        } catch (Exception e) {
            logError("取数据失败 " + e);
            batch = null;
        }
        send(batch, retryPolicy);
    }

    /** The next round after a sent batch, while the policy allows. */
    protected void scheduleRetry(RetryPolicy retryPolicy, long time) {
        if (retryPolicy != null && retryPolicy.takeRound()) {
            log("继续发送 " + time + " 之后的数据");
            startRound(retryPolicy);
        }
    }

    protected void onNoData() {
    }

    protected void setLocked(boolean locked) {
        this.locked = locked;
    }

    protected int getBatchSize() {
        return 10;
    }

    protected void log(String text) {
        Log.d(TAG, text);
    }

    protected void logError(String text) {
        Log.e(TAG, text);
    }

    protected abstract void send(ReportBatch<T> reportBatch, RetryPolicy retryPolicy);
}
