// Stand-in for the maker's library com.calnolio.lisa.widgets: a borderless form panel; hands its usable state on to its children.
package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import ln.ui_x.XComponent;

public class InnerFormPanel extends JPanel implements XComponent {

	private boolean usable = true;
	private Usable.Callback usableCallback;

	public InnerFormPanel() {
		setOpaque(false);
	}

	public InnerFormPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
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

	public FormLayout getFormLayout() {
		return getLayout() instanceof FormLayout ? (FormLayout) getLayout() : FormLayout.createEmbeddedDefault(this);
	}

	public void add(int column, int row, Component component) {
		getFormLayout().add(column, row, component);
	}

	public void add(int column, int row, Component component, FormAlignment alignment) {
		getFormLayout().add(column, row, component, alignment);
	}

	public void add(int column, int row, int width, int height, Component component) {
		getFormLayout().add(column, row, width, height, component);
	}

	public void add(int column, int row, int width, int height, Component component, FormAlignment alignment) {
		getFormLayout().add(column, row, width, height, component, alignment);
	}

	/** The UI scale changed: lay out again. */
	public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
		revalidate();
	}

	/** Whether a child gets the usable state handed on; subclasses may keep some from it. */
	public boolean shouldSetUsable(Usable usable, boolean newUsable) {
		return true;
	}

	public void setUsableCallback(Usable.Callback callback) {
		this.usableCallback = callback;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
		FormPanel.handOnUsable(this, usable, usableCallback);
	}

	public boolean isUsable() {
		return usable;
	}

}
