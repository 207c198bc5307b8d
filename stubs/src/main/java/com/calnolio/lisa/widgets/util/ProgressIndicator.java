// Stand-in for the maker's library com.calnolio.lisa.widgets.util: a turning wheel of spokes that shows that work goes on, turned by a Swing timer while it is shown.
package com.calnolio.lisa.widgets.util;

public class ProgressIndicator extends javax.swing.JComponent {

	private final int strokeWidth;
	private final int innerRadius;
	private final int spokes;
	private int step;
	private final javax.swing.Timer timer;

	/** Spokes of the given width start at the inner radius and reach the edge; the brightest one moves round. */
	public ProgressIndicator(int strokeWidth, int innerRadius, int spokes) {
		this.strokeWidth = strokeWidth;
		this.innerRadius = innerRadius;
		this.spokes = Math.max(1, spokes);
		this.timer = new javax.swing.Timer(100, e -> {
			step = (step + 1) % this.spokes;
			repaint();
		});
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	@Override
	protected void paintComponent(java.awt.Graphics g) {
		java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
		g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new java.awt.BasicStroke(strokeWidth, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND));
		double cx = getWidth() / 2.0;
		double cy = getHeight() / 2.0;
		double outer = Math.max(innerRadius + 1, Math.min(cx, cy) - strokeWidth / 2.0);
		java.awt.Color color = getForeground() == null ? java.awt.Color.GRAY : getForeground();
		for (int i = 0; i < spokes; i++) {
			int age = (step - i + spokes) % spokes;
			int alpha = 255 - age * 200 / spokes;
			g2.setColor(new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
			double angle = 2 * Math.PI * i / spokes;
			g2.draw(new java.awt.geom.Line2D.Double(cx + innerRadius * Math.cos(angle), cy + innerRadius * Math.sin(angle),
					cx + outer * Math.cos(angle), cy + outer * Math.sin(angle)));
		}
		g2.dispose();
	}
}
