/*
 * Runs diagnostic actions against one module's in-memory database: calling reflected methods or
 * constructors, printing an object's members and listing its usages. Each public action wraps its
 * work in a read or write access and hands it to a DatabaseActionThread. That thread submits the
 * access to the module database's executor on a daemon thread, so callers return at once and
 * results arrive later in the given text area. Variants that take an lnid first look the object up
 * through DiagnosticHelper. The module key can be replaced through setModuleKey.
 */
package com.calnolio.sarah.server.misc.diagnostic;

import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import ln.base_concurrency.DaemonThread;
import ln.base_reflection.IMDBAndServletInternalReflectionUtil;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.ReadAccess;
import ln.imdb.TimeoutException;
import ln.imdb.WriteAccess;
import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.WriteTransaction;
import ln.imdb.util.Usages;

final class ReflectionDatabaseAction implements DatabaseAction
{

	private ModuleKey moduleKey;

	ReflectionDatabaseAction(ModuleKey moduleKey)
	{
		this.moduleKey = moduleKey;
	}

	@Override
	public void scheduleRunMethod(final Object methodHolder, final Method method, final Object[] parameters, final LNTextArea textArea)
	{
		DatabaseAccess databaseAccess;
		// The return type chooses the kind of access. A void method such as reset() runs in a
		// write access and only reports success. Any other method, for example one returning int,
		// runs in a read access and shows its result's toString, or "null".
		if(method.getReturnType().equals(Void.TYPE))
		{
			databaseAccess = new WriteAccess("Run Write Method: " + method.getName(), WriteTransaction.ExecutionPriority.NORMAL)
			{
				@Override
				public void execute()
				{
					try
					{
						method.invoke(methodHolder, parameters);
						textArea.setText("erfolgreich Void-Methode aufgerufen");
					}
					catch(InvocationTargetException | IllegalAccessException e1)
					{
						// Reflection failures are rethrown unchecked so that they leave execute.
						throw new RuntimeException(e1);
					}
				}
			};
		}
		else
		{
			databaseAccess = new ReadAccess("Run Read Method: " + method.getName())
			{
				@Override
				public void execute()
				{
					try
					{
						Object result = method.invoke(methodHolder, parameters);
						textArea.setText(result == null? "null" : result.toString());
					}
					catch(InvocationTargetException | IllegalAccessException e1)
					{
						throw new RuntimeException(e1);
					}
				}
			};
		}
		// Scheduling returns immediately, and the text area is updated from the worker thread.
		new DatabaseActionThread(databaseAccess, moduleKey, textArea).start();
	}

	@Override
	public void scheduleRunMethod(final int lnId, final Method method, final Object[] paramsInput, final LNTextArea textArea)
	{
		Object[] params = paramsInput;
		try
		{
			// The lookup runs on the caller's thread, and only the method call itself is
			// scheduled. If the object is missing or the lookup fails, the text area says so and
			// nothing is scheduled.
			PersistentObject obj = DiagnosticHelper.findPersistentObject(lnId, moduleKey);
			if(obj != null)
				scheduleRunMethod(obj, method, params, textArea);
			else
				textArea.setText("Objekt mit der lnid '" + lnId + "' nicht gefunden");
		}
		catch(DatabaseException | TimeoutException e)
		{
			textArea.setText(e.getMessage());
		}
	}

	@Override
	public void scheduleRunConstructor(final Constructor constructor, final Object[] params, final LNTextArea textArea)
	{
		// Constructors always run inside a write access, whatever they do.
		ReflectionDatabaseAction.DatabaseActionThread thread = new DatabaseActionThread(
																							new WriteAccess(
																											"Run Constructor: " + constructor.getName(),
																											WriteTransaction.ExecutionPriority.NORMAL)
																							{
																								@Override
																								public void execute()
																								{
																									try
																									{
																										Object result = IMDBAndServletInternalReflectionUtil
																																						.newInstanceForConstructor(constructor,
																																													params);
																										textArea.setText(result.toString());
																									}
																									catch(Exception e)
																									{
																										// The error is shown first and then rethrown, so the
																										// failure still propagates out of execute.
																										textArea.setText(DiagnosticHelper.describeException(e));
																										throw e;
																									}
																								}
																							}, moduleKey, textArea);
		thread.start();
	}

