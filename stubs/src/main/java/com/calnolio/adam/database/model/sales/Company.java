// Stand-in for the maker's library com.calnolio.adam: Company, kept in memory.
package com.calnolio.adam.database.model.sales;

public class Company {
}
