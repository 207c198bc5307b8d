// Stand-in for the maker's library com.calnolio.api: the type PermissionType, which the project only names (no member of it is called).
package com.calnolio.api.permission;

public class PermissionType {
}
