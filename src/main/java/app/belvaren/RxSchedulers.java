/*
 * Builds one scheduler of each kind (main thread, computation, io, new thread, single) once, when
 * the class loads, and hands them out through static getters. Each hooked scheduler comes from a
 * small Callable factory that reads a static field of a holder class. A nested class is
 * initialised only on first access, so the concrete scheduler is created only if the plugin's init
 * step actually invokes the factory. The getters pass the stored scheduler through the matching
 * RxJavaPlugins "on" hook on every call, so a hook installed after class load still applies.
 */
package app.belvaren;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

/**
 * Every scheduler except newThread goes through the RxJava (RxAndroid) plugin hooks at class load
 * and again in its getter, so the getters can return a scheduler other than the stored field.
 */
public final class RxSchedulers {
    static final Scheduler mainThread;
    static final Scheduler computation;
    static final Scheduler io;
    static final Scheduler newThread;
    static final Scheduler single;

    static {
        // mainThread has no getter here; it is reachable only as a package-visible field.
        mainThread = RxAndroidPlugins.initMainThreadScheduler(new MainThreadFactory());
        computation = RxJavaPlugins.initComputationScheduler(new ComputationFactory());
        io = RxJavaPlugins.initIoScheduler(new IoFactory());
        newThread = new NewThreadScheduler();
        single = RxJavaPlugins.initSingleScheduler(new SingleFactory());
    }

    public static Scheduler getComputation() {
        // With no computation handler installed, the hook returns the stored scheduler itself.
        return RxJavaPlugins.onComputationScheduler(computation);
    }

    public static Scheduler getIo() {
        return RxJavaPlugins.onIoScheduler(io);
    }

    public static Scheduler getNewThread() {
        // Returned as is, with no hook applied.
        return newThread;
    }

    public static Scheduler getSingle() {
        return RxJavaPlugins.onSingleScheduler(single);
    }

    static final class ComputationFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.scheduler;
        }
    }

    /**
     * Kept apart from the factory so that loading the factory class does not build a
     * ComputationScheduler.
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
            scheduler = AndroidSchedulers.mainThread();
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
