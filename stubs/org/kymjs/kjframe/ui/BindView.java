// Stand-in replacement for the KJFrame library, written for this app (not the library's code).
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a View field of a KJActivity or KJFragment to be filled from the layout by id when the
 * screen is created. With click = true the activity or fragment is also set as the view's click
 * listener, so taps arrive in widgetClick.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
	/** R.id of the view to bind. */
	int id();

	/** true: register the owning activity or fragment as the view's OnClickListener. */
	boolean click() default false;
}
