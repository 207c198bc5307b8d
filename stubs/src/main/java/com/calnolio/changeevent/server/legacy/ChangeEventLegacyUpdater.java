// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventLegacyUpdater, kept in memory.
package com.calnolio.changeevent.server.legacy;

public class ChangeEventLegacyUpdater {
}
