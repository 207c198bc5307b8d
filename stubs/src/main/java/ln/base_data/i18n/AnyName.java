// Stand-in for the maker's library ln.base_data: holds any kind of name (plain, translated, with attributes) as one Data value.
package ln.base_data.i18n;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

public class AnyName extends AbstractUnsortableData<AnyName> {

	public static final AnyName NIL = new AnyName(null);
	public static final DataType<AnyName> TYPE = new BasicDataType<>("AnyName", NIL, s -> valueOf(Name.valueOf(s)));

	private final NameData<?> name;

	private AnyName(NameData<?> name) {
		super(name == null || name.isNIL() ? NIL_INSTANCE : null);
		this.name = name;
	}

	public static AnyName valueOf(NameData<?> name) {
		return name == null || name.isNIL() ? NIL : new AnyName(name);
	}

	public static AnyName valueOf(Name name) {
		return name instanceof NameData ? valueOf((NameData<?>) name) : name == null ? NIL : valueOf((NameData<?>) Name.valueOf(name.stringValue()));
	}

	public NameData<?> getNameData() {
		return name;
	}

	@Override
	public DataType<AnyName> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return ((Data<?>) name).format(dfc);
	}

	@Override
	protected boolean equalsNotNIL(AnyName o) {
		return name.equals(o.name);
	}

	@Override
	protected int hashCodeNotNIL() {
		return name.hashCode();
	}
}
