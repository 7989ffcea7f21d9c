package app.belvaren;

import app.rxplugins.SchedulerHooks;
import app.rxschedulers.ComputationScheduler;
import app.rxschedulers.IoScheduler;
import app.rxschedulers.MainThreadScheduler;
import app.rxschedulers.NewThreadScheduler;
import app.rxschedulers.SingleScheduler;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

/**
 * Every scheduler except newThread goes through SchedulerHooks at class load and again in its
 * getter, so the getters can return a scheduler other than the stored field.
 */
public final class RxSchedulers {
    static final Scheduler mainThread;
    static final Scheduler computation;
    static final Scheduler io;
    static final Scheduler newThread;
    static final Scheduler single;

    static {
        // Each factory reads a holder class. The default scheduler is built only when call() runs,
        // because the JVM initialises the holder on first access.
        mainThread = SchedulerHooks.initMainThreadScheduler(new MainThreadFactory());
        computation = SchedulerHooks.initComputationScheduler(new ComputationFactory());
        io = SchedulerHooks.initIoScheduler(new IoFactory());
        // Not routed through any hook; getNewThread returns this exact instance.
        newThread = NewThreadScheduler.instance();
        single = SchedulerHooks.initSingleScheduler(new SingleFactory());
    }

    public static Scheduler getComputation() {
        return SchedulerHooks.onComputationScheduler(computation);
    }

    public static Scheduler getIo() {
        return SchedulerHooks.onIoScheduler(io);
    }

    public static Scheduler getNewThread() {
        return newThread;
    }

    public static Scheduler getSingle() {
        return SchedulerHooks.onSingleScheduler(single);
    }

    static final class ComputationFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.scheduler;
        }
    }

    /**
     * Holder idiom: the JVM initialises this lazily and only once.
     */
    static final class ComputationHolder {
        static final Scheduler scheduler;

        static {
            scheduler = new ComputationScheduler();
        }
    }

    static final class IoFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.scheduler;
        }
    }

    static final class IoHolder {
        static final Scheduler scheduler;

        static {
            scheduler = new IoScheduler();
        }
    }

    static final class MainThreadFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return MainThreadHolder.scheduler;
        }
    }

    static final class MainThreadHolder {
        static final Scheduler scheduler;

        static {
            scheduler = new MainThreadScheduler();
        }
    }

    static final class SingleFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.scheduler;
        }
    }

    static final class SingleHolder {
        static final Scheduler scheduler;

        static {
            scheduler = new SingleScheduler();
        }
    }

}
