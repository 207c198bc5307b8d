// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: a request or response message handed to a resource operation.
package calnolio.plaf.jre.service.res.messaging;

public interface Message {
}
