// Stand-in for the maker's library com.calnolio.lnswmgr_update: ProgressStep, kept in memory.
package com.calnolio.lnswmgr_update.progress;

public class ProgressStep {
}
