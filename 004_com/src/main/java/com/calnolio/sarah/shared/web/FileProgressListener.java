/*
 * Turns byte-copy progress callbacks into throttled Status updates that show the bytes moved so
 * far and the average rate. The step between updates is one thousandth of the total size, but
 * never less than 512 bytes. When no StatusListener is given, progressMade does nothing.
 */
package com.calnolio.sarah.shared.web;

import com.calnolio.lisa.util.MathUtil;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_io_old.IOProgressListener;

import org.jetbrains.annotations.NotNull;

public class FileProgressListener implements IOProgressListener {

    // divisor for total size -> actual step size (making step size depend on total size)
    private static final int STEP_DIVISOR = 1000;
    private static final int MIN_STEP_SIZE = 512;

    private final ProcessType processType;
    private final long totalSize;
    private final int stepSize;
    private final StatusListener statusListener;
    /**
     * Starting at 0 makes the first progressMade call report at once.
     */
    private long bytesUntilNextUpdate = 0;

    private final long startTime;

    public FileProgressListener(final ProcessType processType, final long totalSize, final StatusListener statusListener) {
        this.processType = processType;
        // For example, a total of 10,000,000 bytes gives a step of 10,000, while 200,000 gives 200
        // and is raised to 512.
        stepSize = Math.max((int) (totalSize / STEP_DIVISOR), MIN_STEP_SIZE);
        this.totalSize = totalSize;
        this.statusListener = statusListener;

        startTime = System.currentTimeMillis();
    }

    public int getStepSize() {
        return stepSize;
    }

    @Override
    public void progressMade(final long amountMade, final long totalMade) {
        if (statusListener != null) {
            long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1_000;
            // During the first whole second the elapsed time is 0, so the bytes so far stand in as
            // the per-second rate.
            float bytesPerSecond = elapsedSeconds == 0 ? totalMade : (float) totalMade / elapsedSeconds;
            // The call that finds the counter at or below 0 reports and resets it, but its own
            // amount is not subtracted. With a step of 512 and chunks of 256, calls 1 and 4
            // report.
            if (bytesUntilNextUpdate <= 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(processType.label).append(" ").append(FileUtil.toReadableFilesizeString(totalMade))
                        .append(" (").append(FileUtil.toReadableFilesizeString(MathUtil.round(bytesPerSecond), 2))
                        .append("/s)...");
                // Progress and maximum are passed in thousands of bytes, cast to int.
                statusListener.statusChanged(new Status(processType.description, (int) (totalMade / 1_000), (int) (totalSize / 1_000), Text.valueOf(sb.toString())));
                bytesUntilNextUpdate = stepSize;
            } else {
                bytesUntilNextUpdate -= amountMade;
            }
        }
    }

    public enum ProcessType {
        /**
         * The label starts the status text, and the German UIText is the status description.
         */
        DOWNLOAD("Downloading", UIText.DE("Datenübertragung vom Server")),
        UPLOAD("Uploading", UIText.DE("Datenübertragung zum Server"));

        private final String label;
        private final Data description;

        ProcessType(final String label, final @NotNull Data description) {
            this.label = label;
            this.description = description;
        }
    }
}
