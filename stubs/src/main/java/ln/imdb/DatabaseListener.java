// Stand-in for the maker's library ln.imdb: told when databases are added, changed, renamed or deleted.
package ln.imdb;

import java.util.Collection;
import java.util.Collections;

import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

public interface DatabaseListener {

	void imdbManagerChanged(Event event);

	class Event {

		public enum Type {
			DATABASE_ADDED, DATABASE_CHANGED, DATABASE_RENAMED, DATABASE_DELETED
		}

		private final Type type;
		private final ModelKey modelKey;
		private final ModelKey oldModelKey;
		private final ModuleIMDB baseModuleIMDB;
		private final int index;
		private final Collection<ModuleKey> deletedModules;

		public Event(Type type, ModelKey modelKey, ModelKey oldModelKey, ModuleIMDB baseModuleIMDB, int index,
				Collection<ModuleKey> deletedModules) {
			this.type = type;
			this.modelKey = modelKey;
			this.oldModelKey = oldModelKey;
			this.baseModuleIMDB = baseModuleIMDB;
			this.index = index;
			this.deletedModules = deletedModules == null ? Collections.emptyList() : deletedModules;
		}

		public Type getType() {
			return type;
		}

		public ModelKey getModelKey() {
			return modelKey;
		}

		public ModelKey getOldModelKey() {
			return oldModelKey;
		}

		public ModuleIMDB getBaseModuleIMDB() {
			return baseModuleIMDB;
		}

		public int getIndex() {
			return index;
		}

		public Collection<ModuleKey> getListOfDeletedModules() {
			return deletedModules;
		}
	}
}
