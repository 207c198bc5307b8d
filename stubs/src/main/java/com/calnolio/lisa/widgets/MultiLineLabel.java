// Stand-in for the maker's library com.calnolio.lisa.widgets: a read-only, wrapping, multi-line label.
package com.calnolio.lisa.widgets;

import java.awt.Dimension;

import javax.swing.JTextArea;
import javax.swing.UIManager;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class MultiLineLabel extends JTextArea {

	private Data<?> data = Text.NIL;
	private boolean fakeWidth;
	private boolean fakeHeight;

	public MultiLineLabel() {
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		setFocusable(false);
		setFont(UIManager.getFont("Label.font"));
	}

	public MultiLineLabel(Data<?> data) {
		this();
		setTextAsData(data);
	}

	public void setTextAsData(Data<?> data) {
		this.data = data == null ? Text.NIL : data;
		setText(String.valueOf(this.data));
	}

	public Data<?> getTextAsData() {
		return data;
	}

	public void setText(Data<?> data) {
		setTextAsData(data);
	}

	/** Lets the label report a small preferred width/height, so a form layout can wrap it instead of growing. */
	public void setFakePreferredSize(boolean fakeWidth, boolean fakeHeight) {
		this.fakeWidth = fakeWidth;
		this.fakeHeight = fakeHeight;
	}

	/**
	 * Not laid out yet (e.g. while its dialog is packed), a label given a minimum width wraps its text at that width and
	 * asks for the height of all its lines; laid out, the text area wraps at its own width.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (getWidth() == 0 && getLineWrap() && isMinimumSizeSet() && getMinimumSize().width > d.width) {
			java.awt.Insets insets = getInsets();
			javax.swing.text.View view = getUI().getRootView(this);
			view.setSize(getMinimumSize().width - insets.left - insets.right, Integer.MAX_VALUE);
			d = new Dimension(getMinimumSize().width, (int) Math.ceil(view.getPreferredSpan(javax.swing.text.View.Y_AXIS)) + insets.top + insets.bottom);
		}
		return new Dimension(fakeWidth ? Math.min(d.width, 100) : d.width, fakeHeight ? Math.min(d.height, 20) : d.height);
	}
}
