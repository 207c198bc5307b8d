// Stand-in for the maker's library com.calnolio.identifiable: the type DependencyManagementHelper, which the project only names (no member of it is called).
package com.calnolio.identifiable.database.model;

public class DependencyManagementHelper {
}
