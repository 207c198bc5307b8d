// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a column holding a table (rows numbered by an index column).
package calnolio.plaf.jre.service.res.messaging;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TableField extends Field {

	private final IndexField indexField;
	private final List<Field> columns;

	public TableField(String name, IndexField indexField, Field... columns) {
		super(name, false);
		this.indexField = indexField;
		this.columns = Collections.unmodifiableList(Arrays.asList(columns));
	}

	public List<Field> getColumns() {
		return columns;
	}
}
