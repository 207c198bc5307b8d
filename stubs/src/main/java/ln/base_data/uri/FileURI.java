// Stand-in for the maker's library ln.base_data: a URI that names a file.
package ln.base_data.uri;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.text.AbstractTextData;

public class FileURI extends AbstractTextData<FileURI> implements Comparable<FileURI> {

	public static final FileURI NIL = new FileURI("");
	public static final DataType<FileURI> TYPE = new BasicDataType<>("FileURI", NIL, FileURI::valueOf);

	protected FileURI(String value) {
		super(value);
	}

	public static FileURI valueOf(String value) {
		return value == null || value.isEmpty() ? NIL : new FileURI(value);
	}

	public static FileURI tryValueOf(String value) {
		return valueOf(value);
	}

	public static FileURI valueOf(URIPath path) {
		return path == null || path.isNIL() ? NIL : new FileURI(path.stringValue());
	}

	public URIPath getPath() {
		return URIPath.valueOf(value);
	}

	@Override
	public DataType<FileURI> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(FileURI o) {
		return value.compareTo(o.value);
	}
}
