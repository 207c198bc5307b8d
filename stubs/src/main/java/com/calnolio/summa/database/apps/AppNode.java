// Stand-in for the maker's library com.calnolio.summa: AppNode, kept in memory.
package com.calnolio.summa.database.apps;

public class AppNode {
}
