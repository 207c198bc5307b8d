// Stand-in for the maker's library ln.base_data: a path of a URI (segments split by /).
package ln.base_data.uri;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.text.AbstractTextData;

public class URIPath extends AbstractTextData<URIPath> implements Comparable<URIPath> {

	public static final URIPath NIL = new URIPath("");
	public static final DataType<URIPath> TYPE = new BasicDataType<>("URIPath", NIL, URIPath::valueOf);

	protected URIPath(String value) {
		super(value);
	}

	public static URIPath valueOf(String value) {
		return value == null || value.isEmpty() ? NIL : new URIPath(value);
	}

	/** The path of the segments, joined by '/'. */
	public static URIPath valueOf(ln.base_data.text.URIPathSegment... segments) {
		StringBuilder b = new StringBuilder();
		for (ln.base_data.text.URIPathSegment s : segments) {
			b.append('/').append(s.stringValue());
		}
		return valueOf(b.toString());
	}

	public static URIPath tryValueOf(String value) {
		return valueOf(value);
	}

	private String[] segments() {
		String v = value.startsWith("/") ? value.substring(1) : value;
		return v.isEmpty() ? new String[0] : v.split("/");
	}

	public int getSegmentCount() {
		return segments().length;
	}

	public ln.base_data.text.URIPathSegment getSegment(int index) {
		return ln.base_data.text.URIPathSegment.valueOf(segments()[index]);
	}

	/** This path with the segments appended. */
	public URIPath createPathByAddingSegments(ln.base_data.text.URIPathSegment... added) {
		StringBuilder b = new StringBuilder(value.endsWith("/") ? value.substring(0, value.length() - 1) : value);
		for (ln.base_data.text.URIPathSegment s : added) {
			b.append('/').append(s.stringValue());
		}
		return valueOf(b.toString());
	}

	/** The path of the segments from (included) to (excluded). */
	public URIPath createPartialPath(int from, int to) {
		String[] s = segments();
		return valueOf((value.startsWith("/") ? "/" : "") + String.join("/", java.util.Arrays.copyOfRange(s, from, to)));
	}

	@Override
	public DataType<URIPath> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(URIPath o) {
		return value.compareTo(o.value);
	}
}
