// Stand-in for the maker's library com.calnolio.adam: DevFeatureNode, kept in memory.
package com.calnolio.adam.database.model.develop;

public class DevFeatureNode {
}
