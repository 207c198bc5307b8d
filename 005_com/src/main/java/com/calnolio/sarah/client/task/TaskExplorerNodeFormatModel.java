/*
 * Provides cell formats and column widths for the task tree table, choosing each column's format
 * by the type TaskColumnManager gives it. Day columns get a freshly built format coloured by that
 * day's merged markers, with borders at month ends, a highlight for today and marker borders.
 * Widths of non-day columns are stored per column type in the view config, while day column width
 * is derived from the font size. The task node column wraps the superclass formatter so milestone
 * nodes show their name and no symbol is drawn.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellImage;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Color;

import ln.base_data.other.Symbol;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.Month;

import org.jetbrains.annotations.NotNull;

public class TaskExplorerNodeFormatModel extends NodeFormatModel {

    private static final int ROW_HEIGHT = 21;
    private final TaskColumnManager columnManager;

    private static final LNCellFormat DAY_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat LEFT_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private static final LNCellFormat END_DAY_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat EMPTY_FORMAT = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat DAY_BLACK_BORDER_FORMAT = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat NO_BORDER_FORMAT = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat LABEL_FORMAT = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
    private static final LNCellFormat HIGHLIGHT_FORMAT = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
    private ExplorerContext explorerContext;

    static {
        // Every day cell format is built from DAY_FORMAT, so all of them share this renderer.
        DAY_FORMAT.setCellRenderer(new TaskDayCellRenderer());

        NO_BORDER_FORMAT.setBorderStyle(1, LNCellBorderStyle.NONE);
        NO_BORDER_FORMAT.setBorderStyle(3, LNCellBorderStyle.NONE);
        DAY_BLACK_BORDER_FORMAT.setBorderStyle(3, LNCellBorderStyle.BLACK);

        LABEL_FORMAT.setBorderStyle(1, LNCellBorderStyle.NONE);

        HIGHLIGHT_FORMAT.setBackground(LNCellBackground.UNIQUE_YELLOW);
    }
    public TaskExplorerNodeFormatModel(TaskColumnManager columnManager, ExplorerContext explorerContext) {
        // Assigned before the loop, because the overridden setColumnWidth reads columnManager.
        this.columnManager = columnManager;
        this.explorerContext = explorerContext;
        for (int i = 0; i < columnManager.getNoneDayRangeColumnCount(); i++) {
            Integer width = explorerContext.getAppFrameViewConfig().getTaskViewColumnWidth(
                    columnManager.getColumnType(i)
            );
            // Through the override, a stored width matches itself, so nothing is written back and
            // no event fires; only the superclass width is set.
            if (width != null)setColumnWidth(i, width);
        }
    }
	public LNCellFormat getColumnLabelFormat(int row, int column, boolean selected) {
		 int nonDayRangeColumnCount = columnManager.getNoneDayRangeColumnCount();
	        // Rows below -1 over non-day columns get the label format; day columns from row -1
	        // downward get a day format, marked with a red corner when that day has a tooltip.
	        if (row < -1 && column < nonDayRangeColumnCount)return LABEL_FORMAT;
	        if (column >= nonDayRangeColumnCount && row >= -1) {
	            // getDayFormat builds its format from DAY_FORMAT.cloneFormat() on each call, so
	            // adding the corner touches only this cell's format.
	            LNCellFormat format = getDayFormat(column);
	            if (columnManager.getMarkerTooltip(column) != null) {
	                format.setBorderStyle(4, LNCellBorderStyle.RED_CORNER);
	            }
	            return format;
	        }
	        return EMPTY_FORMAT;
	}

	/**
	 * Returns 0 for every column.
	 */
	public double getColumnAdjustingWeight(int column) {
		 
		return 0;
	}
	
	 @Override
	 public void setColumnWidth(int column, int width) {
	        byte columnType = columnManager.getColumnType(column);
	        // Day column widths are computed in getColumnWidth, so requests for them are dropped.
	        if (columnType == TaskColumnManager.COLUMN_TYPE_DAY_RANGE)return;

	        // With no stored width, equals(null) is false, so the first width counts as changed
	        // and is persisted.
	        boolean changed = !Integer.valueOf(width).equals(explorerContext.getAppFrameViewConfig().getTaskViewColumnWidth(columnType));
	        if (changed)explorerContext.getAppFrameViewConfig().setTaskViewColumnWidth(columnType, width);
	        super.setColumnWidth(column, width);
	        // The event fires only when the stored width changed, though the superclass width is
	        // set in either case.
	        if (changed) {
	            fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TABLE_COLUMN_WIDTH_CHANGED));
	        }
	 }
	 public int getColumnWidth(int column, UIScaleContext visualScalingContext) {

	     byte columnType = columnManager.getColumnType(column);
	     if (columnType == TaskColumnManager.COLUMN_TYPE_DAY_RANGE) {
	         // Uses integer arithmetic: a font size of 12 gives 12 * 7 / 4 = 21 before scaling.
	         return visualScalingContext.scaleValue(getColumnCellFormat(column, false).getLNFont().getAWTSize() * 7 / 4);
	     }
	     Integer width = explorerContext.getAppFrameViewConfig().getTaskViewColumnWidth(columnType);
	     // Without a stored width the default width of the column is kept.
	     return visualScalingContext.scaleValue(width != null ? width : getColumnWidth(column));
	 }

	 @Override
	 public LNCellFormat getColumnCellFormat(int column, boolean traversable) {

	     switch (columnManager.getColumnType(column)) {
	         case TaskColumnManager.COLUMN_TYPE_TASK_NODE:
	             LNCellFormat nodeFormat = super.getColumnCellFormat(column, traversable);
	             // A new wrapper around the superclass formatter is created on every call.
	             nodeFormat.setCellContentFormatter(new DelegatingContentFormatter(nodeFormat.getCellContentFormatter()));
	             return nodeFormat;
	         case TaskColumnManager.COLUMN_TYPE_PROJECT:
	         case TaskColumnManager.COLUMN_TYPE_ASSIGNED_USERS:
	         case TaskColumnManager.COLUMN_TYPE_WATCHERS:
	             return LEFT_FORMAT;
	         case TaskColumnManager.COLUMN_TYPE_END_DAY:
	             return END_DAY_FORMAT;
	         case TaskColumnManager.COLUMN_TYPE_DAY_RANGE:
	             return getDayFormat(column);
	     }
	     // Reached only for a type none of the cases handle.
	     return null;
	 }

    /**
     * Callers pass only day columns; getDay returns NIL for others.
     */
    private LNCellFormat getDayFormat(int column) {
        LNCellFormat format = DAY_FORMAT.cloneFormat();

        // A null mapping from the marker background type means plain white.
        LNCellBackground background = AbstractTaskMarkerContainer.getBackground(columnManager.getBackgoundType(column));
        if (background == null) {
            format.setBackground(LNCellBackground.UNIQUE_WHITE);
            format.setMarginBackground(LNCellBackground.UNIQUE_WHITE);
        }else{
        	format.setBackground(background);
        	format.setMarginBackground(background);
        }
        Date day= columnManager.getDay(column);
        // Border side 3 is kept only on the last day of a month (e.g. 31 January) and cleared on
        // every other day.
        boolean lastWeekDayOfMonth=(day.getDay()==Month.valueOf(day.getYear(), day.getMonth()).getLastDayOfMonth().getDay());
        if (!lastWeekDayOfMonth)format.setBorderStyle(3, LNCellBorderStyle.NONE);

        // Today's cell replaces any marker background with light grey, bold black text and red
        // borders on sides 2 and 3.
        if (Date.today().equals(day)) {
            format.setBorderStyle(2, LNCellBorderStyle.RED_BORDER);
            format.setBorderStyle(3, LNCellBorderStyle.RED_BORDER);
            format.setFont(LookAndFeel.FONT_STANDARD_BOLD);
            format.setForeground(Color.black);
            format.setBackground(LNCellBackground.UNIQUE_LIGHT_GREY);
            format.setMarginBackground(LNCellBackground.UNIQUE_LIGHT_GREY);
        }

        // Applied after the today styling, so marker borders override the red ones on those sides.
        if (columnManager.hasLeftBorder(column)) {
        	format.setBorderStyle(2, LNCellBorderStyle.BLACK_THICK);
        }

        if (columnManager.hasRightBorder(column)) {
        	format.setBorderStyle(3, LNCellBorderStyle.BLACK_THICK);
        }
        return format;
    }
    /**
     * Forwards gap, text and image to the wrapped formatter, or to the base class when there is
     * none.
     */
    private static class DelegatingContentFormatter extends DefaultLNCellContentFormatter {
        private LNCellContentFormatter delegate;
        public DelegatingContentFormatter(LNCellContentFormatter delegate) {
            super(false, false);
            this.delegate = delegate;
        }

        @Override
        public int getGap(Object value, byte dimWidth, UIScaleContext visualScalingContext) {
            return delegate == null
                    ? super.getGap(value, dimWidth, visualScalingContext)
                    : delegate.getGap(value, dimWidth, visualScalingContext)
                    ;
        }

        @Override
        public String toString(Object value) {
            // Milestone nodes show their own name instead of the delegate's text.
            if (value instanceof TaskTreeDataNode.TaskMilestoneTreeDataNode) {
                return ((TaskTreeDataNode.TaskMilestoneTreeDataNode) value).getName();
            }
            return delegate == null
                    ? super.toString(value)
                    : delegate.toString(value)
                    ;
        }

        @NotNull
        @Override
        public Symbol getSymbol(Object value) {
            // Returns Symbol.NIL for every value, so the delegate's symbol is never used.
            return Symbol.NIL;
        }

        @Override
        public LNCellImage getImage(Object value) {
            return delegate == null
                    ? super.getImage(value)
                    : delegate.getImage(value)
                    ;
        }
    }
}
