// Stand-in for the maker's library com.calnolio.user: RoleManagerFactory with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel.role;

public class RoleManagerFactory<T, U> {
}
