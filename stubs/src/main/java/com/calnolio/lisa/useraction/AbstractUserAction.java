// Stand-in for the maker's library com.calnolio.lisa.useraction: a Swing action with a title, a symbol and its UI context.
package com.calnolio.lisa.useraction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNHyperlink;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public abstract class AbstractUserAction extends AbstractAction implements UserAction, java.beans.PropertyChangeListener {

	private final UIContext uiContext;
	private Data<?> title;
	private Symbol symbol;
	private Data<?> tooltip;
	private boolean accessPermitted = true;
	private boolean displayTextOnButton;

	public AbstractUserAction(UIContext uiContext, Data<?> title) {
		this(uiContext, title, null);
	}

	public AbstractUserAction(UIContext uiContext, Data<?> title, Symbol symbol) {
		this.uiContext = uiContext;
		this.symbol = symbol;
		setTitle(title);
	}

	/** A change the action was registered for; the plain action follows none. */
	@Override
	public void propertyChange(java.beans.PropertyChangeEvent evt) {
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/** The window the action works in. */
	public ln.ui_x.XWindow getOwner() {
		return getUIContext() == null ? null : getUIContext().getXWindow();
	}

	public Data<?> getTitle() {
		return title;
	}

	public void setTitle(Data<?> title) {
		this.title = title;
		putValue(NAME, title == null ? null : String.valueOf(title));
	}

	/** The action's name is its title. */
	public Data<?> getName() {
		return title;
	}

	public void setName(Data<?> name) {
		setTitle(name);
	}

	/** The name as data (the title the action was made with). */
	public Data<?> getNameData() {
		return title;
	}

	public void setDisplayTextOnButton(boolean displayTextOnButton) {
		this.displayTextOnButton = displayTextOnButton;
	}

	/** A toolbar button that runs the action; it shows the title when the action asks for it. */
	public com.calnolio.lisa.widgets.LNButton createToolbarButton() {
		return createToolbarButton(displayTextOnButton);
	}

	public com.calnolio.lisa.widgets.LNButton createToolbarButton(boolean showText) {
		// symbols have no images here: a button that would show only its symbol shows the title
		com.calnolio.lisa.widgets.LNButton button = new com.calnolio.lisa.widgets.LNButton(title, symbol);
		button.setToolTipText(tooltip == null ? (showText || title == null ? null : String.valueOf(title)) : String.valueOf(tooltip));
		button.addActionListener(this);
		button.setUsable(isEnabled());
		addPropertyChangeListener(e -> {
			if ("enabled".equals(e.getPropertyName())) {
				button.setUsable(isEnabled());
			}
		});
		return button;
	}

	public void setAccelerator(com.calnolio.lisa.widgets.LNKeyStroke keyStroke) {
		putValue(ACCELERATOR_KEY, keyStroke == null ? null : keyStroke.getKeyStroke());
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	public Data<?> getTooltip() {
		return tooltip;
	}

	public void setTooltip(Data<?> tooltip) {
		this.tooltip = tooltip;
		putValue(SHORT_DESCRIPTION, tooltip == null ? null : String.valueOf(tooltip));
	}

	public void setVisible(boolean visible) {
		putValue("visible", visible);
	}

	/** A check box action shows a selected state (menu check box item). */
	public void setCheckBox(boolean checkBox) {
		putValue("checkBox", checkBox);
		if (checkBox && getValue(SELECTED_KEY) == null) {
			putValue(SELECTED_KEY, Boolean.FALSE);
		}
	}

	public void setSelected(boolean selected) {
		putValue(SELECTED_KEY, selected);
	}

	public boolean isVisible() {
		return !Boolean.FALSE.equals(getValue("visible"));
	}

	@Override
	public void setAccessPermitted(boolean accessPermitted) {
		this.accessPermitted = accessPermitted;
	}

	@Override
	public boolean isAccessPermitted() {
		return accessPermitted;
	}

	@Override
	public boolean isEnabled() {
		return accessPermitted && super.isEnabled();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (isEnabled()) {
			execute(e);
		}
	}

	/** A hyperlink with the action's title that runs the action. */
	public LNHyperlink createHyperLink() {
		LNHyperlink link = new LNHyperlink(title);
		link.addActionListener(this);
		link.setUsable(isEnabled());
		addPropertyChangeListener(e -> {
			if ("enabled".equals(e.getPropertyName())) {
				link.setUsable(isEnabled());
			}
		});
		return link;
	}

	/** Runs the action at once, as if the user had started it. */
	public void executeNow(ActionEvent e) {
		execute(e);
	}

	protected void execute(ActionEvent e) {
		doExecute(e);
	}

	protected void doExecute(ActionEvent e) {
	}
}
