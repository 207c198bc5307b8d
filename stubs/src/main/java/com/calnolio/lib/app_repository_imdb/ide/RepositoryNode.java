// Stand-in for the maker's library com.calnolio.lib: RepositoryNode, kept in memory.
package com.calnolio.lib.app_repository_imdb.ide;

public class RepositoryNode {
}
