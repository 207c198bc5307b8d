// Stand-in for the maker's library ln.imdb: reads the transaction list from the index file of a transaction log (as the stand-in FileModuleIMDB writes it).
package ln.imdb.serialize;

import java.util.List;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.io.sequence.RSequenceTunnel;

import ln.imdb.DatabaseException;
import ln.imdb.module.ModuleKey;
import ln.imdb.util.TransactionMetaData;

public final class ReadLogHandler {

	private ReadLogHandler() {
	}

	/**
	 * Adds the transactions listed in the index file (as FileModuleIMDB writes it: the list, serialized)
	 * to transactions; the other arguments choose among them in the maker's library, which the callers
	 * do not use (null, -1).
	 */
	@SuppressWarnings("unchecked")
	public static void readIndexFile(RSequenceTunnel indexTunnel, Object logTunnel, ModuleKey moduleKey, Object filter,
			List<TransactionMetaData> transactions, long fromRevision, long toRevision,
			AbstractVersionChecker versionChecker, Password password) throws DatabaseException {
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(indexTunnel.readRemaining()))) {
			transactions.addAll((List<TransactionMetaData>) in.readObject());
		} catch (java.io.IOException | ClassNotFoundException e) {
			throw new DatabaseException(e);
		}
	}
}
