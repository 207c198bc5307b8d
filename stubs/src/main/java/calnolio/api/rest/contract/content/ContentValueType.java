// Stand-in for the maker's library calnolio.api: ContentValueType with the members the project calls, values held in memory.
package calnolio.api.rest.contract.content;

public class ContentValueType {
}
