// Stand-in for the maker's library com.calnolio.permission: the type GrantablePermissionStore, which the project only names (no member of it is called).
package com.calnolio.permission;

public class GrantablePermissionStore {
}
