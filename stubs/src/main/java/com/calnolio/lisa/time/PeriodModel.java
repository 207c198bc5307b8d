// Stand-in for the maker's library com.calnolio.lisa.time: the deviant years and periodicities a model offers.
package com.calnolio.lisa.time;

public interface PeriodModel {

	DeviantYear[] getDeviantYears();

	Periodicity[] getActivatedPeriodicities(DeviantYear deviantYear);

	String getDeviantYearName(DeviantYear deviantYear);

	String getDeviantYearMnemonic(DeviantYear deviantYear);
}
