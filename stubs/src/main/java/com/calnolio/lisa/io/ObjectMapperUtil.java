// Stand-in for the maker's library com.calnolio.lisa.io: the shared Jackson set-up for JSON.
package com.calnolio.lisa.io;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class ObjectMapperUtil {

	private ObjectMapperUtil() {
	}

	public static ObjectMapper createDefaultObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.findAndRegisterModules();
		return mapper;
	}

	public static String createJsonParseExceptionMsg(IOException e) {
		if (e instanceof JsonProcessingException) {
			JsonProcessingException j = (JsonProcessingException) e;
			return "Invalid JSON: " + j.getOriginalMessage()
					+ (j.getLocation() == null ? "" : " (line " + j.getLocation().getLineNr() + ", column " + j.getLocation().getColumnNr() + ")");
		}
		return "Invalid JSON: " + e.getMessage();
	}
}
