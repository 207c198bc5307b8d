// Stand-in for the maker's library com.calnolio.adam: Newsletter, kept in memory.
package com.calnolio.adam.database.model.newsletter;

public class Newsletter {
}
