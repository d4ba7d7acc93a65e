/*
 * Checks the main screen's start: the files a first start creates, the listing of stored commands
 * and where that listing is cut, commands lost to a cut file or a removed app, and whether
 * destroying the screen ends the recognition thread. Tests fill slots through store and
 * saveCommand before launching.
 */
package com.FenbeNix.VoiceCommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppHost {
	@Test
	public void firstStartCopiesTheFilesAndShowsNoCommand() throws Exception {
		ActivityController<VoiceCommander> main = launch();
		VoiceCommander app = main.get();
		// AppHost's @Before deleted both files, so the launch must have created them.
		assertTrue(new File(DIR, "engmodel.dat").exists());
		assertTrue(new File(DIR, "coms.dat").exists());
		assertEquals(app.getString(R.string.nocommand), text(app, R.id.commandlist));
		assertEquals(app.getString(R.string.pleasespeak), text(app, R.id.status));
		await(() -> app.recogHandler != null);
		// The recognition thread is the one running recogHandler's looper.
		Thread recognition = app.recogHandler.getLooper().getThread();
		main.pause().stop().destroy();
		// The join is bounded, so a thread that keeps running fails the assertion instead of
		// hanging the test.
		recognition.join(5000);
		assertFalse(recognition.isAlive());
	}

	@Test
	public void storedCommandsAreListedAndListenedFor() throws Exception {
		store(0, "call bob", "k ao l b aa", 2, "Call Bob", "555");
		store(1, "news", "n uw z", 3, "Browse News", "http://news.example/");
		GlobalData.instance.saveCommand();
		hear();
		VoiceCommander app = launch().get();
		assertEquals("Hello, say a command: call bob, news...", text(app, R.id.commandlist));
		await(() -> app.getString(R.string.recording).equals(text(app, R.id.status)));
		assertEquals(app.getString(R.string.recording), text(app, R.id.status));
	}

	@Test
	public void aCutFileKeepsTheCommandsReadWhole() throws Exception {
		store(0, "call bob", "k ao l b aa", 2, "Call Bob", "555");
		store(1, "news", "n uw z", 3, "Browse News", "http://news.example/");
		GlobalData.instance.saveCommand();
		try (RandomAccessFile coms = new RandomAccessFile(new File(DIR, "coms.dat"), "rw")) {
			// Cutting the last four bytes leaves the second command incomplete, so only the first
			// is listed.
			coms.setLength(coms.length() - 4);
		}
		hear();
		assertEquals("Hello, say a command: call bob...", text(launch().get(), R.id.commandlist));
	}

	@Test
	public void appCommandsWhoseAppIsGoneAreDroppedOnLoad() {
		install("com.example.mail");
		store(0, "mail", "m ey", 1, "Start mail", "com.example.mail");
		// This package was never installed, so the command is dropped and call bob moves into slot
		// 1.
		store(1, "games", "g ey m z", 1, "Start games", "com.example.games");
		store(2, "call bob", "k ao l b aa", 2, "Call Bob", "555");
		GlobalData.instance.saveCommand();
		hear();
		VoiceCommander app = launch().get();
		assertEquals("Hello, say a command: mail, call bob...", text(app, R.id.commandlist));
		assertEquals("555", GlobalData.instance.actionPackages[1]);
	}

	@Test
	public void aLongListIsCutAtTheFirstCommaPastOneHundredCharacters() {
		// Each name is 24 characters long. Joined with ", ", the first four names reach 102
		// characters, the first length past 100, so the list stops after the fourth.
		for (int i = 0; i < 6; i++) store(i, "call my friend number " + i, "k ao l", 2, "Call", "55" + i);
		GlobalData.instance.saveCommand();
		hear();
		String list = text(launch().get(), R.id.commandlist);
		assertEquals("Hello, say a command: call my friend number 0, call my friend number 1, "
				+ "call my friend number 2, call my friend number 3...", list);
	}
}
