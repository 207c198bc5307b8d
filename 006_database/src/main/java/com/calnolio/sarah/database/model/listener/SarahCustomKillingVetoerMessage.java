package com.calnolio.sarah.database.model.listener;

import com.calnolio.lisa.doc.html.MediaContent;

import ln.imdb.veto.CustomKillingVetoerMessage;
import ln.imdb.veto.KillingVetoable;

import org.jetbrains.annotations.Nullable;

/**
 * A SARAH specific extension of <code>CustomKillingVetoerMessage</code> that allows to return media content instead
 * of strings
 *
 */
public interface SarahCustomKillingVetoerMessage extends CustomKillingVetoerMessage {

    /**
     * Get the custom message that this vetoing model element want's to set as their reason for disagreeing with the kill.
     *
     * @param killingVetoable
     *         the prospective victim of deletion
     * @return the message for the rejection or <code>null</code> if you want to keep the default message
     */
    @Nullable
    MediaContent getCustomKillingVetoerMessage(KillingVetoable killingVetoable);

    /* (non-Javadoc)
     * @see ln.imdb.veto.CustomKillingVetoerMessage#getCustomKillingVetoerString(ln.imdb.veto.KillingVetoable)
     */
    @Nullable
    default String getCustomKillingVetoerString( KillingVetoable killingVetoable ) {
        // Bridges the string-based veto contract to the media variant, so implementers only have
        // to supply MediaContent.
        MediaContent message = getCustomKillingVetoerMessage( killingVetoable );
        // A null message stays null, which keeps the default message; otherwise only the plain
        // text of the media content is passed on.
        return message != null ? message.getText() : null;
    }
}
