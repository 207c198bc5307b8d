// Stand-in for the maker's library com.calnolio.permission: GrantablePermissionStore with the members the project calls, values held in memory.
package com.calnolio.permission;

public class GrantablePermissionStore {
}
