/*
 * A ContentProvider registered under MediaStore.AUTHORITY that treats a content Uri's path as a
 * file path. call turns a file path into such a Uri in EXTRA_STREAM, query returns that path in
 * the DATA column, and openFile opens the file itself. insert, delete and update change nothing.
 */
package com.valsaria.t.trunk;

import java.io.File;
import java.io.FileNotFoundException;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

/** The phone's media store: content://media/<path> is the file at path (_data); "scan_file" gives a file its Uri. */
public class Gallery extends ContentProvider {

	static final String AUTHORITY = MediaStore.AUTHORITY;

	static Uri uriOf(File file) {
		return Uri.parse("content://" + AUTHORITY + file.getAbsolutePath());
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// The method name and extras are ignored; arg must be a file path.
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uriOf(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Projection, selection and order are ignored: the cursor always has one DATA column and
		// one row.
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		c.addRow(new Object[] { uri.getPath() });
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// parseMode turns strings such as "r" or "rw" into open flags; a missing file raises
		// FileNotFoundException.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri is reported as a JPEG, whatever the file holds.
		return "image/jpeg";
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
