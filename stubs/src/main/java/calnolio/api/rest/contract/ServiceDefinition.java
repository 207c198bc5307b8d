// Stand-in for the maker's library calnolio.api: ServiceDefinition with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public class ServiceDefinition {
}
