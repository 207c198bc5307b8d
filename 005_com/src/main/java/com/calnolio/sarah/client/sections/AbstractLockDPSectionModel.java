package com.calnolio.sarah.client.sections;

import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.view.AbstractExplorerNodeDPSectionModel;

import java.util.Set;

import ln.imdb.util.LockingException;

/**
 * adds lock funktionality to the DPSectionModel
 * 
 */
public abstract class AbstractLockDPSectionModel extends
		AbstractExplorerNodeDPSectionModel {

	/**
	 * the lock  object to hold all current locks
	 */
	private Lock lock = new Lock();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void lockPanelData() throws LockingException {
		// Every OID from getOIDsToLock is locked. A LockingException reaches the caller.
		lock.lockObjects(getOIDsToLock());
	}
	

	/**
	 * @return a set of all objects which should be locked if the detail panel is shown
	 */
	protected abstract Set<Long> getOIDsToLock();

	/**
	 * unlocks all objects locked for the detail panel
	 */
	protected void doAbortChanges() {
		// Releases all locks held through this model's lock object.
		lock.unlockAllObjects();
	}

	/**
	 * @return the lock
	 */
	protected final Lock getLock() {
		return lock;
	}

}
