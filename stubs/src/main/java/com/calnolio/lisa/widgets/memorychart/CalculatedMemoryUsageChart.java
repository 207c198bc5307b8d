// Stand-in for the maker's library com.calnolio.lisa.widgets.memorychart: a bar chart (Swing) of how the server's memory is used.
package com.calnolio.lisa.widgets.memorychart;

public class CalculatedMemoryUsageChart extends javax.swing.JPanel {

	private MemoryUsageProvider provider;

	public CalculatedMemoryUsageChart() {
		setPreferredSize(new java.awt.Dimension(400, 60));
	}

	/** Shows the provider's figures: the server's own use and the transient cache as shares of the physical memory. */
	public void setMemoryUsageProvider(com.calnolio.lisa.ui.UIContext context, MemoryUsageProvider provider) {
		this.provider = provider;
		repaint();
	}

	@Override
	protected void paintComponent(java.awt.Graphics g) {
		super.paintComponent(g);
		if (provider == null || provider.getTotalPhysicalInBytes() <= 0) {
			return;
		}
		double total = provider.getTotalPhysicalInBytes();
		int width = getWidth() - 2;
		int server = (int) (width * Math.min(1, provider.getBasicServerUsageInBytes() / total));
		int cache = (int) (width * Math.min(1, provider.getTransientCacheSizeInBytes() / total));
		int h = Math.min(24, getHeight() - 2);
		g.setColor(java.awt.Color.LIGHT_GRAY);
		g.fillRect(1, 1, width, h);
		g.setColor(new java.awt.Color(0x4A7EBB));
		g.fillRect(1, 1, server, h);
		g.setColor(new java.awt.Color(0x9BBB59));
		g.fillRect(1 + server, 1, Math.min(cache, width - server), h);
		g.setColor(getForeground());
		g.drawString((provider.getBasicServerUsageInBytes() >> 20) + " MB / " + (provider.getTotalPhysicalInBytes() >> 20) + " MB", 4, h + 16);
	}
}
