// Stand-in for the maker's library com.calnolio.user: UserDomainIdentifiable, kept in memory.
package com.calnolio.user.database.rql;

public class UserDomainIdentifiable {
}
