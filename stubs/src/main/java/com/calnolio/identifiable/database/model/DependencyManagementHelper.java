// Stand-in for the maker's library com.calnolio.identifiable: DependencyManagementHelper with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model;

public class DependencyManagementHelper {
}
