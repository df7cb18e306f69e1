package com.yf.action;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a person does with the app's dialogs, and what the app starts. */
final class Ui {
	static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		latest().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the password dialog's field and presses its OK button. */
	static void enter(String text) {
		((EditText) shadowOf(latest()).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static void choose(int item) {
		shadowOf(latest()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a row of the screen's list, as a tap on it does. */
	static void row(Activity screen, int list, int position) {
		((ListView) screen.findViewById(list)).performItemClick(null, position, position);
	}

	/** The next activity that the app started, or null. */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The class name of the activity that intent starts, or null. */
	static String name(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The class name of the next activity that the app started, or null. */
	static String started() {
		return name(next());
	}
}
