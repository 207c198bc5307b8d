// Stand-in for the maker's library ln.base_data: a name: a text that names something; plain names (valueOf) and translated names (UIName) are both Names.
package ln.base_data.text;

import ln.base_data.i18n.UIText;

public interface Name extends Text, NameData<UIText> {

	/** Made here, not read from PlainName, so that NIL is set whichever of the two classes is initialised first. */
	Name NIL = PlainName.createNIL();
	@SuppressWarnings({"unchecked", "rawtypes"})
	NameData.NameDataType<Name> TYPE = (NameData.NameDataType) NameData.createNameDataType("Name", NIL, PlainName::of);

	static Name valueOf(CharSequence value) {
		return PlainName.of(value == null ? null : value.toString());
	}

	/** The name a name data shows in the display language. */
	static Name valueOf(NameData<?> name) {
		return name == null ? NIL : name.translateToName();
	}

	/** The name as shown in the display language (a plain name is itself). */
	static Name valueOf(Name name) {
		return name == null ? NIL : name.translateToName();
	}

	static Name safeValueOf(CharSequence value) {
		return PlainName.of(value == null ? null : value.toString());
	}

	static Name tryValueOf(CharSequence value) {
		return PlainName.of(value == null ? null : value.toString());
	}

	/** The name with the text appended. */
	default Name concat(String suffix) {
		return valueOf(stringValue() + suffix);
	}

	default Name toUpperCase() {
		return valueOf(stringValue().toUpperCase());
	}
}
