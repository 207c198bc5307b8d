// Stand-in for the maker's library com.calnolio.lnswmgr_update: ProgressStep with the members the project calls, values held in memory.
package com.calnolio.lnswmgr_update.progress;

public class ProgressStep {
}
