// Stand-in for the maker's library com.calnolio.adam: Person, kept in memory.
package com.calnolio.adam.database.model.sales;

public class Person {
}
