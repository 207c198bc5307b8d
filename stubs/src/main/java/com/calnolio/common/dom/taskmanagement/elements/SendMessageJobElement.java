// Stand-in for the maker's library com.calnolio.common: SendMessageJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class SendMessageJobElement extends AbstractJobElement {

	public boolean usesModelKey(ln.imdb.string.ModelKey a0) {
		return false;
	}

	public Object updateModelKey(ln.imdb.string.ModelKey a0, ln.imdb.string.ModelKey a1) {
		return null;
	}
}
