package com.calnolio.sarah.server.web;

import com.calnolio.lisa.web.shared.HTTPResponse;

import java.io.File;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

/**
 * Manager for server-side file sharing. Files can be shared through a token
 * that is generated when a file is added via the {@link #createFileShare} method.
 * Files are served and then immediately removed if the correct token is
 * provided. This also means that the same file cannot be served multiple times.
 * Expired links are cleared on a regular schedule.
 */
public class FileShareManager extends AbstractApplicationComponent {

	/**
	 * Component ID.
	 */
	private static final ApplicationComponentID componentId = ApplicationComponentID
			.createWithApplicationComponentClass(FileShareManager.class);

	/**
	 * This value specifies the length of the token generated.
	 */
	private static final int TOKEN_LENGTH = 32;

	/**
	 * Cleanup of expired files is performed with this period.
	 */
	private static final long CLEANUP_PERIOD_MS = 60 * 1000;

	/**
	 * The default lifetime of 8 hours.
	 */
	private static final int DEFAULT_LIFETIME_MS = 480 * 60 * 1000;

	/**
	 * Holds the references to the file to be shared as well as a time stamp, that
	 * defines when the entry will expire.
	 */
	private static class ShareEntry {
		private final File file;
		private final long expiresAt;

		public ShareEntry(File file, long expiresAt) {
			this.file = file;
			this.expiresAt = expiresAt;
		}
	}

	private final Map<String, ShareEntry> shares;

	private final Random random;

	private volatile Timer cleanupTimer;

	/**
	 * Creates an application component builder for this component.
	 */
	public static ApplicationComponentBuilder createApplicationComponentBuilder() {
		return new DefaultApplicationComponentBuilder(componentId, false, FileShareManager::new);
	}

	/**
	 * @return the manager instance.
	 */
	public static FileShareManager getInstance() {
		return (FileShareManager) Application.getApplicationComponent(componentId);
	}

	private FileShareManager() {
		// Shares are added by callers and removed by request threads and the cleanup timer thread,
		// so the map is synchronized.
		this.shares = Collections.synchronizedMap(new HashMap<>());
		this.random = new SecureRandom();
	}

	/**
	 * Activates a share link for the specified file. Content of the file will be
	 * served when the link is requested within the specified time frame and the
	 * correct token is provided. The file is removed from the share manager
	 * immediately after it has been served successfully.
	 * 
	 * @param file     the file to be shared
	 * @param validity time in milliseconds when the link expires
	 * @return the token used to access the file 
	 */
	public String createFileShare(File file, long validity) {
		String token = generateToken();
		// The validity is stored unchanged as expiresAt and compared with
		// System.currentTimeMillis(), so it is taken as an absolute epoch-millisecond time, not as
		// a duration.
		ShareEntry share = new ShareEntry(file, validity);
		shares.put(token, share);

		// The cleanup timer starts with the first share. A null timer means no cleanup is
		// currently scheduled.
		scheduleCleanup();

		return token;
	}
	
	/**
	 * Creates a fileshare URL part with a default validity of 8 hours.
	 * @param file the file that will be shared
	 * @return the fileshare URL part (an URL fragment)
	 */
	public String createDefaultFileShareURLPart(File file) {
		// DEFAULT_LIFETIME_MS is 480 * 60 * 1000 = 28,800,000 ms, so the share expires 8 hours
		// after now.
		return "fileshare/" + createFileShare(file, System.currentTimeMillis() + DEFAULT_LIFETIME_MS);
	}

	@Override
	protected void executeStart() {
		// do nothing
	}

	@Override
	protected void executePrepareStop() {
		// do nothing
	}

	@Override
	protected void executeStop() {
		// do nothing
	}

	/**
	 * Serves the file for the given token.
	 * 
	 * @param token         the token, used to look up the shared file
	 * @param isHeadRequest indicates whether this is a HEAD request (true) or GET
	 *                      request (false)
	 * @param requestExpectsKeepAlive true, if client expects to be kept alive
	 * @return an http response containing the file or null if no share is
	 *         registered for the token
	 */
	HTTPResponse serveAndRemove(String token, boolean isHeadRequest, boolean requestExpectsKeepAlive) {
		// Unknown, expired and already served tokens all give null, which lets the caller fall
		// back to other handling.
		ShareEntry entry = shares.get(token);
		if (entry == null) {
			return null;
		}

		// serve file
		HTTPResponse response = FileRequest.createFileResponse(token, entry.file, isHeadRequest);
		// The entry is removed only after the response has been built. If building it throws, the
		// token stays usable until it expires.
		response.setKeepAliveConnection(requestExpectsKeepAlive);

		// remove entry
		shares.remove(token);

		return response;
	}

	/**
	 * Generates a random token of length {@link #TOKEN_LENGTH}. The token is not
	 * used already, so it does not need to be checked for that again.
	 */
	private String generateToken() {
		char[] token = new char[TOKEN_LENGTH];
		String tokenString;

		// The loop repeats until the token is not already a key, so an existing share is never
		// overwritten.
		do {
			for (int i = 0; i < token.length; i++) {
				// Each character is one of the 52 ASCII letters: a random case base plus an offset
				// 0..25, for example 'A' + 2 = 'C'.
				token[i] = (char) ((random.nextBoolean() ? 'A' : 'a') + random.nextInt(26));
			}
			tokenString = new String(token);
		} while (shares.containsKey(tokenString));

		return tokenString;
	}

	private void scheduleCleanup() {
		if (cleanupTimer == null) {
			// The timer is a daemon, so it never keeps the JVM alive on its own.
			cleanupTimer = new Timer(true);
			cleanupTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					/*
					 * We must remove all expired entries. This must be synchronized, to avoid
					 * ConcurrentModificationExceptions when removing entries.
					 */
					Collection<ShareEntry> shareEntries = shares.values();
					// Iterating a view of a synchronized map needs the map's own lock held by
					// hand. Holding it also blocks puts and removes from other threads during the
					// sweep.
					synchronized (shares) {
						Iterator<ShareEntry> iter = shareEntries.iterator();
						while (iter.hasNext()) {
							ShareEntry next = iter.next();
							if (System.currentTimeMillis() > next.expiresAt) {
								iter.remove();
							}

							// stop timer if not more shares are present
							if (shares.isEmpty()) {
								// Once the map is empty, the timer cancels itself and clears the
								// field, so the next createFileShare starts a new one.
								cleanupTimer.cancel();
								cleanupTimer = null;
							}
						}
					}
				}
			}, CLEANUP_PERIOD_MS, CLEANUP_PERIOD_MS);
		}
	}
}
