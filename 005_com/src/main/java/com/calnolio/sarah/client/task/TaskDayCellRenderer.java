package com.calnolio.sarah.client.task;

import com.calnolio.lisa.widgets.table.LNCellRenderer;

import java.awt.Color;

/**
 * Renders the day cells of the task view: the run time of a task as a coloured bar (grey, green, red or white by
 * its state) with its start and end marked, and a milestone of the day as a diamond (filled while milestones are
 * open, hollow when all are finished, red when overdue).
 */
class TaskDayCellRenderer extends LNCellRenderer {

    private static final Color GREY = new Color(0xC8C8C8);
    private static final Color GREEN = new Color(0x9BD39B);
    private static final Color RED = new Color(0xE59A9A);

    @Override
    protected void setValue(Object value) {
        // the colour of the cell before stays with the renderer unless cleared
        setBackground(null);
        if (!(value instanceof TaskDayDataItem)) {
            super.setValue(value);
            return;
        }
        TaskDayDataItem item = (TaskDayDataItem) value;
        Color background = backgroundOf(item.getMaturityBackgroundType());
        if (background != null && item.getMaturityDataItemType() != TaskDayDataItem.MATURITY_TYPE_NONE) {
            setBackground(background);
        }
        setForeground(item.getMilestoneType() == TaskDayDataItem.MILESTONE_TYPE_WITH_OPENED_AND_OVERDUE ? Color.RED : Color.BLACK);
        setText(symbolOf(item));
    }

    private static String symbolOf(TaskDayDataItem item) {
        switch (item.getMilestoneType()) {
            case TaskDayDataItem.MILESTONE_TYPE_WITH_OPENED:
            case TaskDayDataItem.MILESTONE_TYPE_WITH_OPENED_AND_OVERDUE:
                return "\u25C6";
            case TaskDayDataItem.MILESTONE_TYPE_ALL_FINISHED:
                return "\u25C7";
            default:
                break;
        }
        switch (item.getMaturityDataItemType()) {
            case TaskDayDataItem.MATURITY_TYPE_START:
                return "[";
            case TaskDayDataItem.MATURITY_TYPE_END:
                return "]";
            case TaskDayDataItem.MATURITY_TYPE_START_AND_END:
                return "[]";
            default:
                return "";
        }
    }

    private static Color backgroundOf(byte maturityBackgroundType) {
        switch (maturityBackgroundType) {
            case TaskDayDataItem.MATURITY_BACKGROUND_TYPE_GREY:
                return GREY;
            case TaskDayDataItem.MATURITY_BACKGROUND_TYPE_GREEN:
                return GREEN;
            case TaskDayDataItem.MATURITY_BACKGROUND_TYPE_RED:
                return RED;
            case TaskDayDataItem.MATURITY_BACKGROUND_TYPE_WHITE:
                return Color.WHITE;
            default:
                return null;
        }
    }
}
