// Stand-in for the maker's library ln.base_data: a name together with attributes (text keys and values).
package ln.base_data.i18n;

import java.util.Collections;
import java.util.Objects;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

public class NameAndAttributes extends AbstractUnsortableData<NameAndAttributes> implements NameData<NameAndAttributes> {

	public static final NameAndAttributes NIL = new NameAndAttributes(Name.NIL, ReadableDataMap.valueOf(Collections.emptyMap()));
	public static final NameData.NameDataType<NameAndAttributes> TYPE = NameData.createNameDataType("NameAndAttributes", NIL, s -> valueOf(Name.valueOf(s)));

	private final Name name;
	private final ReadableDataMap<Text, Text> attributes;

	private NameAndAttributes(Name name, ReadableDataMap<Text, Text> attributes) {
		super(name.isNIL() ? NIL_INSTANCE : null);
		this.name = name;
		this.attributes = attributes;
	}

	public static NameAndAttributes valueOf(Name name) {
		return valueOf(name, ReadableDataMap.valueOf(Collections.emptyMap()));
	}

	/** The name with the attributes of a map (a ReadableDataMap, java.util.Map or entries). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static NameAndAttributes valueOf(Name name, Object attributes) {
		return valueOf(name, attributes instanceof ReadableDataMap ? (ReadableDataMap) attributes : ReadableDataMap.valueOf(attributes));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static NameAndAttributes valueOf(Name name, ReadableDataMap attributes) {
		return name == null || name.isNIL() && attributes.isEmpty() ? NIL : new NameAndAttributes(name, attributes);
	}

	public Name getName() {
		return name;
	}

	/** The name without the attributes. */
	public Name getGlobalElementName() {
		return name;
	}

	@Override
	public Name translateToName() {
		return name;
	}

	@Override
	public Name getGlobalName() {
		return name;
	}

	/** The attributes, text keys to text values (typed as the caller reads them: as texts or as Data). */
	@SuppressWarnings("unchecked")
	public <K extends Text, V extends ln.base_data.Data> ReadableDataMap<K, V> getAttributes() {
		return (ReadableDataMap<K, V>) (ReadableDataMap<?, ?>) attributes;
	}

	@Override
	public DataType<NameAndAttributes> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(name.stringValue());
	}

	@Override
	public String toString() {
		return name.stringValue();
	}

	@Override
	protected boolean equalsNotNIL(NameAndAttributes o) {
		return name.equals(o.name) && attributes.equals(o.attributes);
	}

	@Override
	protected int hashCodeNotNIL() {
		return Objects.hash(name);
	}
}
