// Stand-in for the maker's library ln.base_io_old: an input stream handed on to another.
package ln.base_io_old;

import java.io.FilterInputStream;
import java.io.InputStream;

public class DefaultInputStream extends FilterInputStream {

	public DefaultInputStream(InputStream in) {
		super(in);
	}
}
