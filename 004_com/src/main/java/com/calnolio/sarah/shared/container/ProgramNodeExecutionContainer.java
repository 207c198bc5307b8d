/*
 * Pairs a program node with a flag telling whether it may be executed; both are set once in the
 * constructor and only read afterwards.
 */
package com.calnolio.sarah.shared.container;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.io.Serializable;

public class ProgramNodeExecutionContainer implements Serializable{

	private IdentifiableView programNode;
	private boolean allowedToExecute;

	public ProgramNodeExecutionContainer(IdentifiableView programNode, boolean allowedToExecute) {
		this.programNode = programNode;
		this.allowedToExecute = allowedToExecute;
	}

	public boolean isAllowedToExecute() {
		return allowedToExecute;
	}

	public IdentifiableView getProgramNode() {
		return programNode;
	}

}
