// Stand-in for the maker's library ln.imdb: handles the failure of an access started by a scheduled post runner.
package ln.imdb;

public interface ScheduledPostDatabaseAccessExceptionHandler {

	void handleException(DatabaseAccessException exception, ScheduledDatabaseAccessRunnerExecutionContext context);
}
