/*
 * Defines the byte codes that a per-day task cell item reports for its maturity span position,
 * background, vertical lines and milestone state, plus the four getters that return them.
 */
package com.calnolio.sarah.client.task;

public interface TaskDayDataItem {

    byte MATURITY_TYPE_START = 0;
    byte MATURITY_TYPE_END = 1;
    byte MATURITY_TYPE_MIDDLE = 2;
    byte MATURITY_TYPE_START_AND_END = 3;
    byte MATURITY_TYPE_NONE = 4;

    /**
     * Background codes are not consecutive; 1 and 5 are not defined here.
     */
    byte MATURITY_BACKGROUND_TYPE_GREY = 0;
    byte MATURITY_BACKGROUND_TYPE_GREEN = 2;
    byte MATURITY_BACKGROUND_TYPE_RED = 3;
    byte MATURITY_BACKGROUND_TYPE_WHITE = 4;
    byte MATURITY_BACKGROUND_TYPE_NO = 6;

    byte VERTICAL_LINE_TYPE_LEFT = 0;
    byte VERTICAL_LINE_TYPE_RIGHT = 1;
    byte VERTICAL_LINE_TYPE_LEFT_AND_RIGHT = 2;
    byte VERTICAL_LINE_TYPE_NONE = 3;

    byte MILESTONE_TYPE_NONE = 0;
    byte MILESTONE_TYPE_WITH_OPENED = 1;
    byte MILESTONE_TYPE_WITH_OPENED_AND_OVERDUE = 2;
    byte MILESTONE_TYPE_ALL_FINISHED = 3;

    byte getMaturityDataItemType();

    byte getMaturityBackgroundType();

    boolean isLastOfThisBackgroundType();

    byte getMilestoneType();
}
