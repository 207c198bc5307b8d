package com.calnolio.sarah.server.session;

import ln.base_data.Data;
import ln.base_data.text.Text;

/**
 * Class that behaves exactly like {@link LNFCSession.ProgressBarStatusUpdater} but hat additional
 * functionality to handle cases of differently sized work steps which need to be accounted for relative to
 * the others.
 */

public class ScaledProgressBarStatusUpdater extends LNFCSession.ProgressBarStatusUpdater {

	/* The maximum value for the current scale. */
	private int scaleMax;
	/* The number by which the progress is scaled. */
	private int scaleFactor;
	/* The size of which the progress is increased per step. */
	private int stepSize;
	/* (Scaled) progress units which are allocated to the current progress sector but have not been reported yet. */
	private int pendingSectorUnits;
	/* (Unscaled) progress units that have been reported in the current progress sector yet didn't add up
	to  at least one full step. */
	private int progressInSector;

	/**
	 * Creates an instance of this class with given maximum value and step count.
	 *
	 * @param session   the LNFC session associated with this progress bar status updater.
	 * @param steps     the number of steps to be reported before the task is done.
	 * @param maxValue  the total number of units to be processed.
	 * @param taskTitle the title by which the task concerning the progress bar shall be displayed.
	 */
	public ScaledProgressBarStatusUpdater(LNFCSession session, int steps, int maxValue, String taskTitle) {
		super(session);

		assert maxValue > 0 : "snh: maxValue must be greater than 0!";

		this.scaleFactor = 1;
		// Integer division. For example, maxValue 100 with 3 steps gives stepSize 33. With 0 steps
		// stepSize is 0.
		this.stepSize = (steps == 0) ? 0 : maxValue / steps;
		// The remainder, 100 - 33 * 3 = 1 in the example, stays pending until the first
		// finishSector reports it.
		this.pendingSectorUnits = maxValue - (this.stepSize * steps);
		this.progressInSector = 0;

		this.initProgressBarStatusUpdater(maxValue, taskTitle, (Data) Text.NIL);
	}
	
	/**
	 * Finishes the current sector and starts a new one of unscaled length {@code scaleMax}
	 * that contributes {@code scaleFactor} steps.
	 * 
	 * @param scaleMax the maximum value for the current sector.
	 * @param scaleFactor the number of steps the current sector contributes.
	 */
	public void setCurrentScale(int scaleMax, int scaleFactor) {
		// Reports whatever the previous sector still had allocated before the new scale replaces
		// it.
		this.finishSector();

		this.scaleMax = scaleMax;
		this.scaleFactor = scaleFactor;
		// For example, stepSize 33 and scaleFactor 2 allocate 66 units to this sector.
		this.pendingSectorUnits = this.stepSize * scaleFactor;
		this.progressInSector = 0;
	}

	@Override
	public void progressedElements(int numberOfElementsProcessedSinceLastCall) {

		int valuePerStep = this.stepSize * this.scaleFactor;

		// setCurrentScale must have set a non-zero scaleMax first, or this divides by zero.
		// Example: 5 elements, valuePerStep 66, scaleMax 100 gives 330 / 100 = 3 units, and the
		// fractional 0.3 is dropped.
		int sectorUnitProgress = (this.progressInSector +  numberOfElementsProcessedSinceLastCall) * valuePerStep
				/ this.scaleMax;

		// Less than one unit is not reported. The raw count is kept until enough elements add up
		// to a unit.
		if (sectorUnitProgress == 0) {
			this.progressInSector += numberOfElementsProcessedSinceLastCall;
		} else {
			this.pendingSectorUnits -= sectorUnitProgress;
			// Progress is reported only while the sector's allocation is not exceeded, so a sector
			// never reports more than it was given.
			if (this.pendingSectorUnits >= 0) {
				updateWithStep((Data) Text.NIL, sectorUnitProgress);
				this.progressInSector = 0;
			}
		}
	}
	
	/**
	 * Include the remaining work of the finished sector.
	 */
	public void finishSector() {
		// Tops the sector up to its full allocation, which covers the fractions lost to rounding.
		if (this.pendingSectorUnits > 0) {
			updateWithStep((Data) Text.NIL, this.pendingSectorUnits);
			this.pendingSectorUnits = 0;
		}
	}
}
