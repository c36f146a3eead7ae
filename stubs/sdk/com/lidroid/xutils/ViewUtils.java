/** Stand-in for xUtils' ViewUtils (not served): binds an Activity's @ViewInject fields and @OnClick methods. */
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	public static void inject(final Activity activity) {
		try {
			for (Field f : activity.getClass().getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject != null) {
					f.setAccessible(true);
					f.set(activity, activity.findViewById(inject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Only @OnClick is bound here, while xUtils' ViewUtils also binds its other event
		// annotations such as @OnLongClick.
		for (final Method m : activity.getClass().getDeclaredMethods()) {
			OnClick click = m.getAnnotation(OnClick.class);
			if (click == null) continue;
			m.setAccessible(true);
			for (int id : click.value()) {
				activity.findViewById(id).setOnClickListener(v -> {
					try {
						m.invoke(activity, v);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				});
			}
		}
	}
}
