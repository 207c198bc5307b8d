// Stand-in for the maker's library com.calnolio.adam: RevisionChapterNode, kept in memory.
package com.calnolio.adam.database.model.numberedelement;

public class RevisionChapterNode {
}
