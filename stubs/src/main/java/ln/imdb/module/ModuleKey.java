// Stand-in for the maker's library ln.imdb: the key of one module database inside a database.
package ln.imdb.module;

import java.io.Serializable;

import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.imdb.string.ModelKey;

public final class ModuleKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ModelKey modelKey;
	private final Int32 moduleID;

	public ModuleKey(ModelKey modelKey, Int32 moduleID) {
		this.modelKey = modelKey;
		this.moduleID = moduleID;
	}

	/** Parses the form written by toString, "modelKey:moduleID". */
	public ModuleKey(String value) {
		int colon = value.lastIndexOf(':');
		this.modelKey = new ModelKey(Name.valueOf(value.substring(0, colon)));
		this.moduleID = Int32.valueOf(Integer.parseInt(value.substring(colon + 1)));
	}

	public ModelKey getModelKey() {
		return modelKey;
	}

	public Int32 getModuleID() {
		return moduleID;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ModuleKey && modelKey.equals(((ModuleKey) obj).modelKey)
				&& moduleID.equals(((ModuleKey) obj).moduleID);
	}

	@Override
	public int hashCode() {
		return modelKey.hashCode() * 31 + moduleID.hashCode();
	}

	@Override
	public String toString() {
		return modelKey + ":" + moduleID.intValue();
	}
}
