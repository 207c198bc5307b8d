// Stand-in for the maker's library com.calnolio.adam: TrainingNode, kept in memory.
package com.calnolio.adam.database.model.training;

public class TrainingNode {
}
