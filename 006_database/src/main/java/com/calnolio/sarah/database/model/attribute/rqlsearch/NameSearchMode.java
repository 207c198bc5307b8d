/*
 * Declares two name matching modes, EXACT and PREFIX.
 */
package com.calnolio.sarah.database.model.attribute.rqlsearch;

public enum NameSearchMode
{
    EXACT, PREFIX;
}
