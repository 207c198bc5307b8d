/*
 * Shows three corporate design images in one row: left, center and right. Each label gets one of
 * the three slot oids that the resource manager resolves to the application node's left, center or
 * right resource. The labels are activated, listening to the model and loading their images,
 * before they are laid out.
 */
package com.calnolio.sarah.client.corporatedesign;

import com.calnolio.lisa.widgets.LNPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class LogoPanel extends LNPanel {
	
	private final LNResourceLabel leftLabel;
	private final LNResourceLabel centerLabel;
	private final LNResourceLabel rightLabel;
	
	private final int panelWidth;
	private final GridBagConstraints gridConstraints = new GridBagConstraints();
	
	/**
	 * constructor 
	 * @param panelWidth the width of the full panel - each label occupies one of three equally weighted grid cells
	 */
	public LogoPanel(int panelWidth) {
		leftLabel = new LNResourceLabel(4555L);
		centerLabel = new LNResourceLabel(4556L);
		rightLabel = new LNResourceLabel(4557L);
		this.panelWidth = panelWidth;
		activateLabels();
		layoutLabels();
	}
	
			
	private void activateLabels() {
		leftLabel.activate();
		centerLabel.activate();
		rightLabel.activate();
	}
		
	private void layoutLabels() {
		
		// Height is capped at 200 pixels while width is left unbounded.
		final int maxWidth = Integer.MAX_VALUE, maxHeight = 200;
		
		leftLabel.setMaximumSize(new Dimension(maxWidth, maxHeight));
		centerLabel.setMaximumSize(new Dimension(maxWidth, maxHeight));
		rightLabel.setMaximumSize(new Dimension(maxWidth, maxHeight));
		
		this.setLayout(new GridBagLayout());
		setCellConstraints(1, 0, GridBagConstraints.CENTER);
		// Add order does not set the position; gridx does. GridBagLayout copies the constraints on
		// add, so one object can be reused.
		this.add(centerLabel, gridConstraints);
		setCellConstraints(0, 0, GridBagConstraints.FIRST_LINE_START);
		this.add(leftLabel, gridConstraints);
		setCellConstraints(2, 0, GridBagConstraints.FIRST_LINE_END);
		this.add(rightLabel, gridConstraints);
	}
	
	private void setCellConstraints(int gridx, int gridy, int anchor) {
		gridConstraints.gridx = gridx;
		gridConstraints.gridy = gridy;
		// Each label occupies a single grid cell; equal weights share the width in thirds.
		gridConstraints.gridwidth = 1;
		gridConstraints.weightx = 0.33d;
		// Left hugs the top-left corner of its cell, right the top-right, and center stays in the
		// middle.
		gridConstraints.anchor = anchor;
	}
	
}
