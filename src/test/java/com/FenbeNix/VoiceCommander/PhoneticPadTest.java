/*
 * Checks PhoneticPad opened from an empty EditCommand: key presses append phones, the delete
 * button removes the last one, a touch shows a preview of the key, and OK hands the phones' model
 * numbers to GlobalData.
 */
package com.FenbeNix.VoiceCommander;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PhoneticPadTest extends AppHost {
	static PhoneticPad openPad(ActivityController<EditCommand> edit) {
		// Clicking the phones row starts the pad, which follow then opens.
		edit.get().findViewById(R.id.definerow).performClick();
		return follow(edit.get(), PhoneticPad.class).get();
	}

	@Test
	public void keysAppendUpToThirtyPhonesShowAPreviewAndOkSetsTheModels() {
		hear();
		ActivityController<EditCommand> edit = EditCommandTest.openEditor(0);
		PhoneticPad pad = openPad(edit);
		View aa = pad.findViewById(R.id.m_aa);
		// Thirty-one presses leave thirty phones, so the last press is ignored.
		for (int i = 0; i < 31; i++) aa.performClick();
		assertEquals("aa ".repeat(30), text(pad, R.id.phonemes));
		pad.findViewById(R.id.btdel).performClick();
		pad.findViewById(R.id.m_b).performClick();
		// After one delete, the first b brings the count back to thirty and the second b is
		// ignored.
		pad.findViewById(R.id.m_b).performClick();
		assertEquals("aa ".repeat(29) + "b ", text(pad, R.id.phonemes));

		View keydown = pad.findViewById(R.id.keydown);
		// For a touch down at (5, 400), the test expects the preview at x 0 and y 250, showing the
		// key's phone.
		aa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 400, 0));
		assertEquals(View.VISIBLE, keydown.getVisibility());
		assertEquals("aa", text(pad, R.id.keydown));
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) keydown.getLayoutParams();
		assertEquals(0, at.x);
		assertEquals(250, at.y);
		aa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 400, 0));
		assertEquals(View.GONE, keydown.getVisibility());

		pad.findViewById(R.id.btok).performClick();
		assertTrue(pad.isFinishing());
		int[] models = GlobalData.instance.modellist;
		assertEquals(30, models.length);
		// The first and last entries are the numbers the test expects for aa and b.
		assertArrayEquals(new int[] {7, 30}, new int[] {models[0], models[29]});
		edit.resume();
		pad = openPad(edit);
		assertEquals("aa ".repeat(29) + "b ", text(pad, R.id.phonemes));
		pad.findViewById(R.id.btok).performClick();
		// Pressing OK again with unchanged phones keeps the same array instead of making a new
		// one.
		assertSame(models, GlobalData.instance.modellist);
	}

	@Test
	public void deleteRemovesTheLastPhoneOrClearsTheLastOne() {
		hear();
		PhoneticPad pad = openPad(EditCommandTest.openEditor(0));
		pad.findViewById(R.id.m_ch).performClick();
		pad.findViewById(R.id.m_ae).performClick();
		// The keys give ch then ae, so one delete leaves ch and a second delete clears the text.
		pad.findViewById(R.id.btdel).performClick();
		assertEquals("ch ", text(pad, R.id.phonemes));
		pad.findViewById(R.id.btdel).performClick();
		assertEquals("", text(pad, R.id.phonemes));
	}
}
