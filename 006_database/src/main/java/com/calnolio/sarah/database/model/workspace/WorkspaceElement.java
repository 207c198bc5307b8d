/*
 * Element of the workspace manager tree that combines navigation, persistent listeners, change
 * events, folder membership, name editing and RQL folder access. It also defines the byte codes
 * returned by getWorkspaceType.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.changeevent.database.model.ChangeEventOwner;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.sarah.database.model.rql.RQLFolderElement;

/**
 * Represents an element that belongs to the workspace manager view & tree.
 */
public interface WorkspaceElement extends Navigatable, PersistentListenerSubject, ChangeEventOwner,
        FolderElement, NameEditable, RQLFolderElement {

    /**
     * The codes are distinct, and 0 to 1, 5 to 10, 13 to 14 and 20 to 24 are unused. Codes from 25
     * to 58 are contiguous, and as bytes no code can exceed 127.
     */
    byte WORKSPACE_TYPE_STATISTIC_MODEL = 2;
    byte WORKSPACE_TYPE_TRANSACTION_CATEGORY = 3;
    byte WORKSPACE_TYPE_TREE = 4;
    /**
     * The two legacy codes, 11 and 12, sit in a gap between the other ranges.
     */
    byte LEGACY_WORKSPACE_TYPE_BALANCE = 11;
    byte LEGACY_WORKSPACE_TYPE_DELTA = 12;
    byte WORKSPACE_TYPE_TASK = 15;
    byte WORKSPACE_TYPE_TASKS_OF_USERS = 16;
    byte WORKSPACE_TYPE_GENERAL_LEDGER = 17;
    byte WORKSPACE_TYPE_SUB_LEDGER = 18;
    byte WORKSPACE_TYPE_WELCOME_SECTION = 19;
    /**
     * AbstractWorkspaceFolder throws from getWorkspaceType instead of returning a code, so a
     * folder subclass has to override it to report a code such as this one.
     */
    byte WORKSPACE_TYPE_DEFAULT_FOLDER = 25;
    byte WORKSPACE_TYPE_JOUNAL = 26;
    byte WORKSPACE_TYPE_BOOKING_RULES = 27;
    byte WORKSPACE_TYPE_AUDIT_TRAILS = 28;
    byte WORKSPACE_TYPE_ACCOUNTING_AREA = 29;
    byte WORKSPACE_TYPE_IMPORT_FWH = 30;
    byte WORKSPACE_TYPE_IMPORT_ACCOUNTING_AREA = 31;
    byte WORKSPACE_TYPE_SCRIPTS = 32;
    byte WORKSPACE_TYPE_LEGAL_CONSOLIDATION = 33;

    byte WORKSPACE_TYPE_CONSOLIDATABLE_ELEMENT_HOLDER = 34;
    byte WORKSPACE_TYPE_ACCOUNT_HIERARCHY = 35;
    byte WORKSPACE_TYPE_CONSOLIDATION_HIERARCHY = 36;
    byte WORKSPACE_TYPE_LEGAL_ENTITY_PARTNER = 37;
    byte WORKSPACE_TYPE_TIME_LEVEL = 38;
    byte WORKSPACE_TYPE_VALUATION_LEVEL = 39;
    byte WORKSPACE_TYPE_TRANSACTION_TYPE = 40;
    byte WORKSPACE_TYPE_YEAR_TO_DATE = 41;
    byte WORKSPACE_TYPE_CURRENCY_CONVERSION_LEGACY = 42;
    byte WORKSPACE_TYPE_CURRENCY_CONVERSION_2 = 43;
    byte WORKSPACE_TYPE_DEVIANT_YEAR = 44;
    byte WORKSPACE_TYPE_ATTRIBUTES = 45;

    byte WORKSPACE_TYPE_BI_INTEGRATION = 46;
    byte WORKSPACE_TYPE_LEGACY_CORPORATE_DESIGN = 47;  // legacy
    byte WORKSPACE_TYPE_USER_AND_USER_GROUPS = 48;
    byte WORKSPACE_TYPE_TRANSLATION = 49;

    byte WORKSPACE_TYPE_ADMINISTRATION = 50;
    byte WORKSPACE_TYPE_APP = 51;
    byte WORKSPACE_TYPE_MY_TASKS = 52;
    byte WORKSPACE_TYPE_MY_WATCHES = 53;
    byte WORKSPACE_TYPE_MUTLIDIMENSIONAL_TREE = 54;
    byte WORKSPACE_TYPE_PROGRAM_LIBRARY = 55;
    byte WORKSPACE_TYPE_SCRIPT = 56;
    byte WORKSPACE_TYPE_GROUPS_3 = 57;
    byte WORKSPACE_TYPE_YOUNIVERSAL_APP = 58;

    /**
     * For workspace folders this throws UnsupportedOperationException unless a subclass overrides
     * it.
     */
    byte getWorkspaceType();
}
