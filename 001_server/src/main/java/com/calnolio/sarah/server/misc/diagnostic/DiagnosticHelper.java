/*
 * Static helpers for the diagnostic tools: one turns an exception and its causes into readable
 * text, the other finds a persistent object in a module database by its id through a full scan.
 * The class cannot be instantiated, because its constructor throws.
 */
package com.calnolio.sarah.server.misc.diagnostic;

import com.calnolio.sarah.server.modelaccess.IMDBManager;

import ln.imdb.DatabaseException;
import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.txn.Transaction;

class DiagnosticHelper
{

	private DiagnosticHelper()
	{
		throw new IllegalStateException("not ment to be used");
	}

	/**
	 * The text starts with the outermost exception's simple class name, then adds each message
	 * along the cause chain. Causes without a message add nothing. For example, an outer message
	 * "a" with a cause message "b" gives "Name:\na\nb".
	 */
	static String describeException(Throwable e)
	{
		String previousMessage = null;

		StringBuilder errorMessage = new StringBuilder();
		errorMessage.append(e.getClass().getSimpleName()).append(":\n");
		while (e != null)
		{
			// separate only from a preceding cause that had a message
			if(previousMessage != null)
				errorMessage.append("\n");
			String localizedMessage = e.getLocalizedMessage();
			if(localizedMessage != null)
			{
				errorMessage.append(localizedMessage);
			}
			previousMessage = localizedMessage;
			e = e.getCause();
		}
		return errorMessage.toString();
	}

	static PersistentObject findPersistentObject(int _ln_id, ModuleKey moduleKey) throws DatabaseException, TimeoutException
	{
		Transaction transaction = Transaction.current();
		// The thread's current transaction is detached for the scan and attached again before
		// returning.
		Transaction.deRegisterFromThread(transaction);

		// A one-element array lets the anonymous callback store its match.
		PersistentObject[] persistentObjects = new PersistentObject[1];
		ModuleIMDB moduleIMDB = IMDBManager.instance().getIMDB(moduleKey);
		// Every object in the database is visited, with no early exit. If several objects share
		// the id, the last one visited wins, and null is returned when none matches.
		moduleIMDB.iteratePersistentObjects(new DatabaseIteratorCallback()
		{

			@Override
			public void handleObject(PersistentObject rec)
			{
				if(rec._ln_getLNID() == _ln_id)
					persistentObjects[0] = rec;
			}

			@Override
			public String getName()
			{
				return "searchObject";
			}
		});
		PersistentObject obj = persistentObjects[0];
		Transaction.registerToThread(transaction);
		return obj;
	}
}
