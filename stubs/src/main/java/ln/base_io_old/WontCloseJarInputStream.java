// Stand-in for the maker's library ln.base_io_old: a jar input stream that close() leaves open (for reading entries in several passes); reallyClose() closes it.
package ln.base_io_old;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarInputStream;

public class WontCloseJarInputStream extends JarInputStream {

	public WontCloseJarInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	public void close() {
		// left open on purpose; see reallyClose
	}

	public void reallyClose() throws IOException {
		super.close();
	}
}
