// Stand-in for the maker's library com.calnolio.lisa.widgets.scroll: a scroll pane around a form component; a wheel turn it cannot follow goes on to the enclosing scroll pane.
package com.calnolio.lisa.widgets.scroll;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseWheelEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class LNScrollPane extends JScrollPane {

	public LNScrollPane() {
	}

	public LNScrollPane(Component view) {
		super(view);
	}

	public static LNScrollPane create() {
		return new LNScrollPane();
	}

	public static LNScrollPane create(Component view) {
		return new LNScrollPane(view);
	}

	public static LNScrollPane createForInnerFormPanel(Component panel) {
		LNScrollPane pane = new LNScrollPane(panel);
		pane.setBorder(null);
		pane.getVerticalScrollBar().setUnitIncrement(16);
		return pane;
	}

	/** A wheel turn this pane cannot follow (no scroll bar, or its bar at the end in that direction) goes on to the enclosing scroll pane. */
	@Override
	protected void processMouseWheelEvent(MouseWheelEvent e) {
		Container outer = SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		JScrollBar bar = e.isShiftDown() || !getVerticalScrollBar().isVisible() ? getHorizontalScrollBar() : getVerticalScrollBar();
		double rotation = e.getPreciseWheelRotation();
		BoundedRangeModel range = bar == null ? null : bar.getModel();
		if (outer != null && rotation != 0 && (range == null || !bar.isVisible()
				|| (rotation < 0 ? range.getValue() <= range.getMinimum() : range.getValue() + range.getExtent() >= range.getMaximum()))) {
			outer.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, outer));
			e.consume();
			return;
		}
		super.processMouseWheelEvent(e);
	}
}
