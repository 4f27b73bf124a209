/*
 * Opens one screen under Robolectric and prints its visible views as an indented tree. With no
 * screen property, Main_Activity starts. Otherwise CommonActivity gets an intent that names a
 * class in com.elvelor.fragment and a title that defaults to the screen name. The main looper is
 * then advanced before print walks the decor view depth-first.
 */
package com.elvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Not a test: starts the app under Robolectric against the backend stand-in and prints what its
 * screen shows (README). -Dscreen=<fragment simple name> opens that screen in CommonActivity,
 * otherwise Main_Activity starts.
 */
public class ShowScreen extends AppTestBase {
	@Test
	public void show() {
		String screen = System.getProperty("screen", "");
		Activity a;
		if (screen.isEmpty()) {
			a = Robolectric.buildActivity(Main_Activity.class).setup().get();
		} else {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
					.putExtra("title", System.getProperty("title", screen))
					.putExtra("FragmentID", "com.elvelor.fragment." + screen);
			a = Robolectric.buildActivity(CommonActivity.class, i).setup().get();
		}
		// Forty rounds give 4 s of looper time and about 2 s of real time, so replies that need
		// real time to pass can still post back. An interrupt stops the wait and prints what is
		// there.
		for (int n = 0; n < 40; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		print(a.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// A view that is invisible or gone is skipped with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Only positive ids are resolved to entry names, since a view without an id has NO_ID
		// (-1).
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		// Views print only with text or an id, but children are walked either way.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + ((TextView) v).getText());
		else if (!id.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + " " + id);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
