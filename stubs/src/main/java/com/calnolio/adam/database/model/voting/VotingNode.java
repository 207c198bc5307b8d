// Stand-in for the maker's library com.calnolio.adam: VotingNode, kept in memory.
package com.calnolio.adam.database.model.voting;

public class VotingNode {
}
