// Stand-in for the maker's library com.calnolio.adam: RootEmployeeForm, kept in memory.
package com.calnolio.adam.database.model.employee;

public class RootEmployeeForm {
}
