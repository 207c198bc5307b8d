// Stand-in for the maker's library com.calnolio.awt: shows a document component in AWT/Swing as a label of its text (scaled by the surface's zoom factor); the component projects while shown.
package com.calnolio.awt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.document.element.component.Component;

public final class AwtSurface {

	private final Component component;
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JLabel label = new JLabel();
	private final Font baseFont = label.getFont();
	private final Consumer<ObjectChangeEvent<String>> textListener = e -> SwingUtilities.invokeLater(this::refresh);
	private final Consumer<ObjectChangeEvent<Double>> zoomListener = e -> SwingUtilities.invokeLater(this::refresh);

	private AwtSurface(Component component) {
		this.component = component;
		panel.add(label, BorderLayout.NORTH);
		component.text.onChanged(textListener);
		component.surface().zoomFactor.onChanged(zoomListener);
		refresh();
		component.projecting.set(true);
	}

	public static AwtSurface of(Component component) {
		return new AwtSurface(component);
	}

	private void refresh() {
		String text = component.text.get();
		label.setText(text == null ? "" : text);
		Double zoom = component.surface().zoomFactor.get();
		if (baseFont != null && zoom != null && zoom > 0) {
			label.setFont(baseFont.deriveFont((float) (baseFont.getSize2D() * zoom)));
		}
	}

	public java.awt.Component awtComponent() {
		return panel;
	}

	public void destroy() {
		component.text.offChanged(textListener);
		component.surface().zoomFactor.offChanged(zoomListener);
		component.projecting.set(false);
		panel.removeAll();
	}
}
