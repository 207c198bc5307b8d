// Stand-in for the maker's library com.calnolio.user: the type UserFolderDomainIdentifiable, which the project only names (no member of it is called).
package com.calnolio.user.database.rql;

public class UserFolderDomainIdentifiable {
}
