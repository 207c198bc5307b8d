// Stand-in for the maker's library ln.imdb: the schema of a module and the builder class that makes its root.
package ln.imdb;

import ln.base_data.text.Identifier;
import ln.base_data.text.Text;

public class SchemaMetaInformation {

	private final Text imdbBuilderClassName;
	private final Identifier schema;

	public SchemaMetaInformation(Text imdbBuilderClassName, Identifier schema) {
		this.imdbBuilderClassName = imdbBuilderClassName;
		this.schema = schema;
	}

	public Text getImdbBuilderClassName() {
		return imdbBuilderClassName;
	}

	public Identifier getSchema() {
		return schema;
	}
}
