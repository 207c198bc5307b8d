/*
 * Names a data model generator class together with a text template key; equality, hashing and the
 * text form extend the superclass versions with that key.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

public class TextTemplateDataModelGeneratorParameter extends DataModelGeneratorParameter {
	private String textTemplateKey;

	public <T extends DataModelGenerator> TextTemplateDataModelGeneratorParameter(Class<T> dataModelGeneratorClass, String textTemplateKey) {
		super(dataModelGeneratorClass);
		this.textTemplateKey = textTemplateKey;
	}

    public String getTextTemplateKey() {
        return textTemplateKey;
    }

    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TextTemplateDataModelGeneratorParameter)) return false;
		// Both the superclass state and the key must match; if this object's key is null, the key
		// comparison below throws NullPointerException.
		if (!super.equals(o)) return false;

		TextTemplateDataModelGeneratorParameter that = (TextTemplateDataModelGeneratorParameter) o;

		if (!textTemplateKey.equals(that.textTemplateKey)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Combines the hashes with multiplier 29, for example a superclass hash of 1 and a key
		// hash of 5 give 34.
		result = 29 * result + textTemplateKey.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Appends the key in brackets, for example key "offer" adds "[offer]".
		return super.toString() + "[" + textTemplateKey + "]";
	}
}
