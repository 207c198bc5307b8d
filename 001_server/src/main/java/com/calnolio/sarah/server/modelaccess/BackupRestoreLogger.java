/*
 * Collects timings and free-text messages for the steps of a backup or restore, grouped by
 * category, and renders them as one report headed by the logger's name and the grand total. Each
 * category is created on first use and its name recorded once, so the report lists categories in
 * first-use order. A step is timed either as a logStart/logEnd pair stamped with the current time,
 * or with log() using a duration measured elsewhere. An optional MemoryMonitor runs on the shared
 * ThreadPool. It is cleared after a forced collection at each logStart, its min-max MB range is
 * appended to the detail at each logEnd, and it is stopped by generateMessage or finalize.
 */
package com.calnolio.sarah.server.modelaccess;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.GarbageCollectionMonitor;
import com.calnolio.lisa.util.MemoryMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.base_util.ArrayUtil;
import ln.base_util.FormatUtil;

import org.jetbrains.annotations.NotNull;

public class BackupRestoreLogger
{
    /**
     * Maps each category name to its timer; categoryOrder holds the same names in insertion order
     * because a HashMap's iteration order is unspecified.
     */
    private Map<String, CategoryTimer> categories = new HashMap<>();
    private List<String> categoryOrder = new ArrayList<>();
    private String name;
    private MemoryMonitor memoryMonitor;

