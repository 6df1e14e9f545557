/*
 * A process-wide event bus built on three RxJava publish subjects, each wrapped in a
 * SerializedSubject so onNext can be called from several threads. Senders fill an IMEvents with
 * type, code, content and arg1 and push it onto one subject: the plain bus, the debounce bus or
 * the sample bus. Subscribers read the plain bus filtered by type, or the debounced or sampled
 * view of the other two. A PublishSubject only emits to current subscribers, so an event sent
 * before a subscription is not replayed to it. The single instance is created lazily in
 * getInstance with double-checked locking.
 */
package com.ixrelor.imkit.rxjava;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class IMBus {
    /**
     * The field is volatile so the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile IMBus rxBus;

    private Subject<IMEvents<?>, IMEvents<?>> _bus = new SerializedSubject<IMEvents<?>, IMEvents<?>>(PublishSubject.create());

    private Subject<IMEvents<?>, IMEvents<?>> _debounce_bus = new SerializedSubject<IMEvents<?>, IMEvents<?>>(PublishSubject.create());

    private Subject<IMEvents<?>, IMEvents<?>> _sample_bus = new SerializedSubject<IMEvents<?>, IMEvents<?>>(PublishSubject.create());

    private IMBus() {

    }

    public static IMBus getInstance() {
        if (rxBus == null) {
            synchronized (IMBus.class) {
                if (rxBus == null) {
                    rxBus = new IMBus();
                }
            }
        }
        return rxBus;
    }

    /**
     * An event on the debounce bus is emitted only after timeoutMillis pass with no newer event,
     * and each new event restarts the wait. With 300 ms, events at 0, 100 and 200 ms yield just
     * the third, at about 500 ms. Each call returns a separate stream with its own timer.
     */
    public Observable<IMEvents<?>> debounceObserverable(int timeoutMillis) {
        return _debounce_bus.debounce(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void debounceSend(@IMEvents.EventType int type, @IMEvents.EventCode int code, Object content) {
        if (_debounce_bus != null) {
            IMEvents<Object> rxEvent = new IMEvents<>();
            rxEvent.type = type;
            rxEvent.code = code;
            rxEvent.content = content;
            // Debounced events always carry arg1 = 0.
            rxEvent.arg1 = 0;
            _debounce_bus.onNext(rxEvent);
        }
    }

    /**
     * Each period emits the latest event seen in it and drops the earlier ones, and a period with
     * no event emits nothing.
     */
    public Observable<IMEvents<?>> sampleObserverable(int periodMillis) {
        return _sample_bus.sample(periodMillis, TimeUnit.MILLISECONDS);
    }

    public void sampleSend(@IMEvents.EventType int type, @IMEvents.EventCode int code, Object content, int arg1) {
        if (_sample_bus != null) {
            IMEvents<Object> rxEvent = new IMEvents<>();
            rxEvent.type = type;
            rxEvent.code = code;
            rxEvent.content = content;
            rxEvent.arg1 = arg1;
            _sample_bus.onNext(rxEvent);
        }
    }

    public void send(@IMEvents.EventType int type, @IMEvents.EventCode int code, Object content) {
        // Events sent through this overload carry arg1 = 0.
        send(type, code, content, 0);
    }

    public void send(@IMEvents.EventType int type, @IMEvents.EventCode int code, Object content, int arg1) {
        if (_bus != null) {
            IMEvents<Object> rxEvent = new IMEvents<>();
            rxEvent.type = type;
            rxEvent.code = code;
            rxEvent.content = content;
            rxEvent.arg1 = arg1;

            _bus.onNext(rxEvent);
        }
    }

    /**
     * Only the type is checked, so a subscriber gets every code of that type and must switch on
     * the code itself.
     */
    public Observable<IMEvents<?>> toObserverable(final int type) {
        return _bus.filter(new Func1<IMEvents<?>, Boolean>() {
            @Override
            public Boolean call(IMEvents<?> iEvents) {
                return iEvents.type == type;
            }
        });
    }
}
