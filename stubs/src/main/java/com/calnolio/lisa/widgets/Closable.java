// Stand-in for the maker's library com.calnolio.lisa.widgets: something a task can close when it ends; the base closes nothing, a subclass (PleaseWaitCloser) closes its window.
package com.calnolio.lisa.widgets;

public class Closable  {

	public void close() {
	}
}