    public BackupRestoreLogger(String name, boolean addMemoryMonitor)
    {
        this.name = name;
        if (addMemoryMonitor) {
            memoryMonitor = new MemoryMonitor(1000);
            ThreadPool.getInstance().schedule(memoryMonitor);
        }
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void logStart(String category)
    {
        // Clearing before the start is stamped makes the min-max range read at the matching logEnd
        // cover only this step.
        resetMemoryMonitor();
        getCategory(category).markStart();
    }

    public void log(String category, long elapsedTime)
    {
        getCategory(category).recordElapsed(elapsedTime);
    }

    public void logEnd(String category, String detail)
    {
        // The memory range is added before the timer lookup, so a detail like "export" becomes
        // "export (120-340 MB)".
        MemoryMonitor.Status memoryStatus = currentMemoryStatus();
        if (memoryStatus != null) {
            detail += " (" + memoryStatus.getMinMB() + "-" + memoryStatus.getMaxMB() + " MB)";
        }

        // Uses get instead of getCategory, so a logEnd with no prior start only logs a fatal
        // message and creates no category.
        CategoryTimer timer = categories.get(category);
        if (timer == null) {
            Logger.fatal(Text.safeValueOf("no start for category " + category + "!"));
        }
        else {
            timer.markEnd(detail);
        }
    }

    public void logMessage(String category, String message)
    {
        getCategory(category).addMessage(message);
    }

    private CategoryTimer getCategory(String category)
    {
        CategoryTimer ct = categories.get(category);
        if (ct == null) {
            ct = new CategoryTimer(category);
            categories.put(category, ct);
            categoryOrder.add(category);
        }
        return ct;
    }

    @NotNull
    public Data generateMessage(boolean stripDetails)
    {
        // Stops memory tracking first, so any logEnd after the report adds no MB range.
        stopMemoryMonitor();

        UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
        // The categories' elapsed values are summed in first-use order while each category's text
        // block is appended to the builder.
        int total = 0;
        for (String category : categoryOrder) {
            CategoryTimer ct = categories.get(category);
            builder.append(ct.buildReport(stripDetails));
            total += ct.totalElapsed();
        }
        return UITextBlock.textGlobal("%1%2").param("%1", TextBlock.safeValueOf(name + " (" + new FormattedNumber(total, 3, true) + " s)\n\n")).param("%2", builder.toUITextBlock())
                .build();
    }

    private void stopMemoryMonitor()
    {
        if (memoryMonitor != null) {
            memoryMonitor.stop();
            memoryMonitor = null;
        }
    }

    private void resetMemoryMonitor()
    {
        if (memoryMonitor != null) {
            GarbageCollectionMonitor.gc();
            memoryMonitor.clear();
        }
    }

    private MemoryMonitor.Status currentMemoryStatus()
    {
        return memoryMonitor == null ? null : memoryMonitor.getStatus();
    }

    /**
     * Stops the scheduled monitor if generateMessage was never called.
     */
    @Override
    protected void finalize()
        throws Throwable
    {
        stopMemoryMonitor();
        super.finalize();
    }

    /**
     * Keeps parallel arrays in which index i pairs startTimes[i] with endTimes[i] and details[i].
     * markStart grows only startTimes, so the counts differ while a step is open, and each append
     * copies the whole array.
     */
    private static class CategoryTimer
    {
        private String categoryName;
        private long[] startTimes = new long[0];
        private long[] endTimes = new long[0];
        private String[] details = new String[0];
        private String[] messages = new String[0];

        private CategoryTimer(String categoryName)
        {
            this.categoryName = categoryName;
        }

        private void recordElapsed(long elapsedTime)
        {
            // A duration is stored as start 0 and end elapsed, so end minus start gives it back:
            // log(c, 250) stores (0, 250), which counts as 250.
            startTimes = appendLong(startTimes, 0);
            endTimes = appendLong(endTimes, elapsedTime);
            details = ArrayUtil.addToArray(details, "", new String[0]);
        }

        private void markStart()
        {
            startTimes = appendLong(startTimes, System.currentTimeMillis());
        }

        private void markEnd(String detail)
        {
            endTimes = appendLong(endTimes, System.currentTimeMillis());
            details = ArrayUtil.addToArray(details, detail, new String[0]);
        }

        private long[] appendLong(long[] a, long elem) {
                long[] ret = new long[a.length + 1];
                System.arraycopy(a, 0, ret, 0, a.length);
                ret[a.length] = elem;
                return ret;
        }

        private void addMessage(String message)
        {
            messages = ArrayUtil.addToArray(messages, message, new String[0]);
        }

        /**
         * Only indices that have an end are summed, so a start still open is ignored: starts [100,
         * 500] with ends [300] give 200.
         */
        private long totalElapsed()
        {
            long total = 0;
            for (int i = 0; i < startTimes.length; i++) {
                if (i < endTimes.length) {
                    total += (endTimes[i] - startTimes[i]);
                }
            }

            return total;
        }

        private String buildReport(boolean stripDetails)
        {
            StringBuilder sb = new StringBuilder();
            long total = 0;
            // When the counts differ, no timings are printed; the report holds only the mismatch
            // line, which is also logged as fatal, plus any messages.
            if (startTimes.length != endTimes.length) {
                sb.append(categoryName).append(": Start != End: ").append(startTimes.length).append(" != ").append(endTimes.length);
                Logger.fatal(Text.safeValueOf(sb.toString()));
            }
            else {
                for (int i = 0; i < startTimes.length; i++) {

                    if (!stripDetails) {
                        sb.append(FormatUtil.left(categoryName, 40)).append(" took").append(FormatUtil.right(new FormattedNumber((endTimes[i] - startTimes[i]), 3, true), 10))
                                .append(" s  ").append(details[i]).append("\n");
                    }

                    total += endTimes[i] - startTimes[i];
                }

                // With stripDetails there is one summary line with the total and the run count,
                // even for zero runs (a category with only messages shows 0 and "0 x"). Without
                // it, a total line follows the per-run lines only when there are two or more runs.
                if (startTimes.length > 1 || stripDetails) {
                    if (stripDetails) {
                        sb.append(FormatUtil.left(categoryName, 40)).append(" took").append(FormatUtil.right(new FormattedNumber(total, 3, true), 10)).append(" s, ")
                                .append(startTimes.length).append(" x\n");
                    }
                    else {
                        sb.append(FormatUtil.left("", 40)).append(" took").append(FormatUtil.right(new FormattedNumber(total, 3, true), 10)).append(" s  total\n");
                    }

                }
            }

            // Messages are listed whether or not details are stripped, and a blank line follows
            // them only if there is at least one.
            for (String message : messages) {
                sb.append(FormatUtil.left(categoryName, 40)).append(" ").append(message).append("\n");
            }

            if (messages.length > 0) {
                sb.append("\n");
            }

            return sb.toString();
        }
    }
}
