// Stand-in for the maker's library ln.imdb: reads the transaction list from the index file of a transaction log.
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
	 * Adds the transactions listed in the index file to transactions. The stand-in database keeps its
	 * changes in memory and writes no transaction log, so there are never entries to add.
	 */
	public static void readIndexFile(RSequenceTunnel indexTunnel, Object logTunnel, ModuleKey moduleKey, Object filter,
			List<TransactionMetaData> transactions, long fromRevision, long toRevision,
			AbstractVersionChecker versionChecker, Password password) throws DatabaseException {
	}
}