	@Override
	public void printObject(final PersistentObject persistentObject, final LNTextArea returnArea)
	{
		ReflectionDatabaseAction.DatabaseActionThread thread = new ReflectionDatabaseAction.DatabaseActionThread(new ReadAccess("print object")
		{
			@Override
			public void execute()
			{
				StringBuilder result = new StringBuilder();
				int memberIndex = 0;
				Transaction currentTransaction = Transaction.current();
				// Members are read within the read access's transaction and numbered by position,
				// and that index is used to look up field names.
				for(Iterator<? extends Object> iterator = persistentObject._ln_getMemberIterator(currentTransaction, true); iterator.hasNext();)
				{
					Object member = iterator.next();
					// Field names are only available for DefaultPersistentObject; other objects
					// list bare values. Two members a=1 and b=null print as "a: 1\nb: null", with
					// no trailing newline.
					if(persistentObject instanceof DefaultPersistentObject)
						result.append(((DefaultPersistentObject)persistentObject)._ln_getFieldName(memberIndex)).append(": ");
					result.append(member != null? member : "null");
					if(iterator.hasNext())
						result.append("\n");
					memberIndex++;
				}
				returnArea.setText(result.toString());
			}
		}, moduleKey, returnArea);
		thread.start();
	}

	@Override
	public void printObject(final int _ln_id, final LNTextArea returnArea)
	{
		ReflectionDatabaseAction.DatabaseActionThread thread = new ReflectionDatabaseAction.DatabaseActionThread(new ReadAccess("print object")
		{
			@Override
			protected void execute() throws Exception
			{
				PersistentObject obj = DiagnosticHelper.findPersistentObject(_ln_id, moduleKey);
				// Printing a found object schedules a second thread with its own read access
				// instead of printing within this one.
				if(obj != null)
					printObject(obj, returnArea);
				else
					returnArea.setText("Objekt mit der lnid '" + _ln_id + "' nicht gefunden");
			}
		}, moduleKey, returnArea);
		thread.start();
	}

	@Override
	public void findUsages(final PersistentObject persistentObject, final LNTextArea returnArea)
	{
		ReflectionDatabaseAction.DatabaseActionThread thread = new ReflectionDatabaseAction.DatabaseActionThread(new ReadAccess("print object")
		{
			@Override
			public void execute() throws DatabaseException
			{
				Usages usages = Usages.calculate(IMDBManager.instance().getIMDB(moduleKey), persistentObject);
				returnArea.setText(usages.toString());
			}
		}, moduleKey, returnArea);
		thread.start();
	}

	@Override
	public void findUsages(final int _ln_id, final LNTextArea returnArea)
	{
		ReflectionDatabaseAction.DatabaseActionThread thread = new ReflectionDatabaseAction.DatabaseActionThread(new ReadAccess("print object")
		{
			@Override
			protected void execute() throws Exception
			{
				PersistentObject obj = DiagnosticHelper.findPersistentObject(_ln_id, moduleKey);
				// Unlike printObject, the usages are computed inside this same access rather than
				// on another thread.
				if(obj != null)
				{
					ModuleIMDB moduleIMDB = IMDBManager.instance().getIMDB(moduleKey);
					Usages usages = Usages.calculate(moduleIMDB, obj);
					returnArea.setText(usages.toString());
				}
				else
					returnArea.setText("Objekt mit lnid " + _ln_id + " nicht gefunden");
			}
		}, moduleKey, returnArea);
		thread.start();
	}


	/**
	 * This changes which module database the actions scheduled afterwards run against.
	 */
	@Override
	public void setModuleKey(ModuleKey moduleKey)
	{
		this.moduleKey = moduleKey;
	}

	/**
	 * Submits one database access to the executor of its module's database on a daemon thread.
	 * Database, access and timeout exceptions from the run are caught and described in the text
	 * area.
	 */
	private static final class DatabaseActionThread extends DaemonThread
	{

		private final DatabaseAccess access;
		private final ModuleKey moduleKey;
		private final LNTextArea textArea;

		private DatabaseActionThread(DatabaseAccess databaseAccess, ModuleKey moduleKey, LNTextArea textArea)
		{
			super("perform method database action");
			this.access = databaseAccess;
			this.moduleKey = moduleKey;
			this.textArea = textArea;
		}

		@Override
		protected void work()
		{
			try
			{
				IMDBManager.instance().getIMDB(moduleKey).getDatabaseAccessExecutor().execute(access);
			}
			catch(DatabaseException | DatabaseAccessException | TimeoutException e)
			{
				textArea.setText(DiagnosticHelper.describeException(e));
			}
		}
	}
}
