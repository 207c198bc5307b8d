/*
 * Collects the results of copying apps: program nodes with their execution permission, the apps
 * that were updated and the apps that were left out.
 */
package com.calnolio.sarah.shared.container;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AppCopyContainer implements Serializable {

	private final List<ProgramNodeExecutionContainer> executionContainers = new ArrayList<>();
	private final List<IdentifiableView> updatedApps = new ArrayList<>();
	private final List<IdentifiableView> omittedApps = new ArrayList<>();


	/**
	 * The getters return the live lists, so callers fill the container by adding to them directly.
	 */
	@NotNull
	public List<ProgramNodeExecutionContainer> getExecutionContainers() {
		return executionContainers;
	}

	@NotNull
	public List<IdentifiableView> getUpdatedApps() {
		return updatedApps;
	}

	@NotNull
	public List<IdentifiableView> getOmittedApps() {
		return omittedApps;
	}
}
