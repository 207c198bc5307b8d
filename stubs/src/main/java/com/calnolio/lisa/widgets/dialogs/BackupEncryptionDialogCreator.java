// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class BackupEncryptionDialogCreator  {

	public static class EncryptionResult {
	}

	public void showForFinancialClient(Object a, com.calnolio.lisa.ui.UIContext b, ln.imdb.string.ModelKey c) {
	}
}
