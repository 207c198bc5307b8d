/*
 * Serializable holder that pairs the navigation point of a master view with the label data for a
 * link to it. Both values are set once in the constructor and only read afterwards.
 */
package com.calnolio.sarah.shared.masterslave;

import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import java.io.Serializable;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public final class MasterLinkContainer implements Serializable {
    private final NavigationPoint masterNavigationPoint;
    private final Data<?> masterLinkLabel;

    public MasterLinkContainer(@NotNull final NavigationPoint masterNavigationPoint, @NotNull final Data<?> masterLinkLabel) {
        this.masterNavigationPoint = masterNavigationPoint;
        this.masterLinkLabel = masterLinkLabel;
    }

    @NotNull
    public NavigationPoint getMasterNavigationPoint() {
        return masterNavigationPoint;
    }

    @NotNull
    public Data<?> getMasterLinkLabel() {
        return masterLinkLabel;
    }
}
