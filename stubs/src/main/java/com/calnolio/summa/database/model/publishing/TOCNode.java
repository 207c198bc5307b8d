// Stand-in for the maker's library com.calnolio.summa: TOCNode, kept in memory.
package com.calnolio.summa.database.model.publishing;

public class TOCNode {
}
