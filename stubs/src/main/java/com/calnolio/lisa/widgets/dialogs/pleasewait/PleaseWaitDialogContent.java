// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs.pleasewait: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs.pleasewait;

public class PleaseWaitDialogContent<T>  {
}
