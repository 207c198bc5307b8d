// Stand-in for the maker's library com.calnolio.lisa.applicationframe.toolbar: a tool bar of named groups, in the order they were made.
package com.calnolio.lisa.applicationframe.toolbar;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolBar extends javax.swing.JToolBar {

	private final Map<String, ToolBarGroup> groups = new LinkedHashMap<>();

	/** The group of the key; made and added at the end if there is none. */
	public ToolBarGroup getOrCreateToolBarGroup(String key) {
		ToolBarGroup group = groups.get(key);
		return group != null ? group : newGroup(key);
	}

	/** A new empty group of the key, added at the end; it replaces an earlier group of that key. */
	public ToolBarGroup newGroup(String key) {
		ToolBarGroup old = groups.remove(key);
		if (old != null) {
			remove(old);
		}
		ToolBarGroup group = new ToolBarGroup(key);
		groups.put(key, group);
		add(group);
		return group;
	}
}
