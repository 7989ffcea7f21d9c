package app.apm.retry;

/**
 * How many more rounds a sender may start on its own after a sent batch, while records wait.
 */
public class RetryPolicy {
    private int roundsLeft;

    public RetryPolicy(int rounds) {
        this.roundsLeft = rounds;
    }

    /** Takes one round; false once none is left. */
    public synchronized boolean takeRound() {
        if (roundsLeft <= 0) {
            return false;
        }
        roundsLeft--;
        return true;
    }
}
