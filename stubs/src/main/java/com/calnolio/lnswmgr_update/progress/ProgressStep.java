// Stand-in for the maker's library com.calnolio.lnswmgr_update: the type ProgressStep, which the project only names (no member of it is called).
package com.calnolio.lnswmgr_update.progress;

public class ProgressStep {
}
