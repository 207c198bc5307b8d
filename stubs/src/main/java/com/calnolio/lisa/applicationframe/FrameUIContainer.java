// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the application container that fills a frame, sizing and placing it.
package com.calnolio.lisa.applicationframe;

import java.awt.Dimension;
import java.awt.Point;

import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.ui_x.frame.XFrame;

public class FrameUIContainer extends UIContainer {

	private final XFrame frame;

	public FrameUIContainer(XFrame frame, ApplicationFrameProperties applicationFrameProperties) {
		super(frame, applicationFrameProperties);
		this.frame = frame;
		if (frame != null) {
			frame.setContentPane(this);
		}
	}

	public XFrame getXFrame() {
		return frame;
	}

	protected void setXFrameSize(Dimension frameInsets, XFrame frame, UIScaleContext scaleContext) {
		frame.pack();
	}

	protected void setXFrameLocation(Point frameInsets, XFrame frame, UIScaleContext scaleContext) {
		frame.setLocationRelativeTo(null);
	}
}
