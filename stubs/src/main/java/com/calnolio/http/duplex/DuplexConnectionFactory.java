// Stand-in for the maker's library com.calnolio.http: DuplexConnectionFactory with the members the project calls, values held in memory.
package com.calnolio.http.duplex;

public class DuplexConnectionFactory {
}
