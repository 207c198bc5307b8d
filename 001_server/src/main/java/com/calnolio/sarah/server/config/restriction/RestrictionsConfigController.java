/*
 * Compares one restriction panel map, in the key layout of RestrictionsConfig.getPanelMap, with
 * another map. It produces a SystemChangeEventInfo for each effective value that differs. For each
 * RQL limit, the value from the use-default case or the explicit value is chosen before comparing,
 * so changing a flag alone does not create an event if the effective number stays the same. Each
 * event carries the value from this controller's panelValues.
 */
package com.calnolio.sarah.server.config.restriction;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.MaxLoginCountParameter;
import com.calnolio.sarah.server.changeevent.parameter.RQLReadLimitParameter;
import com.calnolio.sarah.server.changeevent.parameter.RQLWriteLimitParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_util.Util;

public class RestrictionsConfigController {
    private final Map<String, Object> panelValues;
    /**
     * Never cleared, so calling getDifferencesComparedTo twice appends the events again to the
     * same list, which it then returns.
     */
    private final List<SystemChangeEventInfo> differences;
    private final long changeSourceId;

    public RestrictionsConfigController(final Map<String, Object> panelValues, final long changeSourceId) {
        this.panelValues = panelValues;
        this.differences = new ArrayList<>();
        this.changeSourceId = changeSourceId;
    }

    /**
     * Events are added in a fixed order: read limit, then write limit, then login count.
     */
    public List<SystemChangeEventInfo> getDifferencesComparedTo(final Map<String, Object> otherValues) {
        addReadLimitDifference(otherValues);
        addWriteLimitDifference(otherValues);
        addMaxLoginCountDifference(otherValues);
        return this.differences;
    }

    private void addReadLimitDifference(final Map<String, Object> otherValues) {
        final boolean otherRQLUseDefaultReadLimit = (boolean) otherValues.get("rqlUseDefaultReadLimit");
        final boolean rqlUseDefaultReadLimit = (boolean) this.panelValues.get("rqlUseDefaultReadLimit");
        // For example, if the other map uses the default with rqlDefaultReadLimit 300 and this map
        // has an explicit rqlReadLimit of 300, both resolve to 300 and no event is added.
        final int otherRQLReadLimit = otherRQLUseDefaultReadLimit ?
                ((Number) otherValues.get("rqlDefaultReadLimit")).intValue() : ((Number) otherValues.get("rqlReadLimit")).intValue();
        final int rqlReadLimit = rqlUseDefaultReadLimit ?
                ((Number) this.panelValues.get("rqlDefaultReadLimit")).intValue() : ((Number) this.panelValues.get("rqlReadLimit")).intValue();
        if (otherRQLReadLimit != rqlReadLimit) {
            this.differences.add(toChangeEventInfo(new RQLReadLimitParameter(rqlReadLimit)));
        }
    }

    private void addWriteLimitDifference(final Map<String, Object> otherValues) {
        final boolean otherRQLUseDefaultWriteLimit = (boolean) otherValues.get("rqlUseDefaultWriteLimit");
        final boolean rqlUseDefaultWriteLimit = (boolean) this.panelValues.get("rqlUseDefaultWriteLimit");
        final int otherRQLWriteLimit = otherRQLUseDefaultWriteLimit ?
                ((Number) otherValues.get("rqlDefaultWriteLimit")).intValue() : ((Number) otherValues.get("rqlWriteLimit")).intValue();
        final int rqlWriteLimit = rqlUseDefaultWriteLimit ?
                ((Number) this.panelValues.get("rqlDefaultWriteLimit")).intValue() : ((Number) this.panelValues.get("rqlWriteLimit")).intValue();
        if (!Util.equals(otherRQLWriteLimit, rqlWriteLimit)) {
            this.differences.add(toChangeEventInfo(new RQLWriteLimitParameter(rqlWriteLimit)));
        }
    }

    private void addMaxLoginCountDifference(final Map<String, Object> otherValues) {
        final boolean otherMaxLoginCountUseDefault = (boolean) otherValues.get("useDefaultMaxCountLimit");
        final boolean maxLoginCountUseDefault = (boolean) this.panelValues.get("useDefaultMaxCountLimit");
        // A use-default flag turns the count into -1 before comparing. Both maps on default give
        // no event; this map with an explicit 0 against the other on default gives an event
        // carrying 0; an explicit -1 compares equal to the default.
        final int otherMaxLoginCount = otherMaxLoginCountUseDefault ?
                -1 : ((Number) otherValues.get("maxLoginCountLimit")).intValue();
        final int maxLoginCount = maxLoginCountUseDefault ?
                -1 : ((Number) this.panelValues.get("maxLoginCountLimit")).intValue();
        if (!Util.equals(otherMaxLoginCount, maxLoginCount)) {
            this.differences.add(toChangeEventInfo(new MaxLoginCountParameter(maxLoginCount)));
        }
    }

    private SystemChangeEventInfo toChangeEventInfo(ChangeEventParameter changeEventParameter) {
        // Each event wraps exactly one parameter together with the changeSourceId given to the
        // constructor.
        return new SystemChangeEventInfo(this.changeSourceId, (short) 22, -14L, 1007,
                Collections.singleton(changeEventParameter));
    }
}
