/*
 * Fills fields annotated with ViewId on a target object with views found by id in an Activity or
 * under a View. Both inject methods share injectViews and rethrow any reflection failure as an
 * unchecked RuntimeException.
 */
package com.lorletor.core.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

public class ViewInjector {
	/**
	 * 注入控件
	 * 
	 * @param target
	 *            目标对象
	 * @param activity
	 *            activity
	 */
	public static void inject(Object target, Activity activity) {
		try {
			injectViews(target, activity);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 注入控件
	 * 
	 * @param target
	 *            目标对象
	 * @param view
	 *            view
	 */
	public static void inject(Object target, View view) {
		try {
			injectViews(target, view);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private static void injectViews(Object target, Object viewSource)
			throws IllegalAccessException, NoSuchFieldException {
		// Fields come from the target's class and each superclass, so annotated fields declared in
		// a base class are injected too.
		List<Field> fields = ReflectUtil
				.getAllDeclaredFields(target.getClass());

		for (Field field : fields) {
			ViewId iSetView = field.getAnnotation(ViewId.class);
			if (iSetView != null) {
				int id = iSetView.value();
				View view = null;
				if (viewSource instanceof Activity) {
					view = ((Activity) viewSource).findViewById(id);
				} else if (viewSource instanceof View) {
					view = ((View) viewSource).findViewById(id);
				}
				// An id with no match leaves the field at its current value rather than setting it
				// to null.
				if (view != null) {
					field.setAccessible(true);
					field.set(target, view);
				}
			}
		}
	}
}
