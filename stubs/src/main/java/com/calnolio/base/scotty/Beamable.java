// Stand-in for the maker's library com.calnolio.base: a value that can be sent between stages.
package com.calnolio.base.scotty;

public interface Beamable {

	BeamId beamId();
}
