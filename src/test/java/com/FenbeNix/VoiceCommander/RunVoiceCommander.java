package com.FenbeNix.VoiceCommander;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start in its host, Robolectric: mvn test -Dtest=RunVoiceCommander. It makes the app's
 * folder (installing the app makes it on a phone), launches VoiceCommander as the launcher does,
 * lets the main looper run and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunVoiceCommander {
	@Test
	public void start() throws Exception {
		new File("/data/data/com.FenbeNix.VoiceCommander/").mkdirs();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		VoiceCommander app = Robolectric.buildActivity(VoiceCommander.class, launch).setup().get();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("VoiceCommander: " + ((TextView) app.findViewById(R.id.commandlist)).getText());
		System.out.println("Status: " + ((TextView) app.findViewById(R.id.status)).getText());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
	}
}
