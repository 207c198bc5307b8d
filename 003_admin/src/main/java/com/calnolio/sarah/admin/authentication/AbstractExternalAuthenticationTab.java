package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * This panel is for visualization configuration groups for external authentication in the detail panel tabs.
 */

abstract class AbstractExternalAuthenticationTab extends DPSectionTab {

    /**
     * Each subclass returns the one external authentication type whose settings its tab shows.
     */
    abstract ExternalAuthenticationType getAuthenticationType();

    /**
     * Constructor for the tab that is shown to the user in the detail panel of the section "authentication".
     * @param title The title of the tab.
     */
    @SuppressWarnings("SameParameterValue")
    public AbstractExternalAuthenticationTab(@NotNull Data<?> title) {
        super(title);
    }
}
