// Stand-in for the maker's library com.calnolio.user: UserGroupDomainIdentifiable with the members the project calls, values held in memory.
package com.calnolio.user.database.rql;

public class UserGroupDomainIdentifiable {
}
