// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a named column of a request or response message.
package calnolio.plaf.jre.service.res.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Field {

	private final String name;
	private final boolean mandatory;
	private final List<String> legacyNames = new ArrayList<>();

	protected Field(String name, boolean mandatory) {
		this.name = name;
		this.mandatory = mandatory;
	}

	public String getName() {
		return name;
	}

	/** Whether a request must carry this column. */
	public boolean isMandatory() {
		return mandatory;
	}

	/** The name of the column and the names it had before. */
	public List<String> getCurrentAndLegacyNames() {
		List<String> names = new ArrayList<>();
		names.add(name);
		names.addAll(legacyNames);
		return Collections.unmodifiableList(names);
	}

	@Override
	public String toString() {
		return name;
	}
}
