// Stand-in for the maker's library com.calnolio.webbase: ServerSideProxy, kept in memory.
package com.calnolio.webbase.json;

public class ServerSideProxy {
}
