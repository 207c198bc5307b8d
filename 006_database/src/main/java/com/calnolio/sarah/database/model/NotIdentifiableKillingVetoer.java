/*
 * Lets a killing vetoer without an Identifiable identity of its own report an identifier URI in
 * the LN scheme, using the path that Identifiable objects use.
 */
package com.calnolio.sarah.database.model;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.database.model.listener.SarahCustomKillingVetoerMessage;

import ln.base_data.text.URIPathSegment;
import ln.base_data.text.URIScheme;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIAuthority;
import ln.base_data.uri.URIPath;
import ln.imdb.ModuleIMDB;
import ln.imdb.veto.KillingVetoer;

/**
 * Killing vetoer that is not an Identifiable itself and builds its identifier from a URI query.
 */
public interface NotIdentifiableKillingVetoer extends KillingVetoer, SarahCustomKillingVetoerMessage{
	
	public String getURIQuery();
	
	@Override
	public default URI getIdentifier() {
		// The path is fixed as the base module id followed by Identifiable's segment, and the
		// authority and last argument are NIL. Only getURIQuery's result therefore differs between
		// implementations.
		return URI.valueOf(URIScheme.LN,
				URIAuthority.NIL,
				URIPath.valueOf(new URIPathSegment[]{URIPathSegment.valueOf(ModuleIMDB.BASE_MODULE_ID_STRING),
						Identifiable.IMDB_URI_PATH_SEGMENT}),
				VarChar.valueOf(getURIQuery()),
				VarChar.NIL);
	}

}
