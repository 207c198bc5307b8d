// Stand-in for the maker's library com.calnolio.common: a dashed line border of the given thickness.
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class DashedBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final int thickness;

	public DashedBorder(int thickness) {
		this.thickness = thickness;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setColor(c.getForeground());
			g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 4f * thickness, 3f * thickness }, 0f));
			int half = thickness / 2;
			g2.drawRect(x + half, y + half, width - thickness, height - thickness);
		} finally {
			g2.dispose();
		}
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(thickness, thickness, thickness, thickness);
	}
}
