// Stand-in for the maker's library com.calnolio.user: a failed login attempt (or the attempts of a day folded into one).
package com.calnolio.user.shared.datamodel;

public class LoginAttemptContainer implements java.io.Serializable {

	private final ln.base_data.time.point.UTC attemptTime;
	private final int aggregatedAttempts;

	/** One failed attempt at the given time (aggregatedAttempts 1), or the attempts of a day folded into one (more than 1). */
	public LoginAttemptContainer(ln.base_data.time.point.UTC attemptTime, int aggregatedAttempts) {
		this.attemptTime = attemptTime;
		this.aggregatedAttempts = aggregatedAttempts;
	}

	public boolean isAggregated() {
		return aggregatedAttempts > 1;
	}

	public ln.base_data.time.point.UTC getAttemptTime() {
		return attemptTime;
	}

	public int getAggregatedAttempts() {
		return aggregatedAttempts;
	}
}
