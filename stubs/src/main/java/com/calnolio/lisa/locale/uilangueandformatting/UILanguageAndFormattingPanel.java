// Stand-in for the maker's library com.calnolio.lisa.locale: a Swing panel with the rows (label and chooser) of the language-and-formatting settings.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import com.calnolio.lisa.panelwidgets.PanelModel;

public class UILanguageAndFormattingPanel extends JPanel {

	private final UILanguageAndFormattingRow[] rows;

	public UILanguageAndFormattingPanel(UILanguageAndFormattingRow[] rows) {
		super(new GridBagLayout());
		this.rows = rows.clone();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 8);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < rows.length; i++) {
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(rows[i].getLabelComponent(), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(rows[i].getSelectionComponent(), c);
		}
	}

	public void init(PanelModel model) {
		for (UILanguageAndFormattingRow r : rows) {
			r.init(model);
		}
	}

	public void activate() {
		for (UILanguageAndFormattingRow r : rows) {
			r.activate();
		}
	}

	public void deactivate() {
		for (UILanguageAndFormattingRow r : rows) {
			r.deactivate();
		}
	}

	public void setUsable(boolean usable) {
		for (UILanguageAndFormattingRow r : rows) {
			r.setUsable(usable);
		}
	}
}
