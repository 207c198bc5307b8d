// Stand-in for the maker's library com.calnolio.lisa.widgets: shows the memory this Java process uses (heap used of the most it may take), a bar brought up to date every second while it is shown.
package com.calnolio.lisa.widgets;

public class MemoryMonitorComponent extends javax.swing.JPanel {

	private static final long MB = 1024 * 1024;

	private final javax.swing.JProgressBar bar = new javax.swing.JProgressBar();
	private final javax.swing.Timer timer = new javax.swing.Timer(1000, e -> update());

	public MemoryMonitorComponent() {
		super(new java.awt.BorderLayout());
		bar.setStringPainted(true);
		add(bar, java.awt.BorderLayout.CENTER);
		update();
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

	private void update() {
		Runtime runtime = Runtime.getRuntime();
		long used = (runtime.totalMemory() - runtime.freeMemory()) / MB;
		long max = runtime.maxMemory() / MB;
		bar.setMaximum((int) max);
		bar.setValue((int) used);
		bar.setString(used + " MB / " + max + " MB");
	}
}
