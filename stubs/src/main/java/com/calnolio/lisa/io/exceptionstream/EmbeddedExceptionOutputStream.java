// Stand-in for the maker's library com.calnolio.lisa.io: an output stream into which a failure can be written after output has begun (as a marked line with the error text).
package com.calnolio.lisa.io.exceptionstream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class EmbeddedExceptionOutputStream extends FilterOutputStream {

	public static final String MARKER = "\n#EMBEDDED_EXCEPTION#";

	public EmbeddedExceptionOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	/** Writes the marker and the exception's class and message, then flushes. */
	public void embed(Exception e) throws IOException {
		String text = MARKER + e.getClass().getName() + ": " + e.getMessage() + "\n";
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
