/*
 * Walks EditCommand through adding, cancelling and editing commands: typing the text, entering
 * phones on PhoneticPad, and picking an action through a type dialog and then a dialog of apps,
 * contacts or bookmarks. HostProvider is registered under the contacts authority and under
 * "browser", and it supplies the rows those dialogs list. Dialogs are driven with choose, which
 * checks a row, presses OK and lets the main looper run until the dialog is replaced or closed, so
 * the next call sees the following dialog. As the tests' results show, row 1 of the type dialog
 * leads to contacts and row 2 leads to bookmarks.
 */
package com.FenbeNix.VoiceCommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EditCommandTest extends AppHost {
	static void choose(int row) throws Exception {
		// Keeps this dialog so that the wait below can tell when another dialog, or none, has
		// taken its place.
		AlertDialog d = dialog();
		shadowOf(d).clickOnItem(row);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> dialog() != d);
	}

	/** Opens EditCommand from the main screen: the list's row (0 adds a command). */
	static ActivityController<EditCommand> openEditor(int row) {
		// List row n is slot n - 1, because row 0 adds a command.
		DefineCommands list = openList(launch()).get();
		((ListView) list.findViewById(R.id.list)).performItemClick(null, row, row);
		return follow(list, EditCommand.class);
	}

	static int checked() {
		return dialog().getListView().getCheckedItemPosition();
	}

	@Test
	public void addCommandWithPadAndContact() throws Exception {
		Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
		// Two contacts share the name Bob, so the stored number is the only thing that shows which
		// one was chosen.
		HostProvider.contacts = new Object[][] {{"Ann", "111"}, {"Bob", "222"}, {"Bob", "333"}};
		hear();
		ActivityController<DefineCommands> list = openList(launch());
		ListView lv = list.get().findViewById(R.id.list);
		lv.performItemClick(null, 0, 0);
		list.pause();
		ActivityController<EditCommand> edit = follow(list.get(), EditCommand.class);
		EditText txt = edit.get().findViewById(R.id.commandtxt);
		txt.setText("call bob");
		txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
		edit.get().findViewById(R.id.definerow).performClick();
		edit.pause();
		ActivityController<PhoneticPad> pad = follow(edit.get(), PhoneticPad.class);
		// These six keys make the phones k ao l b aa b, each followed by a space.
		for (int id : new int[] {R.id.m_k, R.id.m_ao, R.id.m_l, R.id.m_b, R.id.m_aa, R.id.m_b})
			pad.get().findViewById(id).performClick();
		pad.get().findViewById(R.id.btok).performClick();
		assertTrue(pad.get().isFinishing());
		edit.resume();
		assertEquals("k ao l b aa b ", text(edit.get(), R.id.define));
		// Save stays hidden while the command has phones but no action.
		assertEquals(View.GONE, edit.get().findViewById(R.id.save).getVisibility());
		edit.get().findViewById(R.id.actionrow).performClick();
		// Type row 1 opens the contacts, and row 2 among them is the second Bob.
		choose(1);
		choose(2);
		assertEquals("Call Bob", text(edit.get(), R.id.action));
		View save = edit.get().findViewById(R.id.save);
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		assertTrue(edit.get().isFinishing());
		list.resume();
		assertEquals(2, lv.getAdapter().getCount());
		list.pause();
		VoiceCommander again = launch().get();
		assertEquals("Hello, say a command: call bob...", text(again, R.id.commandlist));
		// The stored number belongs to the second Bob, so rows are told apart by number, not by
		// name.
		assertEquals("333", GlobalData.instance.actionPackages[0]);
	}

	@Test
	public void cancelStoresNothing() {
		hear();
		EditCommand edit = openEditor(0).get();
		((EditText) edit.findViewById(R.id.commandtxt)).setText("call bob");
		edit.findViewById(R.id.editcancel).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(0, GlobalData.instance.num_commands);
	}

	@Test
	public void editPreselectsTheStoredChoiceAndSaveReplacesItsSlot() throws Exception {
		Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
		// The stored 555 belongs to the second Bob, while the first Bob has 222.
		HostProvider.contacts = new Object[][] {{"Ann", "111"}, {"Bob", "222"}, {"Bob", "555"}};
		SpeakTest.storeThree();
		hear();
		// Row 2 is slot 1, call bob.
		EditCommand edit = openEditor(2).get();
		assertEquals("call bob", text(edit, R.id.commandtxt));
		assertEquals("k ao l b aa", text(edit, R.id.define));
		assertEquals("Call Bob", text(edit, R.id.action));
		edit.findViewById(R.id.actionrow).performClick();
		// For a stored call command, the type dialog preselects contacts.
		assertEquals(1, checked());
		choose(1);
		// The preselected contact is the one whose number matches (row 2), not the first row with
		// the same name.
		assertEquals(2, checked());
		choose(0);
		EditText txt = edit.findViewById(R.id.commandtxt);
		txt.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		txt.setText("call ann");
		edit.findViewById(R.id.save).performClick();
		// Saving an edit keeps three commands and overwrites slot 1 in place.
		assertEquals(3, GlobalData.instance.num_commands);
		assertEquals("call ann", GlobalData.instance.commands[1]);
		assertEquals("Call Ann", GlobalData.instance.actionNames[1]);
		assertEquals("111", GlobalData.instance.actionPackages[1]);
		// Row 1 is slot 0, the app command, so its stored app should be the preselected row.
		edit = openEditor(1).get();
		edit.findViewById(R.id.actionrow).performClick();
		choose(0);
		assertEquals("com.example.mail", GlobalData.instance.appInfo.get(checked()).get("packageName"));
	}

	@Test
	public void aStoredContactOrBookmarkThatIsGonePreselectsTheFirstRow() throws Exception {
		Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(HostProvider.class, "browser");
		HostProvider.contacts = new Object[][] {{"Ann", "111"}};
		HostProvider.bookmarks = new Object[][] {{"1", "News", "http://news.example/"},
				{"1", "Mail", "http://mail.example/"}};
		// Neither this number nor the page stored in slot 1 is among the provider's rows.
		store(0, "call joe", "k ao l", 2, "Call Joe", "999");
		store(1, "old news", "ow l d", 3, "Browse Old", "http://old.example/");
		GlobalData.instance.saveCommand();
		hear();
		// Row 1 is the call command and row 2 is the browse command.
		openEditor(1).get().findViewById(R.id.actionrow).performClick();
		choose(1);
		assertEquals(0, checked());
		openEditor(2).get().findViewById(R.id.actionrow).performClick();
		choose(2);
		assertEquals(0, checked());
	}

	@Test
	public void contactsGiveARowANumberAndBookmarksLeaveHistoryOut() throws Exception {
		Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(HostProvider.class, "browser");
		HostProvider.contacts = new Object[][] {{"Ann", "111"}, {"Bob", "222"}, {"Bob", "333"}};
		// A bookmark value of 0 marks a history entry, which the list is expected to leave out.
		HostProvider.bookmarks = new Object[][] {{"1", "News", "http://news.example/"},
				{"0", "Visited", "http://visited.example/"}, {"1", "Mail", "http://mail.example/"}};
		hear();
		EditCommand edit = openEditor(0).get();
		edit.findViewById(R.id.actionrow).performClick();
		choose(1);
		// Both Bobs stay, one row for each number.
		assertEquals(3, dialog().getListView().getAdapter().getCount());
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		edit.findViewById(R.id.actionrow).performClick();
		choose(2);
		// Bookmark row 1 is Mail rather than the history row, which shows that history was left
		// out.
		choose(1);
		assertEquals("Browse Mail", text(edit, R.id.action));
		// The chosen page's address is held in actionPackage before any save.
		assertEquals("http://mail.example/", GlobalData.instance.actionPackage);
	}

	@Test
	public void noContactOrBookmarkShowsTheError() throws Exception {
		Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(HostProvider.class, "browser");
		// Both providers then answer with empty cursors.
		HostProvider.contacts = HostProvider.bookmarks = new Object[][] {};
		hear();
		EditCommand edit = openEditor(0).get();
		edit.findViewById(R.id.actionrow).performClick();
		choose(1);
		assertEquals(edit.getString(R.string.nocontact), message(dialog()));
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		edit.findViewById(R.id.actionrow).performClick();
		choose(2);
		assertEquals(edit.getString(R.string.nobookmark), message(dialog()));
	}
}
