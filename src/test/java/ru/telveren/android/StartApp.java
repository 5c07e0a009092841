/*
 * The app's start under Robolectric, its host here: starts the list server replacement, launches
 * the main screen as the launcher does and prints what it shows. Run: mvn -q test -Dtest=StartApp
 * (-Dadd=Market,Party first types and adds those lists on the screen, as a user would).
 */
package ru.telveren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import listserver.ListServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ListServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ru.telveren.android");
		Activity activity = Robolectric.buildActivity(GroceryListActivity.class, launch).setup().get();
		for (String name : System.getProperty("add", "").split(","))
			if (!name.isEmpty()) {
				((TextView) activity.findViewById(R.id.add_name_list)).setText(name);
				activity.findViewById(R.id.button_add_list).performClick();
			}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view.getContentDescription() != null) {
			System.out.println("[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
