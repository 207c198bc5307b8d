/*
 * Handles navigation to the welcome section. navigateTo asks the section manager of the section's
 * UI container to load the section by its key and reports the outcome to the observer, while the
 * navigation point queries describe the section only while it is selected. Access errors during
 * loading are shown in an error dialog as well as passed to the observer.
 */
package com.calnolio.sarah.client.welcomeSection;

import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.shared.misc.ClientObjectNavigationPoint;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class WelcomeSectionNavigationController
    extends AbstractNavigationController {

    private final WelcomeSection section;

    /**
     * Constructs a new {@link WelcomeSectionNavigationController}.
     */
    public WelcomeSectionNavigationController(
            WelcomeSection welcomeSection) {
        super(welcomeSection);
        section = welcomeSection;
    }

    public void navigateTo(InternalNavigationPoint navigationPoint,
            NavigationObserver observer) {
        try {
            // If loadSection returns false, the observer receives neither a success nor an
            // exception callback.
            if (section.getUIContext().getUiContainer().getSectionManager()
                    .loadSection(section.getKey(), true)) {
                observer.navigationSucceeded();
            }
        }
        catch (InsufficientSectionAccessException isae) {
            // The same message data goes to the dialog and then to the observer.
            LNOptionPane.showErrorMessage(
                    section.getUIContext().getUiContainer(),
                    (Data) UIText.DE("Fehler beim Laden des Arbeitsbereichs"),
                    LNException.getMessageDataFrom(isae));
            observer.navigationExceptionOccurred(
                    NavigationException.invalid(LNException.getMessageDataFrom(isae)));
        }
    }

    @Override
    public InternalNavigationPoint getCurrentNavigationPoint() {
        // A deselected section has no current point, so callers get null.
        if (!section.isSelected()) {
            return null;
        }

        // Built from the section key literal, a NIL name and object ID 0; the same point comes
        // back on every call while selected.
        return new ClientObjectNavigationPoint(
                "welcomeSection", (NameData) Name.NIL, 0L);
    }

    @Override
    public InternalNavigationPoint getNavigationPoint(Object object) {
        // Any WelcomeSection maps to this controller's current point, so the result is null while
        // this section is deselected.
        if (object instanceof WelcomeSection) {
            return getCurrentNavigationPoint();
        }
        else {
            return null;
        }
    }
}
