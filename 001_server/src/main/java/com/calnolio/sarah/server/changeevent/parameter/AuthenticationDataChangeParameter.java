/*
 * Change event parameter that bundles a list of other change event parameters into one. For
 * storage, each inner parameter is turned into its persistent form and the list is written as JSON
 * with Jackson. ofPersistent reads that JSON back and maps each entry through a caller-supplied
 * factory to rebuild the inner parameters. For display, the inner parameters are joined as
 * "header: value" pairs. JSON failures are logged as fatal and yield an empty bundle or an empty
 * string instead of throwing.
 */
package com.calnolio.sarah.server.changeevent.parameter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.changeevent.server.PersistentChangeEventParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * This change event parameter contains all changed authentication data, such as JAAS login module,
 * Kerberos parameters, etc.
 */
public class AuthenticationDataChangeParameter extends ChangeEventParameter {

	/**
	 * The list is stored as given, not copied.
	 */
	public static AuthenticationDataChangeParameter of(@NotNull List<ChangeEventParameter> allParameters) {
		return new AuthenticationDataChangeParameter(allParameters);
	}

	private final List<ChangeEventParameter> parameters;

	public static AuthenticationDataChangeParameter ofPersistent(String persisted, Function<PersistentChangeEventParameter, ChangeEventParameter> factory) {
		try {
			// The anonymous TypeReference keeps the generic element type, so Jackson builds
			// PersistentChangeEventParameter objects rather than plain maps.
			var translated = new ObjectMapper().readValue(persisted, new TypeReference<List<PersistentChangeEventParameter>>() {}).stream()
					.map(factory::apply)
					.collect(Collectors.toList());
			return new AuthenticationDataChangeParameter(translated);
		} catch (JsonProcessingException e) {
			Logger.fatal(Text.valueOf("Could not convert persistent event parameter from json"), e);
			// Malformed JSON is logged and an empty bundle returned, so reading a stored event
			// never fails here.
			return createEmpty();
		}
	}

	static AuthenticationDataChangeParameter createEmpty() {
		return new AuthenticationDataChangeParameter(new ArrayList<>());
	}

	private AuthenticationDataChangeParameter(List<ChangeEventParameter> parameters) {
		super(1093);
		this.parameters = parameters;
	}

	@NotNull
	@Override
	public Data<?> getColumnHeader() {
		return UIText.DE("Geänderte Einstellungen");
	}

	@Override
	public Object getColumnKey() {
		return "authenticationJAASAddedParameter";
	}

	@Override
	public Object getValue() {
		var delimiter = ", ";
		var sb = new StringBuilder();

		this.parameters.forEach(p -> {
			sb.append(p.getColumnHeader().toString())
					.append(": ")
					.append(p.getValue())
					.append(delimiter);
		});
		// Every pair is followed by the delimiter, so the last two characters are cut. A single
		// entry "Domäne: x, " becomes "Domäne: x". With no parameters the builder is empty, cut is
		// -2, and the empty string is returned.
		var cut = sb.length() - delimiter.length();
		return cut > 0 ? sb.substring(0, cut) : sb.toString();
	}

	@Override
	public boolean isObjectIDValue() {
		return false;
	}

	@Override
	protected String getPersistentValue() {
		var persistentParameters = this.parameters.stream()
				.map(ChangeEventParameter::toPersistent)
				.collect(Collectors.toList());
		try {
			return new ObjectMapper().writeValueAsString(persistentParameters);
		} catch (JsonProcessingException e) {
			Logger.fatal(Text.valueOf("Could not persist change event parameter for authentication data"), e);
			// After logging, the empty string is persisted in place of the JSON.
			return "";
		}
	}
}
