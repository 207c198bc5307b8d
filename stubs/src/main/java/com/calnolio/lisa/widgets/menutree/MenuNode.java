// Stand-in for the maker's library com.calnolio.lisa.widgets.menutree: a node of the main menu tree: a folder, or an entry that opens a section.
package com.calnolio.lisa.widgets.menutree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import com.calnolio.lisa.applicationframe.section.SectionClass;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public class MenuNode  {

	/** Names a menu node: by object id or by section key. */
	public static final class Key {
		private final Object value;

		public Key(long oid) {
			this.value = oid;
		}

		public Key(String sectionKey) {
			this.value = sectionKey;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Key && Objects.equals(value, ((Key) o).value);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(value);
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}

	private final Data<?> name;
	private final Supplier<? extends Data<?>> nameSupplier;
	private final Symbol symbol;
	private final Key key;
	private final long menuItemOID;
	private final String sectionKey;
	private final SectionClass sectionClass;
	private final int rowFormatID;
	private final boolean folder;
	private final List<MenuNode> children = new ArrayList<>();
	private MenuNode parent;

	/** An entry that opens the section of the class; its name is read anew from the supplier. */
	public MenuNode(Data<?> name, long oid, SectionClass sectionClass, int rowFormatID, boolean folder, Supplier<? extends Data<?>> nameSupplier) {
		this(name, nameSupplier, sectionClass == null ? Symbol.NIL : sectionClass.getSymbol(), new Key(oid), oid,
				sectionClass == null ? null : sectionClass.getKey(), sectionClass, rowFormatID, folder);
	}

	public MenuNode(long oid, Data<?> name, Symbol symbol, SectionClass sectionClass, String sectionKey, int rowFormatID, boolean folder) {
		this(name, null, symbol, new Key(oid), oid, sectionKey != null ? sectionKey : sectionClass == null ? null : sectionClass.getKey(), sectionClass, rowFormatID, folder);
	}

	public MenuNode(Data<?> name, Symbol symbol, Key key, String sectionKey, SectionClass sectionClass, int rowFormatID, boolean folder) {
		this(name, null, symbol, key, 0L, sectionKey, sectionClass, rowFormatID, folder);
	}

	public MenuNode(Data<?> name, Symbol symbol, Key key, String sectionKey, SectionClass sectionClass, boolean folder) {
		this(name, null, symbol, key, 0L, sectionKey, sectionClass, 0, folder);
	}

	private MenuNode(Data<?> name, Supplier<? extends Data<?>> nameSupplier, Symbol symbol, Key key, long menuItemOID, String sectionKey,
			SectionClass sectionClass, int rowFormatID, boolean folder) {
		this.name = name;
		this.nameSupplier = nameSupplier;
		this.symbol = symbol;
		this.key = key;
		this.menuItemOID = menuItemOID;
		this.sectionKey = sectionKey;
		this.sectionClass = sectionClass;
		this.rowFormatID = rowFormatID;
		this.folder = folder;
	}

	public void addChild(MenuNode child) {
		child.parent = this;
		children.add(child);
	}

	public List<MenuNode> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public MenuNode getParent() {
		return parent;
	}

	public Data<?> getName() {
		return nameSupplier != null ? nameSupplier.get() : name;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Key getKey() {
		return key;
	}

	/** The object id of the menu entry (0 for one named by a section key). */
	public long getMenuItemOID() {
		return menuItemOID;
	}

	/** The key of the section the entry opens; null for a folder. */
	public String getSectionKey() {
		return sectionKey;
	}

	public SectionClass getSectionClass() {
		return sectionClass;
	}

	public int getRowFormatID() {
		return rowFormatID;
	}

	public boolean isFolder() {
		return folder;
	}

	@Override
	public String toString() {
		return String.valueOf(getName());
	}
}
