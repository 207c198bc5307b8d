// Stand-in for the maker's library com.calnolio.adam: FeatureDependentFolderNode, kept in memory.
package com.calnolio.adam.database.model.feature;

public class FeatureDependentFolderNode {
}
