// Stand-in for the maker's library com.calnolio.identifiable: DependencyManagementHelper, kept in memory.
package com.calnolio.identifiable.database.model;

public class DependencyManagementHelper {
}
