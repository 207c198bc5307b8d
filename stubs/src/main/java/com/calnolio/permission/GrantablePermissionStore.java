// Stand-in for the maker's library com.calnolio.permission: GrantablePermissionStore, kept in memory.
package com.calnolio.permission;

public class GrantablePermissionStore {
}
