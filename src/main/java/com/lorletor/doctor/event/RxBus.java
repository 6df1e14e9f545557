package com.lorletor.doctor.event;

import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {

	private static volatile RxBus instance;
	// serialized wrapper keeps onNext thread safe
	private final Subject<Object, Object> subject = new SerializedSubject<>(rx.subjects.PublishSubject.create());

	/**
	 * Double-checked lazy creation. The volatile field keeps other threads from seeing a partly
	 * built instance.
	 */
	public static RxBus getInstance() {
		if (instance == null) {
			synchronized (RxBus.class) {
				if (instance == null) {
					instance = new RxBus();
				}
			}
		}
		return instance;
	}

	/**
	 * Allows you to subscribe to event and receive events which are this
	 * specific type
	 * 
	 * @param <T>
	 * @param eventType
	 *            the class of event you wish to receive
	 * @return Observable that only fires when you broadcast this specific type
	 *         of event
	 */
	public <T> Observable<T> observe(final Class<T> eventType) {
		// Filters by instance check, so subclasses of eventType are delivered too.
		return subject.ofType(eventType);
	}

	/**
	 * Send an event to any subscribers to your Observable with observe
	 * 
	 * @param event
	 *            the event you are broadcasting
	 */
	public void post(final Object event) {
		subject.onNext(event);
	}

	/**
	 * Sends the event on the main thread after 100 ms
	 */
	public void postDelayed2(final Object event) {

		// Always delivers on the main looper, whatever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		// The fixed 100 ms delay means this event can arrive after events posted later with post.
		handler.postDelayed(new Runnable() {
			public void run() {

				subject.onNext(event);

			}
		}, 100);
	}

}
