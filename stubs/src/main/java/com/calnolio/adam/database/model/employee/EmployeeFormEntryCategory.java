// Stand-in for the maker's library com.calnolio.adam: EmployeeFormEntryCategory, kept in memory.
package com.calnolio.adam.database.model.employee;

public class EmployeeFormEntryCategory {
}
