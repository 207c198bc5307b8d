// Stand-in for the maker's library ln.base_encode: names of character encodings.
package ln.base_encode;

public final class CharEncoding {

	public static final String UTF_8 = "UTF-8";
	public static final String ISO_8859_1 = "ISO-8859-1";
	public static final String WINDOWS_1252 = "windows-1252";

	private CharEncoding() {
	}
}
