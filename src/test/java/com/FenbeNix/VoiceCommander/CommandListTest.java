/*
 * Drives the command list from the main screen and checks its rows, its delete button and its
 * limit on new commands. Rows are read as maps from the list's adapter: row 0 is the add row and
 * each later row is one stored command in slot order. Each test fills slots through store or
 * SpeakTest.storeThree and calls hear() so that the main screen's recording hears only background.
 */
package com.FenbeNix.VoiceCommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class CommandListTest extends AppHost {
	static Object icon(ListAdapter rows, int row) {
		// Each row is a map whose "action" entry holds a drawable resource id or, for the app
		// command in these tests, a Drawable.
		return ((Map<?, ?>) rows.getItem(row)).get("action");
	}

	static void pressDelete(ListView lv, int row) {
		// Builds a view for the row straight from the adapter and clicks that view's delete child.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.delete).performClick();
	}

	@Test
	public void menuAndImageOpenTheListWhoseAddRowCloses() throws Exception {
		SpeakTest.storeThree();
		hear();
		ActivityController<VoiceCommander> main = launch();
		assertTrue(shadowOf(main.get()).clickMenuItem(1));
		DefineCommands list = follow(main.get(), DefineCommands.class).get();
		ListAdapter rows = ((ListView) list.findViewById(R.id.list)).getAdapter();
		// The three stored commands plus the add row.
		assertEquals(4, rows.getCount());
		assertEquals(list.getString(R.string.addcommand), ((Map<?, ?>) rows.getItem(0)).get("command"));
		assertEquals(android.R.drawable.ic_input_add, icon(rows, 0));
		assertTrue(icon(rows, 1) instanceof Drawable);
		assertEquals(android.R.drawable.sym_action_call, icon(rows, 2));
		assertEquals(R.drawable.bookmark, icon(rows, 3));
		// The test expects delete on the add row to close the list instead of asking.
		pressDelete(list.findViewById(R.id.list), 0);
		assertTrue(list.isFinishing());
		main.get().findViewById(R.id.definecommands).performClick();
		follow(main.get(), DefineCommands.class);
	}

	@Test
	public void deleteAsksThenRemovesAndTheMainScreenRefreshes() throws Exception {
		SpeakTest.storeThree();
		hear();
		ActivityController<VoiceCommander> main = launch();
		ActivityController<DefineCommands> list = openList(main);
		ListView lv = list.get().findViewById(R.id.list);
		// Row 2 is slot 1, call bob, because row 0 is the add row.
		pressDelete(lv, 2);
		assertEquals("Delete the command \"call bob\" ?", message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, lv.getAdapter().getCount());
		File coms = new File(DIR, "coms.dat");
		// A folder named coms.dat makes writing the file impossible during the first pause. After
		// it is removed, a fresh launch can show the two remaining commands only if a later step
		// writes the file again.
		coms.delete();
		new File(coms, "full").mkdirs();
		list.pause();
		new File(coms, "full").delete();
		coms.delete();
		list.resume().pause();
		main.resume();
		assertEquals("Hello, say a command: mail, news...", text(main.get(), R.id.commandlist));
		assertEquals("Hello, say a command: mail, news...", text(launch().get(), R.id.commandlist));
	}

	@Test
	public void theSeventhCommandOffersTheUpgradeInstead() throws Exception {
		// Six commands fill slots 0 to 5, so clicking the add row meets the limit.
		for (int i = 0; i < 6; i++) store(i, "call " + i, "k ao l", 2, "Call " + i, "55" + i);
		GlobalData.instance.saveCommand();
		hear();
		DefineCommands list = openList(launch()).get();
		ListView lv = list.findViewById(R.id.list);
		lv.performItemClick(null, 0, 0);
		assertEquals(list.getString(R.string.upgrade_hint), message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals("http://market.android.com/details?id=com.FenbeNix.VoiceControl", store.getDataString());
		lv.performItemClick(null, 0, 0);
		// Declining closes the dialog, starts nothing and keeps all six commands.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(dialog());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(6, GlobalData.instance.num_commands);
	}
}
