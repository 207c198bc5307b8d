/*
 * Keeps line offsets per log file for each lines parser in one JSON object. A single eagerly
 * created instance shares it, and it is mirrored to logOffsetsCache.txt under the application log
 * directory. The object maps a parser identifier to an object of log path to integer offset. The
 * constructor loads the file once; getOffset reads the in-memory copy under a read lock, and
 * saveOffsets replaces one parser's entry and rewrites the whole file under the write lock. Any
 * load problem falls back to an empty object, so lookups then return empty.
 */
package com.calnolio.sarah.server.healthcheck.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ln.application.Application;
import ln.base_data.text.Text;
import ln.base_log.Logger;

/** File-backed cache for log file line offsets
 *
 */
public final class LogLineOffsetsCache
{
	private final ReadWriteLock lock;
	private final Path cacheFile;
	private final JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
	private final ObjectMapper mapper;
	
	/**
	 * Guarded by lock after construction and reassigned only in the constructor.
	 */
	private ObjectNode offsets;
	
	public static final LogLineOffsetsCache instance=new LogLineOffsetsCache();
	
	private LogLineOffsetsCache(){
		mapper=new ObjectMapper();
		lock=new ReentrantReadWriteLock();
		Path cacheDirectory=Paths.get(Application.getApplicationPaths().getLogDir().getPath(), "healthCheck", "caches");
		cacheFile=Paths.get(cacheDirectory.toString(),"logOffsetsCache.txt");
		
		try {
			Files.createDirectories(cacheDirectory);
			offsets=loadOffsets(cacheFile);
		} catch (Exception e) {
			// Reached when the directory cannot be created or the existing file cannot be read;
			// later saves still try to write the file.
			Logger.fatal(Text.safeValueOf("Error while instantiating the Log Line offsets cache - reverting to no offsets"), e);
			//revert back to storing no offsets
			offsets=nodeFactory.objectNode();
		}
	}

	public Optional<Integer> getOffset(String linesParserIdentifier, String logPath) {
		try {
			lock.readLock().lock();
			// Empty when the parser identifier or the log path is unknown; a stored non-numeric
			// value reads as 0 through intValue.
			return Optional.ofNullable(offsets.get(linesParserIdentifier)).map(offsetsObject->offsetsObject.get(logPath)).map(JsonNode::intValue);
		}
		finally {
			lock.readLock().unlock();
		}
	}
	
	public void saveOffsets(String linesParserIdentifier, ObjectNode offsetsObject)  {
		try {
			lock.writeLock().lock();
			// Replaces the parser's whole path-to-offset object rather than merging, so paths left
			// out of offsetsObject are dropped.
			offsets.set(linesParserIdentifier, offsetsObject);
			
			try {
				// Rewrites the full object, including other parsers' entries. If the write fails,
				// the in-memory change is kept and the error is only logged.
				Files.write(cacheFile, mapper.writeValueAsBytes(offsets));
			} catch (Exception e) {
				Logger.fatal(Text.safeValueOf(String.format("Error writing to %s", cacheFile)), e);
			}
		}
		finally {
			lock.writeLock().unlock();
		}
	}

	//-------------------------------------------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------------------------------------------
	
	private ObjectNode loadOffsets(Path path) throws Exception {
		if(Files.exists(path)) {
			byte[] existingData=Files.readAllBytes(path);
			try {
				JsonNode readNode=mapper.readTree(existingData);
				// readTree can return null or a non-object root such as an array; either case is
				// treated as no offsets.
				if(null!=readNode && readNode.isObject()) {
					return (ObjectNode) readNode;
				} else {
					Logger.warning(Text.safeValueOf("Offsets cache is improperly formatted - reverting to no offsets"));
					return nodeFactory.objectNode();
				}
			} catch (IOException e) {
				Logger.debug(Text.safeValueOf(String.format("Unable to read offsets cache %s - reverting to no offsets", path)));
				return nodeFactory.objectNode();
			}
		} else {
			// Seeds the new file with an empty JSON object so the next start parses it as valid.
			Files.createFile(path);
			Files.write(path, "{}".getBytes());
			return nodeFactory.objectNode();
		}
	}

}
