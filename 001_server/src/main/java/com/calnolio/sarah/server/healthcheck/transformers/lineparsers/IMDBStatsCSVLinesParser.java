/*
 * Turns one tab-split line of an IMDB statistics log into named JSON fields on an ObjectNode.
 * interpretStatsLine reads the 18 columns by fixed position. Names are stored as text, sizes,
 * times and memory figures as longs, and counts as ints. The two timestamp columns go through
 * parseTimestamp and become epoch milliseconds. A malformed number throws out of
 * interpretStatsLine, while a malformed or dash timestamp only leaves its key out.
 */
package com.calnolio.sarah.server.healthcheck.transformers.lineparsers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.healthcheck.transformers.lineparsers.CSVLinesParser;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import ln.base_data.text.Text;
import ln.base_log.Logger;

/** Parses tab-separated lines from the IMDB statistics log files into ObjectNodes,
 * one field per column.
 *
 */
public class IMDBStatsCSVLinesParser extends CSVLinesParser
{
	private static final String imdbKey =							"imdb";
	private static final String userKey =							"user";
	private static final String snapshotLogLoadTimeKey =			"snapshotLogLoadTime";
	private static final String transactionLogLoadTimeKey =			"transactionLogLoadTime";
	private static final String totalLoadTimeKey =					"totalLoadTime";
	private static final String initialMemoryUsageKey =				"initialMemoryUsage";
	private static final String maximumMemoryUsageDuringSnapshotKey="maximumMemoryUsageDuringSnapshot";
	private static final String maximumMemoryUsageDuringTransactionKey="maximumMemoryUsageDuringTransaction";
	private static final String createdObjectsKey = 				"createdObjects";
	private static final String existingObjectsKey =				"existingObjects";
	private static final String maxLNIDKey = "maxLNID";
	private static final String reCacheCountKey = "reCacheCount";
	private static final String freedObjectsDuringReCacheKey = "freedObjectsDuringReCache";		
	private static final String totalReCacheDurationKey = "totalReCacheDuration";
	private static final String startTimeKey = "startTime";
	private static final String finishTimeKey = "finishTime";
	private static final String snapshotLogSizeKey = "snapshotLogSize";
	private static final String transactionLogSizeKey = 			"transactionLogSize";
	
	/**
	 * Written in a timestamp column when no time was recorded; parseTimestamp then yields empty,
	 * so no key is added.
	 */
	private static final String dashMarker = "-";

	/**
	 * Day first, then a literal " - " separator, then the time with milliseconds after a comma.
	 */
	private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy - HH:mm:ss,SSS");
	
	public IMDBStatsCSVLinesParser()
	{
		// 18 is the number of columns read in interpretStatsLine, indices 0 through 17.
		super("\t", 18);
	}

	@Override
	protected ObjectNode interpretStatsLine(ObjectNode previousNode, String[] currentLineSplit) {
		previousNode.put(imdbKey,								currentLineSplit[ 0]);
		previousNode.put(userKey,								currentLineSplit[ 1]);
		previousNode.put(snapshotLogLoadTimeKey,				Long.parseLong(currentLineSplit[ 2]));
		previousNode.put(transactionLogLoadTimeKey,				Long.parseLong(currentLineSplit[ 3]));
		previousNode.put(totalLoadTimeKey,						Long.parseLong(currentLineSplit[ 4]));	
		previousNode.put(initialMemoryUsageKey,					Long.parseLong(currentLineSplit[ 5]));
		previousNode.put(maximumMemoryUsageDuringSnapshotKey,	Long.parseLong(currentLineSplit[ 6]));
		previousNode.put(maximumMemoryUsageDuringTransactionKey,Long.parseLong(currentLineSplit[ 7]));
		previousNode.put(createdObjectsKey,						Integer.parseInt(currentLineSplit[ 8]));
		previousNode.put(existingObjectsKey,					Integer.parseInt(currentLineSplit[ 9]));		
		previousNode.put(maxLNIDKey,							Integer.parseInt(currentLineSplit[10]));
		previousNode.put(reCacheCountKey,						Integer.parseInt(currentLineSplit[11]));
		previousNode.put(freedObjectsDuringReCacheKey,			Integer.parseInt(currentLineSplit[12]));		
		previousNode.put(totalReCacheDurationKey,				Integer.parseInt(currentLineSplit[13]));
		// The start and finish keys are present only when the column held a parseable time, so
		// consumers must expect them to be missing.
		parseTimestamp(currentLineSplit[14]).ifPresent(timestamp -> previousNode.put(startTimeKey, timestamp));
		parseTimestamp(currentLineSplit[15]).ifPresent(timestamp -> previousNode.put(finishTimeKey, timestamp));
		previousNode.put(snapshotLogSizeKey,					Long.parseLong(currentLineSplit[16]));
		previousNode.put(transactionLogSizeKey,					Long.parseLong(currentLineSplit[17]));
		return previousNode;
	}

	private Optional<Long> parseTimestamp(String rawTime) {
		Optional<Long> timestamp=Optional.empty();
		try {
			if(!dashMarker.equals(rawTime)) {
				// Uses the system default zone's offset at the moment of parsing, not at the
				// logged time, to turn the zone-less log time into an instant.
				ZoneOffset offset=ZonedDateTime.now().getOffset();
				LocalDateTime date=LocalDateTime.from(timestampFormatter.parse(rawTime));
				timestamp=Optional.of(date.toInstant(offset).toEpochMilli());
			}
			return timestamp;
		}
		catch(Exception e) {
			// Any failure, such as text not matching the pattern, is logged and yields empty,
			// because timestamp is assigned only after a complete conversion.
			Logger.warning(Text.safeValueOf(String.format("Unable to parse timestamp %s", rawTime)), e);
			return timestamp;
		}
	}
}
