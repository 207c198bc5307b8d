// Stand-in for the maker's library calnolio.plaf.jre.service.res.resource: the work of a resource operation, run inside a database access.
package calnolio.plaf.jre.service.res.resource;

@FunctionalInterface
public interface Executable {

	Object execute() throws Exception;
}
