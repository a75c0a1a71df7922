/*
 * Assembles a CREATE TABLE statement as text. table names the table, each column call appends a
 * definition, and unique appends a table constraint. build wraps them all in parentheses.
 */
package com.evvitix.mbc2ndscreenandroid.util;

import android.text.TextUtils;

/**
 * Builds a CREATE TABLE statement column by column, in the order of the calls.
 */
public class TableCreateBuilder {

	private final String mTable;
	private final StringBuilder mColumns = new StringBuilder();

	private TableCreateBuilder(String table) {
		mTable = table;
	}

	public static TableCreateBuilder table(String table) {
		return new TableCreateBuilder(table);
	}

	public TableCreateBuilder primaryKey(String column) {
		return column(column, "INTEGER PRIMARY KEY AUTOINCREMENT");
	}

	public TableCreateBuilder columnText(String column) {
		return column(column, "TEXT");
	}

	public TableCreateBuilder columnTextNotNull(String column) {
		return column(column, "TEXT NOT NULL");
	}

	public TableCreateBuilder columnTextUnique(String column) {
		return column(column, "TEXT UNIQUE");
	}

	public TableCreateBuilder columnIntNotNull(String column) {
		return column(column, "INTEGER NOT NULL");
	}

	/** A table constraint: the columns are unique together. */
	public TableCreateBuilder unique(String... columns) {
		// The leading comma is always written, so unique must follow at least one column; for
		// example, unique("a", "b") adds ", UNIQUE (a, b)".
		mColumns.append(", UNIQUE (").append(TextUtils.join(", ", columns)).append(')');
		return this;
	}

	public String build() {
		return "CREATE TABLE " + mTable + " (" + mColumns + ")";
	}

	private TableCreateBuilder column(String column, String definition) {
		// The separator goes before every column but the first, giving for example "_id INTEGER
		// PRIMARY KEY AUTOINCREMENT, name TEXT".
		if (mColumns.length() > 0) {
			mColumns.append(", ");
		}
		mColumns.append(column).append(' ').append(definition);
		return this;
	}
}
