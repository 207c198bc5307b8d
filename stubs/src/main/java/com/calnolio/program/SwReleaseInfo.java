// Stand-in for the maker's library com.calnolio.program: the release a program descriptor belongs to: its id and release date.
package com.calnolio.program;

import com.calnolio.base.time.LocalDate;

public final class SwReleaseInfo {

	public final SwReleaseId swReleaseId;
	public final LocalDate releaseDate;
	/** When support of the release is expected to end, or null when unknown. */
	public final LocalDate estimatedEndOfLifeDate;

	public SwReleaseInfo(SwReleaseId swReleaseId, LocalDate releaseDate, LocalDate estimatedEndOfLifeDate) {
		this.swReleaseId = swReleaseId;
		this.releaseDate = releaseDate;
		this.estimatedEndOfLifeDate = estimatedEndOfLifeDate;
	}
}
