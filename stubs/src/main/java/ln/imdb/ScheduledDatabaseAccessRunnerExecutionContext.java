// Stand-in for the maker's library ln.imdb: lets a scheduled post runner run a new access on the same database.
package ln.imdb;

import ln.imdb.string.ModelKey;

public class ScheduledDatabaseAccessRunnerExecutionContext {

	private final ModuleIMDB imdb;

	public ScheduledDatabaseAccessRunnerExecutionContext(ModuleIMDB imdb) {
		this.imdb = imdb;
	}

	public ModelKey getModelKey() {
		return imdb.getModelKey();
	}

	public void executeDatabaseAccess(DatabaseAccess<?> access, ScheduledPostDatabaseAccessExceptionHandler handler) {
		try {
			imdb.getDatabaseAccessExecutor().execute(access);
		} catch (DatabaseAccessException e) {
			handler.handleException(e, this);
		} catch (DatabaseException | TimeoutException e) {
			handler.handleException(new DatabaseAccessException(e), this);
		}
	}
}
