// Stand-in for the maker's library ln.base_lang: marks a service interface of which exactly one provider is expected.
package ln.base_lang;

public interface SingletonExpectedService {
}
