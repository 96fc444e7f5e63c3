// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the @BindView fields of an activity or fragment. Used by KJActivity and KJFragment only.
 */
public final class BindViewInjector {

	private BindViewInjector() {
	}

	/**
	 * Binds every @BindView instance field declared in target's class and its superclasses below
	 * stopAt. Views are looked up through activity.findViewById when activity is given (so an
	 * activity's own findViewById override is honoured), otherwise through root.findViewById. An id
	 * missing from the layout leaves the field untouched and registers no listener.
	 *
	 * @throws IllegalStateException when the found view does not fit the field's type
	 */
	public static void inject(Object target, Class<?> stopAt, Activity activity, View root,
			View.OnClickListener listener) {
		if (activity == null && root == null) {
			return;
		}
		for (Class<?> cls = target.getClass(); cls != null && cls != stopAt && cls != Object.class;
				cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				View view = activity != null ? activity.findViewById(bind.id()) : root.findViewById(bind.id());
				if (view == null) {
					continue;
				}
				if (!field.getType().isInstance(view)) {
					throw new IllegalStateException("@BindView " + cls.getName() + "." + field.getName()
							+ ": view 0x" + Integer.toHexString(bind.id()) + " is a "
							+ view.getClass().getName() + ", not a " + field.getType().getName());
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("@BindView cannot set " + cls.getName() + "."
							+ field.getName(), e);
				}
				if (bind.click() && listener != null) {
					view.setOnClickListener(listener);
				}
			}
		}
	}
}
