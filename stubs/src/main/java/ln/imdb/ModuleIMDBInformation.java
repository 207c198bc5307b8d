// Stand-in for the maker's library ln.imdb: what a database root tells about one of its module databases.
package ln.imdb;

import ln.base_data.num.Int32;
import ln.base_data.other.Binary;

public class ModuleIMDBInformation {

	private final Int32 moduleID;
	private final Binary schemaBinary;
	private final OwnerInformation ownerInformation;
	private final ModuleMetaInformation moduleMetaInformation;
	private final SchemaMetaInformation schemaMetaInformation;

	public ModuleIMDBInformation(Int32 moduleID, Binary schemaBinary, OwnerInformation ownerInformation,
			ModuleMetaInformation moduleMetaInformation, SchemaMetaInformation schemaMetaInformation) {
		this.moduleID = moduleID;
		this.schemaBinary = schemaBinary;
		this.ownerInformation = ownerInformation;
		this.moduleMetaInformation = moduleMetaInformation;
		this.schemaMetaInformation = schemaMetaInformation;
	}

	public Int32 getModuleID() {
		return moduleID;
	}

	public Binary getSchemaBinary() {
		return schemaBinary;
	}

	public ModuleMetaInformation getModuleMetaInformation() {
		return moduleMetaInformation;
	}

	public SchemaMetaInformation getSchemaMetaInformation() {
		return schemaMetaInformation;
	}
}
