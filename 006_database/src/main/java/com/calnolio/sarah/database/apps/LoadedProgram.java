package com.calnolio.sarah.database.apps;

import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedProgram;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;

import java.io.IOException;

/**
 * Contains a deserialized program and its main class.
 */
class LoadedProgram {
	
	private final IDESerializedProgram program;
	private final AbstractMainClass mainClass;
	
	private LoadedProgram(IDESerializedProgram program, AbstractMainClass amc) {
		
		this.program = program;
		this.mainClass = amc;
	}
	
	/**
	 * Loads the program for the specified key.
	 * 
	 * @param cacheKey The object containing the blueprint data.
	 * 
	 * @return The loaded program.
	 */
	static LoadedProgram load(BlueprintCacheKey cacheKey) {
		try {
			
			// Any IOException raised while opening or reading the program stream is rethrown as
			// IllegalStateException, so callers of load need not handle a checked exception.
			IDESerializedProgram program = IDESerializationUtil.readSerializableProgramFromStreamThrowRuntimeException(
					cacheKey.getPlan().openProgramStream());
			
			// The main class is resolved once here and kept beside the program it came from.
			AbstractMainClass amc = program.createIDEProgram().findMainClass();
			
			return new LoadedProgram(program, amc);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	IDESerializedProgram getProgram() {
		
		return program;
	}
	
	AbstractMainClass getMainClass() {
		
		return mainClass;
	}
}
