// Stand-in for the maker's library com.calnolio.user: RoleManagerFactory, kept in memory.
package com.calnolio.user.shared.datamodel.role;

public class RoleManagerFactory<T, U> {
}
