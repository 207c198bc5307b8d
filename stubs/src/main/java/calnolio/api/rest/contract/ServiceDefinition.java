// Stand-in for the maker's library calnolio.api: the type ServiceDefinition, which the project only names (no member of it is called).
package calnolio.api.rest.contract;

public class ServiceDefinition {
}
