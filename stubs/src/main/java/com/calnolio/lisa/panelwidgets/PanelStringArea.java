// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a text area showing and setting a String value of a panel model.
package com.calnolio.lisa.panelwidgets;

import java.awt.Dimension;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.widgets.LNTextArea;

public class PanelStringArea extends LNTextArea {

	private final PanelBinding binding = new PanelBinding(v -> setText(v == null ? "" : v.toString()));
	private boolean fakeWidth;
	private boolean fakeHeight;

	public PanelStringArea() {
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				binding.store(getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				binding.store(getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				binding.store(getText());
			}
		});
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}

	/** Lets the area report a small preferred size, so a form layout can wrap it instead of growing. */
	public void setFakePreferredSize(boolean fakeWidth, boolean fakeHeight) {
		this.fakeWidth = fakeWidth;
		this.fakeHeight = fakeHeight;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(fakeWidth ? Math.min(d.width, 100) : d.width, fakeHeight ? Math.min(d.height, 40) : d.height);
	}
}
