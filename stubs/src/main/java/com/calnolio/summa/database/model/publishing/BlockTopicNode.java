// Stand-in for the maker's library com.calnolio.summa: BlockTopicNode, kept in memory.
package com.calnolio.summa.database.model.publishing;

public class BlockTopicNode {
}
