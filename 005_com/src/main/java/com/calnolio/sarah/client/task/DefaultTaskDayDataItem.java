package com.calnolio.sarah.client.task;

/**
 * Per-day data for a task. All four values are fixed in the constructor and only read afterwards.
 */
public class DefaultTaskDayDataItem implements TaskDayDataItem {

    private byte maturityDataItemType;
    private byte maturityBackgroundType;
    private boolean lastOfThisBackgroundType;
    private byte milestoneType;

    /**
     * Constructor
     *
     * @param maturityDataItemType    the maturity data item type.
     * @param maturityBackgroundType  the maturity background type
     * @param lastOfThisBackgroundType if this is the last day of the given maturity background type.
     * @param milestoneType           the milestone type
     */
    public DefaultTaskDayDataItem(byte maturityDataItemType, byte maturityBackgroundType,
                                  boolean lastOfThisBackgroundType, byte milestoneType) {
        this.maturityDataItemType = maturityDataItemType;
        this.maturityBackgroundType = maturityBackgroundType;
        this.lastOfThisBackgroundType = lastOfThisBackgroundType;
        this.milestoneType = milestoneType;
    }

    /**
     * Returns an empty string for the maturity data item type 4, otherwise "x".
     */
    @Override
    public String toString() {
        // Every other type renders as "x", including values outside the known set.
        if (maturityDataItemType == 4) {
            return "";
        }
        return "x";
    }

    @Override
    public byte getMaturityDataItemType() {
        return maturityDataItemType;
    }

    @Override
    public byte getMaturityBackgroundType() {
        return maturityBackgroundType;
    }

    @Override
    public boolean isLastOfThisBackgroundType() {
        return lastOfThisBackgroundType;
    }


    @Override
    public byte getMilestoneType() {
        return milestoneType;
    }
}
