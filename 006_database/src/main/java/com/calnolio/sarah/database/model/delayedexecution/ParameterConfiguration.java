package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionConfigurationType;
import com.calnolio.sarah.shared.delayedExecution.ParameterList;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;

import java.util.Optional;

import ln.imdb.Persistent;
import ln.xml.LNElement;

/**
 * Persistent parameter configuration of a scheduled request, which can be turned into its
 * transient form.
 */
@Persistent
public interface ParameterConfiguration {
	// the key of the xml attribute that stores the type of ParameterConfiguration that the element is a representation of
	String XML_ATTRIBUTE_TYPE = "type";

	DelayedExecutionConfigurationType getType();

	LNElement getLNElement(String tagName);

	SchedulableRequestMethodParameter toTransient();

	Optional<ParameterList> getUIRepresentation();

	/**
	 * By default the transient parameter is the only argument. Override this when a request takes
	 * more than one.
	 */
	default Object[] getParameters() {
		return new Object[]{this.toTransient() };
	}
}
