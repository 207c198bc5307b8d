// Stand-in for the maker's library com.calnolio.lisa.widgets.complexdata: what a complex data dialog ended with: cancelled or not, and the value.
package com.calnolio.lisa.widgets.complexdata;

import ln.ui_x.dialog.result.DialogResult;

public class ComplexDataResult<T> extends DialogResult {

	private final T result;

	public ComplexDataResult(boolean dialogCanceled, T result) {
		super(dialogCanceled);
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
