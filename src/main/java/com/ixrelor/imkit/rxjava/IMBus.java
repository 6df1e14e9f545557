package com.ixrelor.imkit.rxjava;

import java.util.concurrent.TimeUnit;

import rx.a_2;
import rx.b.e;
import rx.subjects.a;
import rx.subjects.b;
import rx.subjects.c;

/**
 * Process-wide event hub holding three independent streams. An event sent on one stream never
 * reaches subscribers of another.
 */
public class IMBus {
    private static IMBus rxBus;

    private c<IMEvents<?>, IMEvents<?>> _bus = new b<IMEvents<?>, IMEvents<?>>(a.b());

    private c<IMEvents<?>, IMEvents<?>> _debounce_bus = new b<IMEvents<?>, IMEvents<?>>(a.b());

    private c<IMEvents<?>, IMEvents<?>> _sample_bus = new b<IMEvents<?>, IMEvents<?>>(a.b());

    private IMBus() {

    }

    /**
     * Lazily creates the single instance. The second null check under the class lock stops two
     * threads that both passed the first check from each building one.
     */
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
     * The argument is passed with TimeUnit.MILLISECONDS, so it is a time in milliseconds, not an
     * event type. MainService passes 300.
     */
    public a_2<IMEvents<?>> debounceObserverable(int type) {
        return _debounce_bus.a(type, TimeUnit.MILLISECONDS);
    }

    public void debounceSend(@IMEvents.EventType int type, @IMEvents.EventCode int code, Object content) {
        if (_debounce_bus != null) {
            IMEvents<Object> rxEvent = new IMEvents<>();
            rxEvent.type = type;
            rxEvent.code = code;
            rxEvent.content = content;
            // Events on this stream always carry arg1 = 0.
            rxEvent.arg1 = 0;
            _debounce_bus.a_(rxEvent);
        }
    }

    /**
     * As in debounceObserverable, the argument is milliseconds, not a type. MainService passes 5.
     */
    public a_2<IMEvents<?>> sampleObserverable(int type) {
        return _sample_bus.b(type, TimeUnit.MILLISECONDS);
    }

    public void sampleSend(@IMEvents.EventType int type, @IMEvents.EventCode int code, Object content, int arg1) {
        if (_sample_bus != null) {
            IMEvents<Object> rxEvent = new IMEvents<>();
            rxEvent.type = type;
            rxEvent.code = code;
            rxEvent.content = content;
            rxEvent.arg1 = arg1;
            _sample_bus.a_(rxEvent);
        }
    }

    public void send(@IMEvents.EventType int type, @IMEvents.EventCode int code, Object content) {
        send(type, code, content, 0);
    }

    public void send(@IMEvents.EventType int type, @IMEvents.EventCode int code, Object content, int arg1) {
        if (_bus != null) {
            IMEvents<Object> rxEvent = new IMEvents<>();
            rxEvent.type = type;
            rxEvent.code = code;
            rxEvent.content = content;
            rxEvent.arg1 = arg1;

            _bus.a_(rxEvent);
        }
    }

    /**
     * Only type is matched here, so subscribers must branch on code themselves.
     */
    public a_2<IMEvents<?>> toObserverable(final int type) {
        return _bus.a(new e<IMEvents<?>, Boolean>() {
            @Override
            public Boolean call(IMEvents<?> iEvents) {
                return iEvents.type == type;
            }
        });
    }
}
