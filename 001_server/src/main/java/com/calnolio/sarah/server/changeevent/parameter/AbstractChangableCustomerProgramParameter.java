package com.calnolio.sarah.server.changeevent.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;

import ln.base_data.i18n.UIText;

/**
 * Change event parameter for an activated or deactivated customer program entry.
 */
public abstract class AbstractChangableCustomerProgramParameter extends ChangeEventParameter {

    /*************************** Enumeration *******************************************************************/

    /**
     * Is used as state for a customer program entry and
     * indicates whether it has been activated or deactivated.
     */
	public enum BooleanChanged {

		/** The state is now activated */
        TO_ACTIVATED,

		/** The state is now deactivated */
        TO_DEACTIVATED,

		/** The state has not changed */
		NOT_CHANGED;

		/**
		 * Returns a {@link BooleanChanged} according to the client state of the given entry.
		 * @param container is the entry of which the client state is determined.
		 * @return a BooleanChanged object according to the container's state.
		 */
		public static BooleanChanged getClientState(DatabaseCustomerProgramFileContainer container) {
			// Derived from the current flag alone, so this never yields NOT_CHANGED.
			return container.isUseCaseClientAllowed()
					? TO_ACTIVATED
					: TO_DEACTIVATED;
		}

		/**
		 * Returns a {@link BooleanChanged} according to the server state of the given entry.
		 * @param container is the entry of which the server state is determined.
		 * @return a BooleanChanged object according to the container's state.
		 */
		public static BooleanChanged getServerState(DatabaseCustomerProgramFileContainer container) {
			// Same rule as getClientState, applied to the server flag.
			return container.isUseCaseServerAllowed()
					? TO_ACTIVATED
					: TO_DEACTIVATED;
		}

	}

	/*************************** Instance ***********************************************************************/

    /** The state of this entry is changed. */
	private final BooleanChanged change;

    /**
     * Creates a new {@link ChangeEventParameter}.
     * @param key is the identifier of this event.
     */
	public AbstractChangableCustomerProgramParameter(int key, BooleanChanged change) {
		super(key);
		this.change = change;
	}

    /**
     * Creates a new {@link ChangeEventParameter} from its persisted value.
     * @param key is the identifier of this event.
     */
	public AbstractChangableCustomerProgramParameter(int key, String persistedValue) {
		super(key);
		// The persisted value must be an exact constant name, as written by getPersistentValue.
		this.change = parseChange(persistedValue);
	}

    @Override
    public Object getValue() {
        return describeChange(change);
    }

    /**
     * Calculates the state of the entry for which this event has been created.
     * @param persistentValue is a PersistentChangeEvent's value.
     * @return a BooleanChanged object which value represents the state of the entry to which this event
     * 		   will refer to.
     */
    private BooleanChanged parseChange(String persistentValue) {
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		// null.
		return BooleanChanged.valueOf(persistentValue);
	}

    /**
     * Returns a UIText that represents the entry's activation process.
     * @param change is a BooleanChanged object that describes the state of the entry.
     * @return a UIText object that describes of the ChangeEventParameter's value.
     */
    private UIText describeChange(BooleanChanged change) {

        UIText enabledChanged;
        switch (change) {
            case TO_ACTIVATED:
                enabledChanged = UIText.DE("Aktiviert");
                break;
            case TO_DEACTIVATED:
                enabledChanged = UIText.DE("Deaktiviert");
                break;
            default:
                // Reached only for NOT_CHANGED, which is shown as empty text.
                enabledChanged = UIText.GLOBAL("");
        }
        return enabledChanged;
    }

    @Override
    public boolean isObjectIDValue() {
        return false;
    }

    @Override
    protected String getPersistentValue() {
        // The constant name is what gets stored. Renaming a constant leaves older stored values
        // unreadable by parseChange.
        return change.name();
    }
}
