// Stand-in for the maker's library calnolio.service: RestConnection, kept in memory.
package calnolio.service.resource;

public class RestConnection {
}
