// Stand-in for the maker's library com.calnolio.changeevent: ChangeEventLegacyUpdater with the members the project calls, values held in memory.
package com.calnolio.changeevent.server.legacy;

public class ChangeEventLegacyUpdater {
}
