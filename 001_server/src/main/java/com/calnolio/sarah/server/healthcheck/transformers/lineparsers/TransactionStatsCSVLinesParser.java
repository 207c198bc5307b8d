/*
 * Turns one tab-split line of a transaction statistics log into named JSON fields on an
 * ObjectNode. interpretStatsLine reads 21 columns by position: identifiers and cache info as text,
 * counts and durations as ints, and timeout and success as booleans. The base revision goes
 * through parseBaseRevision and the two timestamps through parseTimestamp. Timestamps arrive
 * either as epoch-millisecond digits or in a day-first text format, and both become epoch
 * milliseconds, while empty markers drop the key. Number parsing errors in the other columns
 * propagate to the caller.
 */
package com.calnolio.sarah.server.healthcheck.transformers.lineparsers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.healthcheck.transformers.lineparsers.CSVLinesParser;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.apache.commons.lang3.StringUtils;

/** Parses tab-separated lines from the transaction log files into ObjectNodes,
 * one field per column.
 *
 */
public class TransactionStatsCSVLinesParser extends CSVLinesParser
{
	private static final String databaseKey = 						"database";
	private static final String userKey = 							"user";
	private static final String typeKey = 							"type";
	private static final String nameKey = 							"name";
	private static final String idKey = 							"id";
	private static final String baseRevisionKey = 					"baseRevision";
	private static final String numChangedObjectsKey = 				"numChangedObjects";
	private static final String numCreatedObjectsKey = 				"numCreatedObjects";
	private static final String scheduleStartTimeKey = 				"scheduleStartTime";
	private static final String finishTimeKey = 					"finishTime";
	private static final String waitTimeKey = 						"waitTime";
	private static final String executionTimeKey = 					"executionTime";
	private static final String processModelEventsTimeKey = 		"processModelEventsTime";
	private static final String commitTimeKey = 					"commitTime";
	private static final String writeRevisionTimeKey =	 			"writeRevisionTime";
	private static final String writeRevisionCountKey = 			"writeRevisionCount";
	private static final String timeoutKey = 						"timeout";
	private static final String successKey = 						"success";
	private static final String transientCacheInfoKey = 			"transientCacheInfo";
	private static final String usersCurrentlyLoggedInKey = 		"usersCurrentlyLoggedIn";
	private static final String numConcurrentTransactionsKey = 		"numConcurrentTransactions";
	
	/**
	 * "0" counts as no time, just like "-", so a literal zero timestamp never becomes epoch 0 and
	 * the key is left out.
	 */
	private static final List<String> emptyMarkers=Arrays.asList("-","0");
	/**
	 * Base revision text of IMDB transactions; it maps to 0 without being tried against the
	 * write-revision pattern.
	 */
	private static final String imdbType="IMDB";
	
	//parse baseRevision field for write revisions
	private static final Pattern writeRevisionPattern=Pattern.compile("WriteRevision \\(total = (\\d+)\\)");

	private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy - HH:mm:ss,SSS");
	
	public TransactionStatsCSVLinesParser()
	{
		// 21 matches the columns read in interpretStatsLine, indices 0 through 20.
		super("\t", 21);
	}

	@Override
	protected ObjectNode interpretStatsLine(ObjectNode previousNode, String[] currentLineSplit) {
		
		previousNode.put(databaseKey, 				currentLineSplit[ 0]);
		previousNode.put(userKey, 					currentLineSplit[ 1]);
		previousNode.put(typeKey, 					currentLineSplit[ 2]);
		previousNode.put(nameKey, 					currentLineSplit[ 3]);
		previousNode.put(idKey, 					Integer.parseInt(currentLineSplit[ 4]));
		// Always written; it is 0 when the column is neither a number nor a recognised write
		// revision.
		previousNode.put(baseRevisionKey, 			parseBaseRevision(currentLineSplit[ 5]));
		previousNode.put(numChangedObjectsKey, 		Integer.parseInt(currentLineSplit[ 6]));
		previousNode.put(numCreatedObjectsKey, 		Integer.parseInt(currentLineSplit[ 7]));
		parseTimestamp(currentLineSplit[ 8]).ifPresent(timestamp -> previousNode.put(scheduleStartTimeKey, timestamp));
		parseTimestamp(currentLineSplit[ 9]).ifPresent(timestamp -> previousNode.put(finishTimeKey, timestamp));
		previousNode.put(waitTimeKey, 				Integer.parseInt(currentLineSplit[10]));
		previousNode.put(executionTimeKey,			Integer.parseInt(currentLineSplit[11]));
		previousNode.put(processModelEventsTimeKey,	Integer.parseInt(currentLineSplit[12]));
		previousNode.put(commitTimeKey,				Integer.parseInt(currentLineSplit[13]));
		previousNode.put(writeRevisionTimeKey,		Integer.parseInt(currentLineSplit[14]));
		previousNode.put(writeRevisionCountKey,		Integer.parseInt(currentLineSplit[15]));
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
		// including "1" or "yes", stores false.
		previousNode.put(timeoutKey,				Boolean.parseBoolean(currentLineSplit[16]));
		previousNode.put(successKey,				Boolean.parseBoolean(currentLineSplit[17]));
		previousNode.put(transientCacheInfoKey,		currentLineSplit[18]);
		previousNode.put(usersCurrentlyLoggedInKey,	Integer.parseInt(currentLineSplit[19]));
		previousNode.put(numConcurrentTransactionsKey,Integer.parseInt(currentLineSplit[20]));
				
		return previousNode;
	}

	/**
	 * Example: "17" gives 17, "WriteRevision (total = 42)" gives 42 from the captured digits,
	 * "IMDB" gives 0, and "WriteRevision (total = x)" fails the match and gives 0. Digits beyond
	 * the int range throw NumberFormatException out of interpretStatsLine.
	 */
	private int parseBaseRevision(String baseRevisionField) {
		int baseRevision=0;
		//numeric values are taken as they are, write revisions are read from their total,
		//IMDB and any other value give 0
		if(StringUtils.isNumeric(baseRevisionField))
			baseRevision=Integer.parseInt(baseRevisionField);
		else if(!baseRevisionField.equals(imdbType)){
			Matcher writeRevisionMatcher=writeRevisionPattern.matcher(baseRevisionField);
			// matches() requires the whole field to fit the pattern, so extra text before or after
			// the parentheses yields 0.
			if(writeRevisionMatcher.matches())
				baseRevision=Integer.parseInt(writeRevisionMatcher.group(1));
		}
		return baseRevision;
	}

	private Optional<Long> parseTimestamp(String rawTime) {
		Optional<Long> timestamp=Optional.empty();
		try {
			if(!emptyMarkers.contains(rawTime)) {
				//two kinds of format found in timestamp column
				if(StringUtils.isNumeric(rawTime)) {
					// Pure digits are used unchanged as epoch milliseconds, the same unit the text
					// branch produces.
					timestamp=Optional.of(Long.parseLong(rawTime));
				}
				else {
					// Uses the system zone's current offset, not the one valid at the logged time,
					// to place the zone-less text on the timeline.
					ZoneOffset offset=ZonedDateTime.now().getOffset();
					LocalDateTime date=LocalDateTime.from(timestampFormatter.parse(rawTime));
					timestamp=Optional.of(date.toInstant(offset).toEpochMilli());
				}
			}
			return timestamp;
		}
		catch(Exception e) {
			// Parse failures, including digit strings too long for a long, are logged and give
			// empty, because timestamp is assigned only after a successful conversion.
			Logger.warning(Text.safeValueOf(String.format("Unable to parse timestamp %s", rawTime)), e);
			return timestamp;
		}
	}
}
