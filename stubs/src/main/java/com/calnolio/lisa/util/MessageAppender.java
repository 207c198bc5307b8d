// Stand-in for the maker's library com.calnolio.lisa.util: receives the output lines of a process or task as messages.
package com.calnolio.lisa.util;

import ln.base_data.Data;

public interface MessageAppender {

	void append(Data<?> message);
}
