// Stand-in for the maker's library ln.imdb: a database whose module databases keep their snapshot files in a directory.
package ln.imdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import com.calnolio.base.crypto.Password;

import ln.imdb.string.ModelKey;

public class FileBasedDatabase extends Database {

	/** The settings of the database, beside the files of its base module. */
	private static final String CONFIG_FILE = "database.properties";
	private static final String TYPE = "databaseType";
	private static final String LOAD_WHEN_SERVER_STARTS = "loadWhenServerStarts";
	private static final String TIMEOUT_IN_MINUTES = "timeoutInMinutes";
	private static final String DESCRIPTION = "description";
	/** Set where the snapshot files are encrypted; a database written without key has none and is read plain. */
	private static final String ENCRYPTED = "encrypted";

	private volatile File directory;
	/** The key the snapshot files of its modules are encrypted with; null: they are written plain. */
	private volatile Password encryptionKey;

	public FileBasedDatabase(ModelKey modelKey, DatabaseType databaseType, File directory) {
		super(modelKey, databaseType);
		this.directory = directory;
	}

	public FileBasedDatabase(ModelKey modelKey, DatabaseType databaseType, File directory, Password encryptionKey) {
		this(modelKey, databaseType, directory);
		this.encryptionKey = encryptionKey;
	}

	public File getDirectory() {
		return directory;
	}

	public Password getEncryptionKey() {
		return encryptionKey;
	}

	/** A directory named by the model key is renamed with the database. */
	@Override
	public void setModelKey(ModelKey modelKey) {
		File moved = new File(directory.getParentFile(), modelKey.toString());
		if (directory.getName().equals(String.valueOf(getModelKey())) && !moved.exists() && directory.renameTo(moved)) {
			for (ModuleIMDB imdb : getIMDBs(true)) {
				if (imdb instanceof FileModuleIMDB) {
					File old = ((FileModuleIMDB) imdb).getDirectory();
					((FileModuleIMDB) imdb).moveTo(old.equals(directory) ? moved : new File(moved, old.getName()));
				}
			}
			directory = moved;
		}
		super.setModelKey(modelKey);
	}

	/** The database kept in the directory, with the settings stored there; its key is asked for if its files are encrypted. */
	public static FileBasedDatabase open(ModelKey modelKey, File directory, Supplier<Password> encryptionKey) throws DatabaseException {
		Properties properties = new Properties();
		File file = new File(directory, CONFIG_FILE);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new DatabaseException(e);
			}
		}
		FileBasedDatabase database = new FileBasedDatabase(modelKey,
				DatabaseType.valueOf(properties.getProperty(TYPE, DatabaseType.READ.name())), directory,
				Boolean.parseBoolean(properties.getProperty(ENCRYPTED)) ? encryptionKey.get() : null);
		Map<String, Object> panelData = new HashMap<>();
		panelData.put(LOAD_WHEN_SERVER_STARTS, Boolean.valueOf(properties.getProperty(LOAD_WHEN_SERVER_STARTS, "true")));
		panelData.put(TIMEOUT_IN_MINUTES, Integer.valueOf(properties.getProperty(TIMEOUT_IN_MINUTES, "60")));
		panelData.put(DESCRIPTION, properties.getProperty(DESCRIPTION, ""));
		database.getConfig().setPanelData(panelData);
		return database;
	}

	/** Writes the type, the load and the timeout setting, the description and whether it is encrypted of the database into its directory. */
	public void storeConfig() throws IOException {
		Properties properties = new Properties();
		properties.setProperty(TYPE, getConfig().getDatabaseType().name());
		properties.setProperty(LOAD_WHEN_SERVER_STARTS, String.valueOf(loadWhenServerStarts()));
		properties.setProperty(TIMEOUT_IN_MINUTES, String.valueOf(getConfig().getTimeoutInMinutes()));
		Object description = getConfig().getPanelData().get(DESCRIPTION);
		properties.setProperty(DESCRIPTION, description == null ? "" : description.toString());
		if (encryptionKey != null) {
			properties.setProperty(ENCRYPTED, "true");
		}
		try (OutputStream out = new FileOutputStream(new File(directory, CONFIG_FILE))) {
			properties.store(out, null);
		}
	}
}
