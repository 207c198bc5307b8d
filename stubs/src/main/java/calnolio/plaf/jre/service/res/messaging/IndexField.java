// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: the column numbering the rows of a table column.
package calnolio.plaf.jre.service.res.messaging;

import ln.base_data.num.Int32;

public class IndexField extends DataField<Int32> {

	public IndexField(String name) {
		this(name, true);
	}

	public IndexField(String name, boolean nillable) {
		super(name, Int32.TYPE, nillable);
	}
}
