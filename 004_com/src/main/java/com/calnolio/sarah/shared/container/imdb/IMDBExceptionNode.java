package com.calnolio.sarah.shared.container.imdb;

import ln.base_data.text.Text;

/**
 * Special IMDB node type to display a given string in the tree representation 
 * without any real data.
 * <p>
 * Never use this for real IMDB data representation but for visual feedback
 * in case of any failure. The {@link #toString()} will show the given message
 * but everything else will be empty.
 *
 */
public class IMDBExceptionNode extends IMDBNode {

	private final String message;


	public IMDBExceptionNode(final String displayedMessage) {
		// The -1 LNID, zero child count, empty type and name and NIL value carry no data. Only
		// toString returns anything meaningful.
		super(-1, 0, "", "", Text.NIL);
		message = displayedMessage;
	}


	@Override
	public String toString() {
		return message;
	}
}
