// Stand-in for the maker's library ln.imdb: the alias and schema of a module.
package ln.imdb;

import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

public class ModuleMetaInformation {

	private final Name alias;
	private final Identifier schema;

	public ModuleMetaInformation(Name alias, Identifier schema) {
		this.alias = alias;
		this.schema = schema;
	}

	public Name getAlias() {
		return alias;
	}

	public Identifier getSchema() {
		return schema;
	}
}
