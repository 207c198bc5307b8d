// Stand-in for the maker's library com.calnolio.lisa.util: content put on the system clipboard (Swing/AWT): an object flavor, its text, and what was done with it (copy, cut, link).
package com.calnolio.lisa.util.clipboard;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ClipboardContent implements Transferable, ClipboardOwner {

	public static final byte COPY = 1;
	public static final byte CUT = 2;
	public static final byte LINK = 4;

	/** Is told when the content is no longer on the clipboard. */
	@FunctionalInterface
	public interface Owner {
		void lostOwnership();
	}

	private final byte type;
	private final DataFlavor flavor;
	private final String text;
	private final DataFlavor[] additionalFlavors;
	private Owner owner;

	protected ClipboardContent(byte type, DataFlavor flavor, String text, DataFlavor[] additionalFlavors) {
		this.type = type;
		this.flavor = flavor;
		this.text = text;
		this.additionalFlavors = additionalFlavors.clone();
	}

	private static Clipboard clipboard() {
		return GraphicsEnvironment.isHeadless() ? null : Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	protected static String toString(Object[] elements) {
		StringBuilder sb = new StringBuilder();
		for (Object e : elements) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(e);
		}
		return sb.toString();
	}

	/** The object of the given flavor on the clipboard, or null. */
	protected static Object objectFromClipboard(DataFlavor flavor) {
		Clipboard c = clipboard();
		if (c == null || !c.isDataFlavorAvailable(flavor)) {
			return null;
		}
		try {
			return c.getData(flavor);
		} catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
			return null;
		}
	}

	public static void clearClipboard() {
		Clipboard c = clipboard();
		if (c != null) {
			c.setContents(new StringSelection(""), null);
		}
	}

	public byte getType() {
		return type;
	}

	public boolean isCut() {
		return type == CUT;
	}

	public boolean isCopy() {
		return type == COPY;
	}

	public String getText() {
		return text;
	}

	public void toClipboard() {
		toClipboard(null);
	}

	public void toClipboard(Owner owner) {
		this.owner = owner;
		Clipboard c = clipboard();
		if (c != null) {
			c.setContents(this, this);
		}
	}

	/** Puts only the text of this content on the clipboard. */
	public void stringToClipboard() {
		Clipboard c = clipboard();
		if (c != null) {
			c.setContents(new StringSelection(text), null);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		List<DataFlavor> l = new ArrayList<>();
		if (flavor != null) {
			l.add(flavor);
		}
		l.addAll(Arrays.asList(additionalFlavors));
		l.add(DataFlavor.stringFlavor);
		return l.toArray(new DataFlavor[0]);
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor f) {
		return Arrays.asList(getTransferDataFlavors()).contains(f);
	}

	@Override
	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
		if (DataFlavor.stringFlavor.equals(f)) {
			return text;
		}
		if (flavor != null && flavor.equals(f)) {
			return this;
		}
		throw new UnsupportedFlavorException(f);
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		if (owner != null) {
			owner.lostOwnership();
		}
	}
}
