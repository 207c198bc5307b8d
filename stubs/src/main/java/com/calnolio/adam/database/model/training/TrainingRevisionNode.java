// Stand-in for the maker's library com.calnolio.adam: TrainingRevisionNode, kept in memory.
package com.calnolio.adam.database.model.training;

public class TrainingRevisionNode {
}
