/*
 * Lays out the task table's columns: a sorted set of non-day column types, always starting with
 * the task node column, followed by one column per day of dayRange. It also tracks which columns
 * are selected and builds per-day marker summaries for the cells. updateVisibleColumnTypes must
 * run before anything that maps an index to a type or day, which is why the constructor calls it
 * first. Selections are stored as column type plus day rather than as indexes, and toColumnIndex
 * turns them back into indexes after the layout changes. Merged marker containers are cached per
 * date until the container list is replaced.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerCollectionContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.DefaultTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.ProjectTaskMarkerCollectionContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.period.Months;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.Month;
import ln.base_util.ArrayUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class TaskColumnManager {

   
	public static final byte COLUMN_TYPE_TASK_NODE = 1;
	
	
	public static final byte COLUMN_TYPE_DAY_RANGE =3;
    public static final byte COLUMN_TYPE_PROJECT = 4;
    public static final byte COLUMN_TYPE_ASSIGNED_USERS = 5;
    public static final byte COLUMN_TYPE_WATCHERS = 6;
    
    
    
    public static final byte COLUMN_TYPE_END_DAY = 8;
    /**
     * Always present whatever is configured; DAY_RANGE is last in ALL_COLUMN_TYPES, so after
     * sorting it is always the final entry of columnTypes.
     */
    private static final byte[] FIXED_COLUMN_TYPES = {COLUMN_TYPE_TASK_NODE, COLUMN_TYPE_DAY_RANGE};
    /**
     * Its index order defines the left-to-right column order through columnTypeOrder.
     */
    private static final byte[] ALL_COLUMN_TYPES = {
            COLUMN_TYPE_TASK_NODE,
            COLUMN_TYPE_PROJECT,
            COLUMN_TYPE_ASSIGNED_USERS,
            COLUMN_TYPE_WATCHERS,
            COLUMN_TYPE_END_DAY,
            COLUMN_TYPE_DAY_RANGE,
    };

    public static boolean isFixedColumnType(byte columnType) {
        for (byte fixedColumnType : FIXED_COLUMN_TYPES) {
            if (columnType == fixedColumnType)return true;
        }
        return false;
    }


    /**
     * Sorted by columnTypeOrder, with exactly one DAY_RANGE entry at the end; built by
     * updateVisibleColumnTypes.
     */
    private byte[] columnTypes;
    /**
     * A local copy of the view config flag, refreshed only by updateDisplayCurrentWeek.
     */
    private boolean displayCurrentWeek=true;
    private ExplorerContext explorerContext;
    private long projectId;

    

	/**
	 * Starts as the current month, obtained by converting today's date to its Month and then to a
	 * DateInterval.
	 */
	private DateInterval dayRange=(DateInterval) DateInterval.TYPE.convert(Month.TYPE.convert((Data) Date.today()));

    /**
     * Holds one entry per date, including null for days without markers, so those days are not
     * rebuilt either.
     */
    private final Map<Date, DefaultTaskMarkerContainer> markerCache = new HashMap<Date, DefaultTaskMarkerContainer>();
    private List<AbstractTaskMarkerCollectionContainer> markerCollectionContainers=new ArrayList<AbstractTaskMarkerCollectionContainer>();
    private SelectedColumn[] selectedColumns = null;
    /**
     * Set to false by setSelectedColumnOffset so that a later non-override setSelectedColumns does
     * not overwrite the shifted selection.
     */
    private boolean columnSelectionValid = true;

    @NotNull
    public static UIText getColumnName(byte columnType) {
        switch (columnType) {
            case COLUMN_TYPE_PROJECT:
                return UIText.DE("Projekt");
            case COLUMN_TYPE_ASSIGNED_USERS:
                return UIText.DE("Bearbeiter");
            case COLUMN_TYPE_WATCHERS:
                return UIText.DE("Beobachter");
            case COLUMN_TYPE_TASK_NODE:
                return UIText.DE("Aufgabe");
            case COLUMN_TYPE_END_DAY:
                return UIText.DE("Fälligkeit");
            default:
                return UIText.NIL;
        }
    }

    /**
     * Orders types by their position in ALL_COLUMN_TYPES; TreeSets using it also drop duplicate
     * types.
     */
    private static final Comparator<Byte> columnTypeOrder = new Comparator<Byte>() {
        @Override
        public int compare(Byte columnType1, Byte columnType2) {
            return ArrayUtil.indexOf(ALL_COLUMN_TYPES, columnType1) - ArrayUtil.indexOf(ALL_COLUMN_TYPES, columnType2);
        }
    };
    public TaskColumnManager(ExplorerContext  explorerContext,long projectId){
    	this.explorerContext= explorerContext;
    	this.projectId=projectId;
        // Must come before setSelectedColumns, which reads columnTypes through getColumnType and
        // getDay.
        updateVisibleColumnTypes();
        updateDisplayCurrentWeek();
        // Since selectedColumns is still null, the guard passes, and column 0 (the task node)
        // becomes the single focused selection.
        setSelectedColumns(new int[]{0}, 0, false);
    }
    
    /**
     * Falls back to 0 when no selected column is focused.
     */
    public int getFocusedColumn() {
        for (SelectedColumn selectedColumn : selectedColumns) {
            if (selectedColumn.isFocused())return toColumnIndex(selectedColumn);
        }
        return 0;
    }
    
    public Set<Integer> getSelectedColumns() {
        // A set, so two selections that clamp to the same index collapse into one.
        Set<Integer> columns = new HashSet<Integer>(selectedColumns.length);
        for (SelectedColumn selectedColumn : selectedColumns) {
            columns.add(toColumnIndex(selectedColumn));
        }
        return columns;
    }

    public void setSelectedColumns(int[] columns, int focusedColumn, boolean override) {
        // Ignored only when a selection exists, the caller does not force it, and an offset shift
        // has left it marked invalid.
        if (!override && selectedColumns != null && !columnSelectionValid)return;
        selectedColumns = new SelectedColumn[columns.length];
        for (int i=0; i<columns.length; i++) {
            int colIdx = columns[i];
            // Stores the type and day instead of the index, so the selection follows its day when
            // columns or the range change later.
            selectedColumns[i] = new SelectedColumn(
                    getColumnType(colIdx),
                    getDay(colIdx),
                    colIdx == focusedColumn
            );
        }
        columnSelectionValid = true;
    }

    // offset unit: 0 = days, 1 = weeks, 2 = months, 3 = years
    public void setSelectedColumnOffset(byte columnType, int offset) {
        SelectedColumn[] newSelectedColumns = new SelectedColumn[selectedColumns.length];
        for (int i=0; i<selectedColumns.length; i++) {
            SelectedColumn selectedColumn = selectedColumns[i];
            Date date = selectedColumn.getDay();
            // Non-day columns have a NIL day and are kept unchanged.
            if (date.isNIL()) {
                newSelectedColumns[i] = selectedColumn;
                continue;
            }
            switch (columnType) {
                case 0:
                    date = date.add(Days.valueOf(offset));
                    break;
                case 1:
                    date = date.add(Days.valueOf(offset * 7));
                    break;
                case 2:
                    date = date.addMonths(Months.valueOf(offset));
                    break;
                case 3:
                    // Year shift clamps the day to the target month's length, e.g. 29 Feb with
                    // offset 1 becomes 28 Feb of the next year.
                    Month targetMonth = Month.valueOf(date.getYear() + offset, date.getMonth());
                    date = Date.valueOf(
                            targetMonth.getYear(),
                            targetMonth.getMonth(),
                            Math.min(targetMonth.getLastDayOfMonth().getDay(), date.getDay())
                    );
                    break;
            }
            // Any other unit value leaves the date as it is but still rewraps it as a day column.
            newSelectedColumns[i] = new SelectedColumn(TaskColumnManager.COLUMN_TYPE_DAY_RANGE, date, selectedColumn.isFocused());
        }
        // Writes back into the existing array; both arrays have the same length.
        System.arraycopy(newSelectedColumns, 0, selectedColumns, 0, selectedColumns.length);
        columnSelectionValid = false;
        
    }

   /**
    * Copies the entries into the manager's own list and drops every cached marker, because cached
    * entries were derived from the old containers.
    */
   public void setTaskMarkerCollectionContainers(List<AbstractTaskMarkerCollectionContainer> markerCollectionContainers) {
        this.markerCollectionContainers.clear();
        this.markerCollectionContainers.addAll(markerCollectionContainers);
        markerCache.clear();
    }
    public byte getColumnType(int columnIndex) {
        // Any index past the stored types is a day column; a negative index is not handled.
        if (columnIndex >= columnTypes.length)return COLUMN_TYPE_DAY_RANGE;
        return columnTypes[columnIndex];
    }

    public int getColumn(byte columnType, @NotNull Date day) {
       if(columnType== COLUMN_TYPE_DAY_RANGE){
    	   // Returns -1 for a NIL day or a day outside the range.
    	   if(day.isNIL() || !dayRange.contains(day)) return -1;
    	   // Example with three non-day columns: a day four days after the range start maps to the
    	   // same column that getDay reads back, index 3 + 4 = 7; the -1 offsets the length of the
    	   // interval from the start to that day.
    	   return DateInterval.valueOf(dayRange.getStart(), day).toPeriod().getPeriodLength()+getNoneDayRangeColumnCount()-1;
    	   
       }else{
    	   // Returns the first index whose type matches, or -1 if the type is not shown.
    	   for (int i=0; i<columnTypes.length; i++) {
               if (columnType == columnTypes[i])return i;
           }
         
       }
       return -1;
    }
    	
   
    

	public  int getNoneDayRangeColumnCount() {
    	// DAY_RANGE is always the single last entry of columnTypes, so every other entry is a
    	// non-day column.
    	return  columnTypes.length - 1;
    }
    public int getDayRangeColumnCount() {
    	return dayRange.toPeriod().getPeriodLength();
    }
    public int getColumnCount() {
        return getNoneDayRangeColumnCount() + dayRange.toPeriod().getPeriodLength();
    }
    public List<Byte> getConfiguredColumnTypes(){
    	List<Byte> result=new ArrayList<Byte>();
    	for(byte b:columnTypes) result.add(b);
    	// Boxing with Byte.valueOf selects List.remove(Object), which removes the element rather
    	// than the entry at that index.
    	for(byte b:FIXED_COLUMN_TYPES) result.remove(Byte.valueOf(b));
    	return result;
 	
    }
    public Set<Byte> getConfigurableColumnTypes() {
        // Resulting order for a non-project section is PROJECT, ASSIGNED_USERS, WATCHERS, END_DAY.
        Set<Byte> columnTypes = new TreeSet<Byte>(columnTypeOrder);
        for (byte columnType : ALL_COLUMN_TYPES) columnTypes.add(columnType);
        for (byte fixedColumnType : FIXED_COLUMN_TYPES) columnTypes.remove(fixedColumnType);
        if (isProjectSection()) columnTypes.remove(COLUMN_TYPE_PROJECT);

        return columnTypes;
    }
    public boolean isProjectSection() {
        return projectId > 0;
    }
    
    
    @NotNull
    public Date getDay(int columnIndex) {
        // Example with three non-day columns: column 3 maps to day index 0, the first day of
        // dayRange.
        int dayIndex = columnIndex - getNoneDayRangeColumnCount();
        if (dayIndex < 0) return Date.NIL;
        return dayRange.get(dayIndex);
    }

   
    public int getColumnOfToday() {
        Date today = Date.today();
        // This only writes the flag to the view config and does not change dayRange itself, so
        // getColumn still yields -1 while today lies outside the range.
        if(!dayRange.contains(today)){
        	setDisplayCurrentWeek(true);
        }
        return getColumn(COLUMN_TYPE_DAY_RANGE, today);
    }

    /**
     * Returns the smallest interval covering every non-NIL container interval, gaps included, or
     * NIL if there are none; e.g. 1–10 March and 5–20 March give 1–20 March.
     */
    public DateInterval getMarkerDayRange() {
        DateInterval cal = DateInterval.NIL;
        for (AbstractTaskMarkerCollectionContainer markerCollectionContainer : markerCollectionContainers) {
            DateInterval collectionRange = markerCollectionContainer.getDateInterval();
            if (collectionRange.isNIL())continue;
            if (cal.isNIL()) {
                cal = collectionRange;
                continue;
            }
            boolean expandRange = false;
            Date start = cal.getStart();
            Date end = cal.getEnd();
            if (collectionRange.getStart().isBefore(cal.getStart())) {
                start = collectionRange.getStart();
                expandRange = true;
            }
            if (collectionRange.getEnd().isAfter(cal.getEnd())) {
                end = collectionRange.getEnd();
                expandRange = true;
            }
            // A new interval is built only when a bound actually moved.
            if (expandRange)cal = DateInterval.valueOf(start, end);
        }
        return cal;
    }

    /**
     * Returns the first project container in list order, or null.
     */
    public ProjectTaskMarkerCollectionContainer getFirstProjectTaskMarkerCollectionContainer() {
        for (AbstractTaskMarkerCollectionContainer markerCollectionContainer : markerCollectionContainers) {
            if (markerCollectionContainer instanceof ProjectTaskMarkerCollectionContainer) {
                return (ProjectTaskMarkerCollectionContainer) markerCollectionContainer;
            }
        }
        return null;
    }
    /**
     * These accessors share getMarkerContainer and fall back to null, 0 or false for non-day
     * columns and marker-free days.
     */
    public String getMarkerTooltip(int columnIndex) {
        DefaultTaskMarkerContainer markerContainer = getMarkerContainer(columnIndex);
        return markerContainer == null ? null : markerContainer.getDescription();
    }
    
   
    public byte getBackgoundType(int columnIndex) {
        DefaultTaskMarkerContainer markerContainer = getMarkerContainer(columnIndex);
        return markerContainer == null ? (byte) 0 : markerContainer.getBackgroundType();
    }

    public boolean hasLeftBorder(int columnIndex) {
        DefaultTaskMarkerContainer markerContainer = getMarkerContainer(columnIndex);
        return markerContainer != null && markerContainer.hasLeftBorder();
    }

    public boolean hasRightBorder(int columnIndex) {
        DefaultTaskMarkerContainer markerContainer = getMarkerContainer(columnIndex);
        return markerContainer != null && markerContainer.hasRightBorder();
    }

	
    public void setConfiguredColumnTypes(List<Byte> columnTypes) {
       
    	// A project section never offers PROJECT (see getConfigurableColumnTypes), so this re-adds
    	// it when the stored config had it, to keep it from being lost; it adds to the caller's
    	// list, which must therefore be modifiable.
    	if(isProjectSection() && !columnTypes.contains(TaskColumnManager.COLUMN_TYPE_PROJECT) &&
               explorerContext.getAppFrameViewConfig().getTaskViewConfig().getConfiguredColumnsTypes().contains(TaskColumnManager.COLUMN_TYPE_PROJECT)) {
    		columnTypes.add(TaskColumnManager.COLUMN_TYPE_PROJECT);
        }
    	explorerContext.getAppFrameViewConfig().setTaskViewConfigColumnTypes(columnTypes);
    }

	/**
	 * Clears neither the cache nor the selection; both are keyed by date and stay meaningful.
	 */
	public void setDayRange(@NotNull DateInterval dateRange) {
		this.dayRange=dateRange;
		
		
	}
	

    public void updateVisibleColumnTypes() {
        if (
                columnTypes != null &&
                Util.equals(explorerContext.getAppFrameViewConfig().getTaskViewConfig().getTaskStateList(), getConfiguredColumnTypes())
                ) {
            return;
        }
        // Rebuild: the TreeSet sorts and de-duplicates, PROJECT is dropped in a project section,
        // and the fixed types are added; e.g. [WATCHERS, PROJECT, WATCHERS] in a project section
        // gives {TASK_NODE, WATCHERS, DAY_RANGE}.
        List<Byte> newColunmTypes = explorerContext.getAppFrameViewConfig().getTaskViewConfig().getConfiguredColumnsTypes();
        Set<Byte> results = new TreeSet<Byte>(columnTypeOrder);
        results.addAll(newColunmTypes);
        if (isProjectSection())results.remove(COLUMN_TYPE_PROJECT);
        for (byte fixedColumnType : FIXED_COLUMN_TYPES)results.add(fixedColumnType);

        columnTypes = new byte[results.size()];
        int i = 0;
        for (byte columnType : results){
        	columnTypes[i++] = columnType;
        }    
    }
	public void updateDisplayCurrentWeek() {
		if(explorerContext.getAppFrameViewConfig().getTaskViewConfig().isDisplayCurrentWeek()==displayCurrentWeek){
			return;
		}
	
		displayCurrentWeek=explorerContext.getAppFrameViewConfig().getTaskViewConfig().isDisplayCurrentWeek();
		
	}	
	
	public boolean isDisplayCurrentWeek(){
		return displayCurrentWeek;
	}
	/**
	 * Writes only to the view config; isDisplayCurrentWeek reflects the change only after
	 * updateDisplayCurrentWeek runs.
	 */
	public void setDisplayCurrentWeek(boolean isDisplayCurrentWeek){
		explorerContext.getAppFrameViewConfig().setTaskViewConfigDisplayCurrentWeek(isDisplayCurrentWeek);
	}
	
	
	/**
	 * Sorts by ascending prio, then by description with null treated as empty; a TreeSet using it
	 * keeps only the first of two markers with equal prio and description.
	 */
	private final static Comparator<AbstractTaskMarkerContainer> markerOrder = new Comparator<AbstractTaskMarkerContainer>() {
        @Override
        public int compare(AbstractTaskMarkerContainer markerContainer1, AbstractTaskMarkerContainer markerContainer2) {
            int prioDiff = markerContainer1.getPrio() - markerContainer2.getPrio();
            if (prioDiff != 0)return prioDiff;
            String description1 = markerContainer1.getDescription() == null ? "" : markerContainer1.getDescription();
            String description2 = markerContainer2.getDescription() == null ? "" : markerContainer2.getDescription();
            return description1.compareTo(description2);
        }
    };
	
	private DefaultTaskMarkerContainer getMarkerContainer(int columnIndex) {
        Date day = getDay(columnIndex);
        if (day.isNIL())return null;
        // A containsKey check rather than a null test, so cached null results count as computed.
        if (!markerCache.containsKey(day)) {
            markerCache.put(day, createMarkerContainer(
                    day,
                    !isProjectSection())
            );
        }
        return markerCache.get(day);
    }
	
	private DefaultTaskMarkerContainer createMarkerContainer(Date day, boolean displayAllProjectTaskMarkers) {
        Set<AbstractTaskMarkerContainer> markers = new TreeSet<AbstractTaskMarkerContainer>(markerOrder);
        for (AbstractTaskMarkerCollectionContainer markerCollectionContainer : markerCollectionContainers) {
            // Outside a project section, project containers contribute only getMarker(day), with
            // the collection name and a newline prefixed to any description.
            if (markerCollectionContainer instanceof ProjectTaskMarkerCollectionContainer && displayAllProjectTaskMarkers) {
                DefaultTaskMarkerContainer markerContainer = ((ProjectTaskMarkerCollectionContainer) markerCollectionContainer).getMarker(day);
                if (markerContainer == null)continue;
                if (markerContainer.getDescription() == null) {
                    markers.add(markerContainer);
                    continue;
                }
                // The prefixed description is set on the result of createCopy, not on the marker
                // the container returned.
                DefaultTaskMarkerContainer markerCopy = markerContainer.createCopy();
                markerCopy.setDescription(markerCollectionContainer.getName() + ":\n" + markerContainer.getDescription());
                markers.add(markerCopy);
                continue;
            }
            markers.addAll(markerCollectionContainer.getMarkers(day));
        }
        // No markers on this day gives null, which getMarkerContainer caches.
        if (markers.isEmpty())return null;
        StringBuilder tooltip = new StringBuilder();
        byte backgroundType = 0;
        boolean hasLeftBorder = false;
        boolean hasRightBorder = false;

        for (AbstractTaskMarkerContainer marker : markers) {
            String description = marker.getDescription();
            if (description != null && description.length() != 0) {
                if (tooltip.length() != 0)tooltip.append("\n");
                // Descriptions are joined with newlines in marker order, skipping null or empty
                // ones.
                tooltip.append(marker.getDescription());
            }

            // Takes the first non-zero background in prio order; e.g. markers (prio 1, bg 0) and
            // (prio 2, bg 3) give 3.
            if (backgroundType == 0)backgroundType = marker.getBackgroundType();

            // A border is set if any marker has it.
            hasLeftBorder = hasLeftBorder || marker.hasLeftBorder();
            hasRightBorder = hasRightBorder || marker.hasRightBorder();
        }
        return new DefaultTaskMarkerContainer(
                day,
                tooltip.length() == 0 ? null : tooltip.toString(),
                backgroundType,
                hasLeftBorder,
                hasRightBorder
        );


    }

    /**
     * A selection held as column type plus day; non-day columns carry Date.NIL.
     */
    public static class SelectedColumn {
        private boolean focused;
        private byte columnType;
        private Date day;

        public SelectedColumn(byte columnType, @NotNull Date day, boolean focused) {
            this.columnType = columnType;
            this.day = day;
            this.focused = focused;
        }

        public byte getColumnType() {
            return columnType;
        }

        @NotNull
        public Date getDay() {
            return day;
        }

        public boolean isFocused() {
            return focused;
        }
    }

    
    private int toColumnIndex(SelectedColumn selectedColumn) {
        int columnIndex = getColumn(selectedColumn.getColumnType(), selectedColumn.getDay());
        if (columnIndex == -1 && selectedColumn.getColumnType() == TaskColumnManager.COLUMN_TYPE_DAY_RANGE) {
            // A day column outside the range is clamped: a day before the range goes to the first
            // day column, any other miss to the last.
            if (selectedColumn.getDay().isBefore(dayRange))return getColumn(TaskColumnManager.COLUMN_TYPE_DAY_RANGE, dayRange.getStart());
            return getColumn(TaskColumnManager.COLUMN_TYPE_DAY_RANGE, dayRange.getEnd());
        }
        // A non-day type that is not shown maps to column 0.
        return Math.max(0, columnIndex);
    }
	
}
