// Stand-in for the maker's library com.calnolio.lisa.widgets.complexdata: base of a dialog that shows (READ) or edits (WRITE) one complex value on a root panel.
package com.calnolio.lisa.widgets.complexdata;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;

import ln.base_data.Data;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

public abstract class AbstractComplexDataDialogBuilder<T>  {

	private final UIContext uiContext;
	private final Mode mode;
	private final LNPanel rootPanel = new LNPanel();

	protected AbstractComplexDataDialogBuilder(UIContext uiContext, Mode mode) {
		this.uiContext = uiContext;
		this.mode = mode;
	}

	public abstract T getData();

	public abstract void setData(T data);

	public LNPanel getRootPanel() {
		return rootPanel;
	}

	public Mode getMode() {
		return mode;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/** A dialog showing the root panel; in READ mode it only has a close button. */
	public OKCancelDialogBuilder<T> getBuilder(UIContext context, Data<?> title, Mode mode, boolean resizable) {
		OKCancelDialogBuilder<T> builder = DialogBuilder.<T>forOKCancel(context).title(title).content(rootPanel);
		if (mode == Mode.READ) {
			builder.cancelButtonHidden();
		}
		if (!resizable) {
			builder.disableResize();
		}
		return builder;
	}
}
