/* Stand-in for xUtils (not served by any registry): ViewUtils.inject sets @ViewInject fields and binds @OnClick methods. */
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	private ViewUtils() {
	}

	/** Injects the activity's own fields and handlers from its window's views. */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Injects the handler's fields and handlers (its class and superclasses) from the views under root. */
	public static void inject(Object handler, View root) {
		// superclasses first, so a subclass binding for the same id wins
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass())
			chain.add(0, c);
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null)
					injectField(handler, f, root.findViewById(vi.value()));
			}
			for (Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null)
					continue;
				// Only @OnClick and its value ids are bound; xUtils also binds other event
				// annotations and ids under a parentId.
				for (int id : oc.value()) {
					View v = root.findViewById(id);
					if (v != null)
						v.setOnClickListener(new Invoker(handler, m));
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("javax.");
	}

	private static void injectField(Object handler, Field f, View v) {
		if (v == null)
			return;
		// A field of the wrong type throws here, whereas xUtils catches injection errors and logs
		// them.
		if (!f.getType().isInstance(v))
			throw new IllegalStateException("@ViewInject " + f.getDeclaringClass().getName() + "." + f.getName()
					+ ": view is " + v.getClass().getName() + ", field wants " + f.getType().getName());
		try {
			f.setAccessible(true);
			f.set(Modifier.isStatic(f.getModifiers()) ? null : handler, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static class Invoker implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		Invoker(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
			method.setAccessible(true);
		}

		@Override
		public void onClick(View v) {
			Object target = Modifier.isStatic(method.getModifiers()) ? null : handler;
			try {
				if (method.getParameterTypes().length == 0)
					method.invoke(target);
				else
					method.invoke(target, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				if (cause instanceof Error)
					throw (Error) cause;
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
