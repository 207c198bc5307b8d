package com.calnolio.sarah.shared.datamodel.attribute;

import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.NotNull;

/**
 * Defines attributes that are always existing for each element that has an attributed node in tree
 *
 */
public enum ReservedAttribute {

	/**
	 * The unique identifier for each element in a org structure
	 */
	OID("OID", UIName.DE("OID"), true, (byte) 2),
	
	/**
	 * The name of the represented element
	 */
	NAME("name", UIName.DE("Elementname"), true, (byte) 1),
	
	/**
	 * The rowFormatID to represent the element with
	 */
	ROWFORMATID("rowformatID", UIName.DE("Zeilenformat"), false, (byte) 2),
	
	/**
	 * The imageID to show an icon for this element
	 */
	ICONID("iconID", UIName.DE("Symbol"), false, (byte) 2),
	
	/**
	 * The type character to represent the element
	 */
	TYPE("type", UIName.DE("Typ"), false, (byte) 1),

	/**
	 * The locale, which is valid for the datamodel of the user
	 */
	USER_DEPENDENT_MODEL_LOCALE("userDependentModelLocale", UIName.DE("Für den Benutzer eingestellte Sprache des Datenmodells"), true, (byte) 1);

	private String key;

	private UIName displayName;

	/**
	 * True for OID, NAME and USER_DEPENDENT_MODEL_LOCALE only.
	 */
	private final boolean allowedAsElementName;

	/**
	 * Type code: 1 for NAME, TYPE and USER_DEPENDENT_MODEL_LOCALE, and 2 for OID, ROWFORMATID and
	 * ICONID.
	 */
	private final byte type;

	/**
	 * Key and display name are set only here, so all four values are fixed per constant.
	 */
	private ReservedAttribute(String key, @NotNull UIName displayName, boolean allowedAsElementName, byte type) {
		this.key = key;
		this.displayName = displayName;
		this.allowedAsElementName = allowedAsElementName;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	@NotNull	
	public UIName getName() {
		return displayName;
	}

	public boolean isAllowedAsElementName() {
		return allowedAsElementName;
	}

	public byte getType() {
		return type;
	}

}
