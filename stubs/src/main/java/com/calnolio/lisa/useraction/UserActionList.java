// Stand-in for the maker's library com.calnolio.lisa.useraction: a titled list of user actions, separators and sub-lists (a menu).
package com.calnolio.lisa.useraction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

public class UserActionList {

	public static final UserActionList EMPTY_USER_ACTION_LIST = new UserActionList();

	private final Data<?> title;
	private final com.calnolio.lisa.widgets.LNKeyStroke keyStroke;
	/** UserAction, UserActionList, or null for a separator. */
	private final List<Object> entries = new ArrayList<>();

	public UserActionList() {
		this(null);
	}

	public UserActionList(Data<?> title) {
		this(title, null);
	}

	public UserActionList(Data<?> title, com.calnolio.lisa.widgets.LNKeyStroke keyStroke) {
		this.title = title;
		this.keyStroke = keyStroke;
	}

	public com.calnolio.lisa.widgets.LNKeyStroke getKeyStroke() {
		return keyStroke;
	}

	public Data<?> getTitle() {
		return title;
	}

	public void add(UserAction action) {
		entries.add(action);
	}

	public void addChildren(UserActionList list) {
		entries.add(list);
	}

	public void addAll(UserActionList list) {
		entries.addAll(list.entries);
	}

	/** Adds a label line (no action) with the given font. */
	public void addLabel(Data<?> text, boolean bold, java.awt.Font font) {
		UserActionList label = new UserActionList(text);
		entries.add(label);
	}

	public void addSeparator() {
		entries.add(null);
	}

	public void clearList() {
		entries.clear();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public List<Object> getEntries() {
		return Collections.unmodifiableList(entries);
	}
}
