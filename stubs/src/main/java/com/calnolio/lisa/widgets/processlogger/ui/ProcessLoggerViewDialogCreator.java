// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger.ui: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.processlogger.ui;

public class ProcessLoggerViewDialogCreator  {
}
