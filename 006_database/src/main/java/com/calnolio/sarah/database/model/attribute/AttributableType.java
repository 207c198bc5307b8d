/*
 * Chooses how an Attributable's name data is parsed, stored and resolved.
 */
package com.calnolio.sarah.database.model.attribute;

public enum AttributableType {
    NOT_AN_ATTRIBUTABLE, 
    ATTRIBUTE_BASED_ATTRIBUTABLE,
    LOCALE_BASED_ATTRIBUTABLE;
}
