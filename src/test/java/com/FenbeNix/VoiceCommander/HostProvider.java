/*
 * Serves test rows as a content provider. query answers with a MatrixCursor built from the static
 * arrays, choosing bookmarks or contacts by the URI's authority and ignoring the projection,
 * selection and order. The other operations store nothing.
 */
package com.FenbeNix.VoiceCommander;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** The host's contacts (phone rows) and browser bookmarks, which a test registers and fills. */
public class HostProvider extends ContentProvider {
	/**
	 * Each inner array is one row in the column order below, and tests replace these arrays before
	 * the app queries.
	 */
	static Object[][] contacts = {}, bookmarks = {};

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		boolean browser = uri.getAuthority().equals("browser");
		MatrixCursor c = new MatrixCursor(browser ? new String[] {"bookmark", "title", "url"}
				: new String[] {"display_name", "data1"});
		for (Object[] row : browser ? bookmarks : contacts) c.addRow(row);
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
