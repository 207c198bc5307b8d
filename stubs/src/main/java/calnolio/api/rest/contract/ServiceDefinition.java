// Stand-in for the maker's library calnolio.api: ServiceDefinition, kept in memory.
package calnolio.api.rest.contract;

public class ServiceDefinition {
}
