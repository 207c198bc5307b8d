// Stand-in for the maker's library com.calnolio.api: PermissionType with the members the project calls, values held in memory.
package com.calnolio.api.permission;

public class PermissionType {
}
