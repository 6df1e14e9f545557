package com.talbetix.imchat.rxBus;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide bus of the chat views. Channel 1 carries messages, channel 2 user actions.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();

    private final Subject<Events<?>, Events<?>> bus = new SerializedSubject<Events<?>, Events<?>>(PublishSubject.<Events<?>>create());

    public static RxBus getInstance() {
        return instance;
    }

    public void post(int type, int code, Object content) {
        Events<Object> event = new Events<>();
        event.type = type;
        event.code = code;
        event.content = content;
        bus.onNext(event);
    }

    /**
     * Only the channel is matched, so subscribers branch on code themselves.
     */
    public Observable<Events<?>> observe(final int type) {
        return bus.filter(new Func1<Events<?>, Boolean>() {
            @Override
            public Boolean call(Events<?> event) {
                return event.type == type;
            }
        });
    }
}
