package com.evvitix.mbc2ndscreenandroid.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table, selection and projection of one query, update or delete. Each where() part
 * is wrapped in parentheses and joined with AND; its values go in as selection arguments.
 */
public class SelectionBuilder {

	private String mTable = null;
	private final Map<String, String> mProjectionMap = new HashMap<String, String>();
	private final StringBuilder mSelection = new StringBuilder();
	private final List<String> mSelectionArgs = new ArrayList<String>();

	public SelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/**
	 * A projection column named column is read from expression, as "expression AS column".
	 */
	public SelectionBuilder map(String column, String expression) {
		mProjectionMap.put(column, expression + " AS " + column);
		return this;
	}

	/**
	 * Appends a selection part. A null or empty selection adds nothing, not even its arguments.
	 */
	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (selection == null || selection.length() == 0) {
			return this;
		}

		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				mSelectionArgs.add(arg);
			}
		}
		return this;
	}

	/**
	 * Appends "column=?" with value as its argument.
	 */
	public SelectionBuilder whereEquals(String column, String value) {
		return where(column + "=?", value);
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		return db.query(mTable, mapColumns(columns), getSelection(), getSelectionArgs(), null,
				null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(mTable, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}

	private String getSelection() {
		return mSelection.toString();
	}

	private String[] getSelectionArgs() {
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}

	/**
	 * A null projection stays null (all stored columns); mapped columns are replaced by their
	 * expressions.
	 */
	private String[] mapColumns(String[] columns) {
		if (columns == null) {
			return null;
		}
		String[] mapped = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String target = mProjectionMap.get(columns[i]);
			mapped[i] = target != null ? target : columns[i];
		}
		return mapped;
	}
}
