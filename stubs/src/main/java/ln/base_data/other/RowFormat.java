// Stand-in for the maker's library ln.base_data: the format (colour, weight) of a row in a table or tree, known by its id.
package ln.base_data.other;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class RowFormat extends AbstractUnsortableData<RowFormat> {

	public static final RowFormat NIL = new RowFormat();
	public static final RowFormat FORMAT_CONTENT_BLACK = new RowFormat(1);
	public static final RowFormat FORMAT_CONTENT_GRAY = new RowFormat(2);
	public static final RowFormat FORMAT_FOLDER_4_STANDARD_BOLD = new RowFormat(3);
	public static final DataType<RowFormat> TYPE = new BasicDataType<>("RowFormat", NIL, s -> valueOf(Integer.parseInt(s.trim())));

	private final int id;

	private RowFormat() {
		super(NIL_INSTANCE);
		this.id = 0;
	}

	private RowFormat(int id) {
		this.id = id;
	}

	public static RowFormat valueOf(int id) {
		return new RowFormat(id);
	}

	public static RowFormat valueOf(Integer id) {
		return id == null ? NIL : new RowFormat(id);
	}

	public int getRowFormatID() {
		return id;
	}

	@Override
	public DataType<RowFormat> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(String.valueOf(id));
	}

	@Override
	protected boolean equalsNotNIL(RowFormat o) {
		return id == o.id;
	}

	@Override
	protected int hashCodeNotNIL() {
		return id;
	}
}
