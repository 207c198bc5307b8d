// Stand-in for the maker's library com.calnolio.changeevent: events the predicate selects are replaced by what the converter makes of them.
package com.calnolio.changeevent.server.legacy;

import java.util.function.Function;
import java.util.function.Predicate;

import com.calnolio.changeevent.server.PersistentChangeEvent;

public class AuthenticationChangeParameterLegacyUpdater extends ChangeEventLegacyUpdater {

	private final Predicate<PersistentChangeEvent> selects;
	private final Function<PersistentChangeEvent, PersistentChangeEvent> converter;

	public AuthenticationChangeParameterLegacyUpdater(Predicate<PersistentChangeEvent> selects,
			Function<PersistentChangeEvent, PersistentChangeEvent> converter) {
		this.selects = selects;
		this.converter = converter;
	}

	@Override
	public PersistentChangeEvent update(PersistentChangeEvent event) {
		return selects.test(event) ? converter.apply(event) : event;
	}
}
