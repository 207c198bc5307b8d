// Stand-in for the maker's library ln.base_lang: marks a service interface of which several providers may be loaded.
package ln.base_lang;

public interface MultipleInstancesAllowedService {
}
