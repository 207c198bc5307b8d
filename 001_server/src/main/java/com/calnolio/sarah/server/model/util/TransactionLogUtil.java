/*
 * Reads the transaction metadata recorded for one database module from the index file of the
 * latest transaction in its latest snapshot, decrypting with the module's model encryption key
 * from the server configuration.
 */
package com.calnolio.sarah.server.model.util;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.io.sequence.RSequenceTunnel;
import com.calnolio.base.io.sequence.SequenceTunnels;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahDatabaseVersionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseException;
import ln.imdb.FileModuleIMDB;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.serialize.ReadLogHandler;
import ln.imdb.util.TransactionMetaData;

public class TransactionLogUtil {

	public static List<TransactionMetaData> getLoggedTransactions(final ModuleKey moduleKey) throws DatabaseException {
		final ModuleIMDB moduleIMDB = IMDBManager.instance().getIMDB(moduleKey);
		// Modules not backed by files have no log to read, so an empty unmodifiable list is
		// returned.
		if (!(moduleIMDB instanceof FileModuleIMDB)) {
			return Collections.emptyList();
		}
		final FileModuleIMDB fileIMDB = (FileModuleIMDB) moduleIMDB;
		final List<TransactionMetaData> transactions = new ArrayList<>();
		final Password password = ServerConfig.getInstance().getModelEncryptionKey(
				moduleIMDB.getDatabase().getModelKey().getName().stringValue());					
		// Each step of the chain may come up empty: no snapshot, no transaction in the last
		// snapshot, or a missing index file all return the list empty.
		fileIMDB.existingSnapshots().lastAsOptional()
				.flatMap(snapshotID -> snapshotID.transactionList().lastAsOptional())
				.map(txID -> txID.indexFile().file())
				.ifPresent(db -> {
					if (db.exists()) {
						// The tunnel is closed by try-with-resources whether or not reading
						// succeeds.
						try (RSequenceTunnel updateTunnel = SequenceTunnels.read(FileTunnels.read(JdkFileBridge.toYdkFilePath(db.toURI())))) {
							ReadLogHandler.readIndexFile(updateTunnel, null, moduleKey, null, transactions, -1, -1,
								SarahDatabaseVersionChecker.INSTANCE, password);
						} catch (final Exception e) {
							// Entries read before the failure stay in the list and are returned;
							// the log names the last good transaction, so after reading 5 entries
							// it reports the fifth one's id.
							if (transactions.size() > 0)
								Logger.fatal(UIText.textDE(
										"Die Datenbankdateien des IMDB-Moduls '%1' sind korrupt. Die Datenbankdateien konnten nur bis zur Transaktion %2 gelesen werden!")
										.param("%1", Text.safeValueOf(moduleKey.toString()))
										.param("%2", transactions.get(transactions.size() - 1).getId()).build(), e);
							else
								Logger.fatal(UIText.textDE(
										"Die Datenbankdateien des IMDB-Moduls '%1' sind korrupt und konnten nicht gelesen werden!")
										.param("%1", Text.safeValueOf(moduleKey.toString())).build(), e);
						}
					}
				});
		return transactions;
	}
}
