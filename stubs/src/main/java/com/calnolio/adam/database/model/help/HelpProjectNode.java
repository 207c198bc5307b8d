// Stand-in for the maker's library com.calnolio.adam: HelpProjectNode, kept in memory.
package com.calnolio.adam.database.model.help;

public class HelpProjectNode {
}
