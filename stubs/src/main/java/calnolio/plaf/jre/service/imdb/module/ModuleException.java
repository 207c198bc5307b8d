// Stand-in for the maker's library calnolio.plaf.jre.service.imdb.module: the checked exception of loading a database module, which the project names in its throws and catch clauses; nothing here throws it.
package calnolio.plaf.jre.service.imdb.module;

public class ModuleException extends Exception {
}
