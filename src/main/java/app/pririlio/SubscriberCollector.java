/*
 * Collector that forwards each emitted value into a SendChannel.
 */
package app.pririlio;

import kotlinx.coroutines.channels.SendChannel;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

public final class SubscriberCollector<T> implements FlowCollector<T> {
    private final SendChannel<T> subscriber;

    public SubscriberCollector(SendChannel<? super T> subscriber) {
        super();
        // The unchecked cast holds, since a channel accepting a supertype of T accepts every T.
        this.subscriber = (SendChannel<T>) subscriber;
    }

    @Override
    public Object emit(T value, Continuation<? super Unit> completion) {
        Object sendResult = this.subscriber.send(value, completion);
        // When send suspends, its marker is passed up so the emitter suspends too; otherwise the
        // send finished and Unit is reported.
        return sendResult == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? sendResult : Unit.INSTANCE;
    }
}
