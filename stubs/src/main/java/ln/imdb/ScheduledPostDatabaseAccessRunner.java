// Stand-in for the maker's library ln.imdb: work run after a database access, given a context to start a new access.
package ln.imdb;

public interface ScheduledPostDatabaseAccessRunner {

	void run(ScheduledDatabaseAccessRunnerExecutionContext context);
}
