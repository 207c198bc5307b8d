// Stand-in for the maker's library com.calnolio.summa: ConnectionNode, kept in memory.
package com.calnolio.summa.database.model;

public class ConnectionNode {
}
