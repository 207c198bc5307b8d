// Stand-in for the maker's library com.calnolio.adam: ExpenseReport, kept in memory.
package com.calnolio.adam.database.model.project;

public class ExpenseReport {
}
