// Stand-in for the maker's library ln.imdb: a database: a base module database plus further module databases and a config.
package ln.imdb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import ln.base_data.num.Int32;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;

public class Database {

	/** The settings of a database. */
	public static class Config {

		private final DatabaseType databaseType;
		private volatile LNElement element;
		private volatile int timeoutInMinutes = 60;
		private volatile boolean loadWhenServerStarts = true;

		public Config(DatabaseType databaseType) {
			this.databaseType = databaseType;
		}

		public DatabaseType getDatabaseType() {
			return databaseType;
		}

		public int getTimeoutInMinutes() {
			return timeoutInMinutes;
		}

		public LNElement getXMLElement() {
			return element != null ? element : new LNElement("DatabaseConfig");
		}

		private final Map<String, Object> panelData = new java.util.concurrent.ConcurrentHashMap<>();

		/** The settings for the admin panel: those set before, with the load and timeout settings. */
		public Map<String, Object> getPanelData() {
			Map<String, Object> data = new java.util.HashMap<>(panelData);
			data.put("loadWhenServerStarts", loadWhenServerStarts);
			data.put("timeoutInMinutes", timeoutInMinutes);
			return data;
		}

		public void setPanelData(Map<String, Object> data) {
			for (Map.Entry<String, Object> e : data.entrySet()) {
				if (e.getValue() == null) {
					panelData.remove(e.getKey());
				} else {
					panelData.put(e.getKey(), e.getValue());
				}
			}
			if (data.get("loadWhenServerStarts") instanceof Boolean) {
				loadWhenServerStarts = (Boolean) data.get("loadWhenServerStarts");
			}
			if (data.get("timeoutInMinutes") instanceof Integer) {
				timeoutInMinutes = (Integer) data.get("timeoutInMinutes");
			}
		}
	}

	private static long nextDatabaseID;

	private final long databaseID;
	private volatile ModelKey modelKey;
	private final Config config;
	private final Map<Integer, ModuleIMDB> imdbs = new ConcurrentSkipListMap<>();

	public Database(ModelKey modelKey, DatabaseType databaseType) {
		synchronized (Database.class) {
			databaseID = ++nextDatabaseID;
		}
		this.modelKey = modelKey;
		this.config = new Config(databaseType);
	}

	public long getDatabaseID() {
		return databaseID;
	}

	public ModelKey getModelKey() {
		return modelKey;
	}

	public void setModelKey(ModelKey modelKey) {
		this.modelKey = modelKey;
		for (ModuleIMDB imdb : imdbs.values()) {
			imdb.setModelKey(modelKey);
		}
	}

	public Config getConfig() {
		return config;
	}

	public void initConfig(LNElement element) {
		config.element = element;
	}

	public boolean doTimeout() {
		return config.timeoutInMinutes > 0;
	}

	public boolean loadWhenServerStarts() {
		return config.loadWhenServerStarts;
	}

	/** Adds a module database; the one with the base module ID becomes the base. */
	public void addIMDB(ModuleIMDB imdb) {
		imdbs.put(imdb.getID().intValue(), imdb);
		imdb.setDatabase(this);
	}

	public void removeIMDB(Int32 moduleID) {
		imdbs.remove(moduleID.intValue());
	}

	public ModuleIMDB getBaseIMDB() {
		return imdbs.get(ModuleIMDB.BASE_MODULE_ID.intValue());
	}

	public ModuleIMDB getIMDB(Int32 moduleID) {
		return imdbs.get(moduleID.intValue());
	}

	public List<ModuleIMDB> getIMDBs(boolean withBase) {
		List<ModuleIMDB> result = new ArrayList<>();
		for (ModuleIMDB imdb : imdbs.values()) {
			if (withBase || !imdb.getID().equals(ModuleIMDB.BASE_MODULE_ID)) {
				result.add(imdb);
			}
		}
		return result;
	}

	public List<ModuleKey> getModuleKeys() {
		List<ModuleKey> result = new ArrayList<>();
		for (ModuleIMDB imdb : imdbs.values()) {
			result.add(imdb.getModuleKey());
		}
		return result;
	}

	/** Whether the base module database is loaded. */
	public boolean isLoaded() {
		ModuleIMDB base = getBaseIMDB();
		return base != null && base.getStateManager().isLoaded();
	}

	/** Whether a transaction runs on one of the module databases. */
	public boolean isBusy() {
		for (ModuleIMDB imdb : imdbs.values()) {
			if (imdb.getTransactionCount() > 0) {
				return true;
			}
		}
		return false;
	}

	/** Compacts the database: a module kept in files gets a new snapshot in place of the older ones. */
	public void optimize(ExecutionOption option) throws DatabaseException {
		for (ModuleIMDB imdb : imdbs.values()) {
			imdb.nextRevision();
			if (imdb instanceof FileModuleIMDB) {
				((FileModuleIMDB) imdb).writeSnapshot();
			}
		}
	}

	@Override
	public String toString() {
		return String.valueOf(modelKey);
	}
}
