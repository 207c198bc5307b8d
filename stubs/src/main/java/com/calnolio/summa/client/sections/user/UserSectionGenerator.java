// Stand-in for the maker's library com.calnolio.summa: UserSectionGenerator, kept in memory.
package com.calnolio.summa.client.sections.user;

public class UserSectionGenerator {
}
