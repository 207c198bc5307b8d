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

	/** Logged in, the frame takes the screen's working area less the insets on each side (at least its preferred size); logged off, it packs to the login. */
	@Override
	protected void loginStateChanged(boolean loggedIn) {
		if (frame == null) {
			return;
		}
		if (loggedIn) {
			java.awt.Rectangle screen = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			setXFrameSize(new Dimension(screen.width / 10, screen.height / 10), frame, new UIScaleContext());
			setXFrameLocation(new Point(screen.x + screen.width / 10, screen.y + screen.height / 10), frame, new UIScaleContext());
		} else {
			frame.pack();
			frame.setLocationRelativeTo(null);
		}
		frame.validate();
	}

	protected void setXFrameSize(Dimension frameInsets, XFrame frame, UIScaleContext scaleContext) {
		java.awt.Rectangle screen = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension preferred = frame.getPreferredSize();
		frame.setSize(Math.max(preferred.width, screen.width - 2 * frameInsets.width), Math.max(preferred.height, screen.height - 2 * frameInsets.height));
	}

	protected void setXFrameLocation(Point frameInsets, XFrame frame, UIScaleContext scaleContext) {
		frame.setLocation(frameInsets);
	}
}
