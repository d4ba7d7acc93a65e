package com.FenbeNix.VoiceCommander;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPackageManager;

/** The host's parts that the tests set up: the app's folder, installed apps, the microphone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	static final String DIR = "/data/data/com.FenbeNix.VoiceCommander/";

	@Before
	public void freshFolder() {
		new File(DIR).mkdirs();
		new File(DIR, "coms.dat").delete();
		new File(DIR, "engmodel.dat").delete();
		GlobalData.instance.num_commands = 0;
	}

	/** Recordings end within their test, so none posts into the next or takes its sounds. */
	@After
	public void recordingsEnd() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof VoiceCommander.recordThread) t.join();
	}

	/** Puts a command into slot n, as Save leaves it; its length is its number of phones. */
	static void store(int n, String text, String phones, int type, String name, String content) {
		GlobalData g = GlobalData.instance;
		g.commands[n] = text;
		g.defineTypes[n] = 1;
		g.phonelists[n] = phones;
		g.modellists[n] = new int[phones.split(" ").length];
		g.actionTypes[n] = type;
		g.actionNames[n] = name;
		g.actionPackages[n] = content;
		g.num_commands = n + 1;
	}

	static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/** Installs a package with a launcher activity. */
	static void install(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages().addActivityIfNotPresent(main);
		packages().addIntentFilterForActivity(main, filter);
	}

	/**
	 * The microphone: each recording hears a quiet background, then the next of these spans of
	 * loud sound (in ms, 0 for none), then silence. The background comes at a microphone's pace,
	 * so the recognition thread is up before voice starts, as on a device.
	 */
	static void hear(int... loudMs) {
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> heard = new ConcurrentHashMap<>();
		ShadowAudioRecord.setSourceProvider(record -> heard.computeIfAbsent(record, r -> {
			int loud = heard.size() < loudMs.length ? loudMs[heard.size()] * 16 : 0;
			AtomicInteger pos = new AtomicInteger();
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
					if (pos.get() < 8000) LockSupport.parkNanos(size * 62_500L);
					for (int i = 0; i < size; i++) {
						int p = pos.getAndIncrement();
						buffer[offset + i] = (short) (p < 8000 ? 100 : p < 8000 + loud ? 10000 : 0);
					}
					return size;
				}
			};
		}));
	}

	static ActivityController<VoiceCommander> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(VoiceCommander.class, launcher).setup();
	}

	/** Opens the activity that from has started, as the system does. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
		Intent it = shadowOf(from).getNextStartedActivity();
		if (!it.getComponent().getClassName().equals(screen.getName())) throw new AssertionError(it);
		return Robolectric.buildActivity(screen, it).setup();
	}

	/** Opens the command list from the main screen's define-commands image. */
	static ActivityController<DefineCommands> openList(ActivityController<VoiceCommander> main) {
		main.get().findViewById(R.id.definecommands).performClick();
		main.pause();
		return follow(main.get(), DefineCommands.class);
	}

	/** Lets the main looper run until done holds, while the app's own threads work. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Presses a dialog's button and lets the main looper hand the click on. */
	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
