// Stand-in for the maker's library com.calnolio.user: a kind of role (R: the role type, M: what it manages); the role enums implement it.
package com.calnolio.user.shared.datamodel.role;

public interface RoleManagerFactory<R, M> {
}
