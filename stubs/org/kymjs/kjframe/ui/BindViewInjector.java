// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.ui;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @BindView fields of an activity or fragment. Used by KJActivity and KJFragment only.
 */
public final class BindViewInjector {

	private BindViewInjector() {
	}

	/**
	 * Binds every @BindView field declared in target's class and its superclasses below stopAt to
	 * the view with that id under root; with click = true, target becomes the view's click
	 * listener. An id missing from the layout leaves the field as it is.
	 */
	public static void inject(View.OnClickListener target, Class<?> stopAt, View root) {
		for (Class<?> cls = target.getClass(); cls != stopAt; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = root.findViewById(bind.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (bind.click()) {
					view.setOnClickListener(target);
				}
			}
		}
	}
}
