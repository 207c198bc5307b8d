// Stand-in for the maker's library com.calnolio.adam: SerialLetter, kept in memory.
package com.calnolio.adam.database.model.serialletter;

public class SerialLetter {
}
