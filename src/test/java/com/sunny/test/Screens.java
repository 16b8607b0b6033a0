package com.sunny.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

/** What the area tests share about the screens the app starts. */
public final class Screens {

	/** True when the app's next started activity is of this class; other ones before it are dropped. */
	public static boolean startedNext(Application app, Class<?> cls) {
		Intent i = shadowOf(app).peekNextStartedActivity();
		boolean found = i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
		if (i != null && !found) {
			shadowOf(app).getNextStartedActivity();
		}
		return found;
	}
}
