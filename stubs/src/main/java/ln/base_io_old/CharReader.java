// Stand-in for the maker's library ln.base_io_old: reads text lines (ended by LF) from a stream in a given encoding.
package ln.base_io_old;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class CharReader extends Reader {

	private final BufferedReader reader;

	private CharReader(BufferedReader reader) {
		this.reader = reader;
	}

	public static CharReader createLFReader(InputStream in, String encoding) {
		return new CharReader(new BufferedReader(new InputStreamReader(in, Charset.forName(encoding))));
	}

	/** The next line without its line end, or null at the end. */
	public String readLine() throws IOException {
		return reader.readLine();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
