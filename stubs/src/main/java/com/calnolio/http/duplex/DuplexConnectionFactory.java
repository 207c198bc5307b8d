// Stand-in for the maker's library com.calnolio.http: DuplexConnectionFactory, kept in memory.
package com.calnolio.http.duplex;

public class DuplexConnectionFactory {
}
