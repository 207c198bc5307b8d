// Stand-in for the maker's library calnolio.api: ContentValueType, kept in memory.
package calnolio.api.rest.contract.content;

public class ContentValueType {
}
