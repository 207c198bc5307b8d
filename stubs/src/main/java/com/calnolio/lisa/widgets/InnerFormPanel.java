// Stand-in for the maker's library com.calnolio.lisa.widgets: a borderless form panel inside another form.
package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.awt.LayoutManager;

import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

public class InnerFormPanel extends FormPanel {

	public InnerFormPanel() {
		super(false);
		setOpaque(false);
	}

	public InnerFormPanel(LayoutManager layout) {
		this();
		setLayout(layout);
	}

	public static InnerFormPanel createWithHorizontalEmbeddedDefault(Component... components) {
		InnerFormPanel panel = new InnerFormPanel();
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(panel);
		for (Component c : components) {
			layout.addColumn(c);
		}
		return panel;
	}

	public static InnerFormPanel createWithVerticalRadioButtonsLayout(LNRadioButton... buttons) {
		InnerFormPanel panel = new InnerFormPanel();
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForRadioButtons(panel);
		for (LNRadioButton b : buttons) {
			layout.addRow(b);
		}
		return panel;
	}
}
