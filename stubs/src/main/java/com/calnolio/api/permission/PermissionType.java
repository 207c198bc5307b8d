// Stand-in for the maker's library com.calnolio.api: PermissionType, kept in memory.
package com.calnolio.api.permission;

public class PermissionType {
}
