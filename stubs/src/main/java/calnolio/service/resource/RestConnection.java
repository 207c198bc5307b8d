// Stand-in for the maker's library calnolio.service: RestConnection with the members the project calls, values held in memory.
package calnolio.service.resource;

public class RestConnection {
}
