/*
 * Runs the main screen's listening against AppHost's fake microphone and checks what each result
 * does: start an app, dial, browse, ask about a low score, or report silence, a missing app or a
 * recorder fault. Each launch records once, and hear sets the loud span for each successive
 * recording. A test that answers a dialog and listens again therefore lists two spans. Results are
 * awaited on the main looper while the recognition thread works.
 */
package com.FenbeNix.VoiceCommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

public class SpeakTest extends AppHost {
	static Intent started(VoiceCommander app) throws Exception {
		// Waits until an activity start is queued, then takes it.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	static AlertDialog asked(String text) throws Exception {
		await(() -> dialog() != null);
		assertEquals(text, message(dialog()));
		return dialog();
	}

	/**
	 * Three commands, one of each action type, with 2, 5 and 8 phones.
	 */
	static void storeThree() {
		install("com.example.mail");
		store(0, "mail", "m ey", 1, "Start mail", "com.example.mail");
		store(1, "call bob", "k ao l b aa", 2, "Call Bob", "555");
		store(2, "news", "n uw z p ey p er z", 3, "Browse News", "http://news.example/");
		GlobalData.instance.saveCommand();
	}

	@Test
	public void eachActionRunsAtOnceFromSpeech() throws Exception {
		storeThree();
		// 200 ms is 3200 loud samples at the 16 samples per ms that hear uses. The spans 200, 500
		// and 800 are 100 ms for each phone of mail, call bob and news.
		hear(200);
		VoiceCommander app = launch().get();
		assertEquals("com.example.mail", started(app).getComponent().getPackageName());
		assertTrue(app.isFinishing());
		assertEquals(2.5f, app.amplifyFactor, 0);
		hear(500);
		Intent dial = started(launch().get());
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555", dial.getDataString());
		hear(800);
		Intent view = started(launch().get());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/", view.getDataString());
	}

	@Test
	public void lowScoreAsksAndNoListensAgainThenYesRuns() throws Exception {
		storeThree();
		// 300 ms against the two phones of mail: the test expects a 50% score and a question
		// instead of a start.
		hear(300, 300);
		VoiceCommander app = launch().get();
		AlertDialog first = asked("Did you mean Start mail 50%");
		press(first, DialogInterface.BUTTON_NEGATIVE);
		// No listens again, so the second recording's span leads to the same question.
		await(() -> dialog() != null && dialog() != first);
		press(asked("Did you mean Start mail 50%"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.example.mail", started(app).getComponent().getPackageName());
	}

	@Test
	public void silenceOffersTryAgainAndAGoneAppIsNotFound() throws Exception {
		storeThree();
		// The first recording is silent, and the second hears 200 ms, which the test expects to
		// resolve to mail.
		hear(0, 200);
		VoiceCommander app = launch().get();
		AlertDialog novoice = asked(app.getString(R.string.novoice));
		// Removing the app before try again is pressed leaves the second result pointing at an app
		// that is gone.
		packages().removeActivity(new ComponentName("com.example.mail", "com.example.mail.Main"));
		packages().removePackage("com.example.mail");
		press(novoice, DialogInterface.BUTTON_POSITIVE);
		await(() -> dialog() != null && dialog() != novoice);
		press(asked(app.getString(R.string.appnotfound)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.isFinishing());
	}

	@Implements(AudioRecord.class)
	public static class FailingRecorder {
		@Implementation
		protected int getState() {
			// Every AudioRecord reports itself uninitialized, so the test needs no hear call.
			return AudioRecord.STATE_UNINITIALIZED;
		}
	}

	@Test
	@Config(shadows = FailingRecorder.class)
	public void aFailingRecorderShowsRecordErrorAndClosesTheApp() throws Exception {
		storeThree();
		VoiceCommander app = launch().get();
		press(asked(app.getString(R.string.recorderror)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.isFinishing());
	}

	/** Each recording's first read fails. */
	@Implements(AudioRecord.class)
	public static class FailingRead {
		/**
		 * Robolectric makes one shadow for each AudioRecord, so this flag starts false for each
		 * recording.
		 */
		boolean failed;

		@Implementation
		protected int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
			// Later reads report a full count but leave the buffer unchanged.
			if (failed) return sizeInShorts;
			failed = true;
			return AudioRecord.ERROR_INVALID_OPERATION;
		}
	}

	@Test
	@Config(shadows = FailingRead.class)
	public void aFailedReadShowsRecordError() throws Exception {
		storeThree();
		VoiceCommander app = launch().get();
		await(() -> !ShadowDialog.getShownDialogs().isEmpty());
		// Reads the first dialog shown, not the latest one.
		AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(app.getString(R.string.recorderror), message(error));
		press(error, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.isFinishing());
	}
}
