/*
 * Serves remote calls that run automated tasks and store their results, all as the anonymous user
 * and through this servlet's database session. For a task, runTask loads the target object under
 * read access and asks it for an optional executable. Only if one comes back does it open a
 * separate write access to run it. Database, access and timeout errors from the session reach the
 * caller as ServerAccessException. A missing or non-executable target raises
 * IllegalUserActionException with a German UI message.
 */
package com.calnolio.sarah.servlet.model.autoexecute;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.database.model.autoexecute.AutoStorable;
import com.calnolio.sarah.database.model.autoexecute.AutoTaskable;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.shared.autoexecute.AutoExecutableResult;
import com.calnolio.sarah.shared.autoexecute.AutoExecutionClassContext;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AutoExecutionContextServlet;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;

public class AutoExecutionContextServletImpl extends AbstractPlainServlet implements AutoExecutionContextServlet {

	/*
	 * AutoTaskable
	 */

	@Override
	public void executeBeforeAutoTaskStart(long targetOID) throws ServerAccessException {
		// The taskable decides whether anything runs before the task starts, and an empty Optional
		// means nothing is executed.
		runTask(targetOID, taskable -> taskable.getOptionalTaskBeforeAutoTaskStart());
	}

	@Override
	public void executeOnAutoTaskException(long targetOID, String errorMessage) throws ServerAccessException {
		// The error message goes into the taskable, so the task it returns can react to that
		// particular failure.
		runTask(targetOID, taskable -> taskable.getOptionalTaskOnAutoTaskException(errorMessage));
	}

	@Override
	public AutoExecutionClassContext executeReadAutoTaskableFactoryClassContext(long targetFactoryOID)
			throws ServerAccessException {
		// The cast fixes the lambda's target type to Callable<Object>, so its return value becomes
		// the access result that executeAccess passes back.
		return executeAccess(SarahReadAccess.createSarahReadAccess(getAnonymousUser(),
				"executeReadAutoTaskableFactoryClassContext",
				(Callable<Object>) () -> loadAutoTaskable(targetFactoryOID).getAutoTaskExecutionContext()));
	}

	/*
	 * AutoStorable
	 */

	@Override
	public void executeStore(AutoExecutionClassContext storeTargetContext, AutoExecutableResult execuableResult)
			throws ServerAccessException {
		// The whole store happens inside one write access, so the lookup and the store run in the
		// same database access.
		executeAccess(SarahWriteAccess.createSarahWriteAccess(getAnonymousUser(), "executeStore", (DatabaseAccess.Executable) () -> {
			long storeTargetOID = storeTargetContext.getStoreTargetOID();
			// The target is found by the OID carried in the context, not via loadAutoTaskable, so
			// a missing object surfaces as that lookup's runtime exception.
			AutoStorable storable = (AutoStorable) IdentifiableManager.current()
					.getIdentifiableThrowRuntimeException(storeTargetOID);
			storable.store(execuableResult);
		}));
	}

	/*
	 * Utils
	 */

	private void runTask(long targetOID, Function<AutoTaskable, Optional<DatabaseAccess.Executable>> executableFactory)
			throws ServerAccessException {
		// Building the task needs only read access, and the write access below is opened only when
		// a task was actually supplied.
		Optional<DatabaseAccess.Executable> executable = executeAccess(SarahReadAccess.createSarahReadAccess(getAnonymousUser(),
				"readTask", (Callable<Object>) () -> executableFactory.apply(loadAutoTaskable(targetOID))));
		if (executable.isPresent()) {
			executeAccess(SarahWriteAccess.createSarahWriteAccess(getAnonymousUser(), "executeTask", executable.get()));
		}
	}

	private AutoTaskable loadAutoTaskable(long targetOID) {
		try {
			Identifiable identifiable = IdentifiableManager.current().getIdentifiable(targetOID);
			// An instanceof test is also false for null, so a null lookup result gets the same
			// not-executable error.
			if (!(identifiable instanceof AutoTaskable)) {
				throw new IllegalUserActionException((Data) UIText.textDE("Das Objekt mit der Objekt-ID '%1' ist nicht ausführbar!").param("%1", targetOID).build());
			}
			return (AutoTaskable) identifiable;
		} catch (IdentifiableNotFoundException e) {
			throw new IllegalUserActionException((Data) UIText.textDE("Das Objekt mit der Objekt-ID '%1' wurde nicht gefunden!").param("%1", targetOID).build());
		}
	}

	/**
	 * The result is cast unchecked to whatever type the caller assigns it to. Runtime exceptions
	 * such as IllegalUserActionException are not in the catch list, so they propagate unchanged.
	 */
	@SuppressWarnings("unchecked") // result type is determined by the caller
	private <E> E executeAccess(DatabaseAccess access) throws ServerAccessException {
		try {
			// Database accesses can only be executed through the session, which is assumed to be a
			// DatabaseUserSession.
			DatabaseUserSession session = (DatabaseUserSession) this.getSession();
			return (E) session.execute(access);
		} catch (DatabaseAccessException | DatabaseException | TimeoutException e) {
			throw new ServerAccessException(e);
		}
	}
}
