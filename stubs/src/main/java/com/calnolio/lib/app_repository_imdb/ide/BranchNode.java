// Stand-in for the maker's library com.calnolio.lib: BranchNode, kept in memory.
package com.calnolio.lib.app_repository_imdb.ide;

public class BranchNode {
}
