/*
 * Holds a task project as a tree rooted in a TaskProjectFolder, plus a persistent map of per-day
 * task markers keyed by each day's integer date value. The public operations set, delete and copy
 * markers. They reach the map only through the current transaction's change manager and schedule a
 * model edit event only when a marker actually changed. Markers round-trip through XML as "Marker"
 * children: the XML constructor loads them and getLNXMLElement writes them back. Copying a project
 * copies its markers and root folder and can shift both by days, weeks, months or years.
 */
package com.calnolio.sarah.database.model.task;

import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.sarah.database.model.task.taskMarker.AbstractTaskMarker;
import com.calnolio.sarah.database.model.task.taskMarker.DefaultTaskMarker;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.DefaultTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.ProjectTaskMarkerCollectionContainer;
import com.calnolio.sarah.shared.misc.TreeSectionClass;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.period.Months;
import ln.base_data.time.point.Date;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class TaskProjectModel extends Tree implements DefaultObjectGraphMember {
  /**
   * Day markers keyed by Date.getDateAsInteger(), stored as persistent field 9 right after the
   * inherited fields and reached through getMarkerMap and setMarkerMap.
   */
  private PersistentMap<Integer, DefaultTaskMarker> markerMap;
  /**
   * Offset of markerMap among this class's own fields; 9 is added to it, so 0 addresses field 9.
   */
  private static int markerMapIndex;
  private static int unusedIndex;

  /**
   * Builds a new project with a fresh root folder named after the project and an empty marker map;
   * the map has to be installed before any marker method runs, because they all read it by index.
   */
  public TaskProjectModel(@NotNull final Name name) {
    super(TaskProjectFolder.createRootFolder(name), false);
    final Transaction transaction = Transaction.current();

    setMarkerMap(new PersistentHashMap<Integer, DefaultTaskMarker>(), markerMapIndex, transaction);
    setName((NameData) name);
    setSymbol(Symbol.TASKPROJECT_16);
    handleDomainID();
  }

  /**
   * Restores a project from XML: Tree reads the tree part, then an empty map is installed and
   * filled from the element's Marker children.
   */
  public TaskProjectModel(final LNElement root) {
    super(root);
    final Transaction transaction = Transaction.current();

    setMarkerMap(new PersistentHashMap<Integer, DefaultTaskMarker>(), markerMapIndex, transaction);
    loadMarkers(root);
    handleDomainID();
  }

  @Override
  public SectionClass getSectionClass() {
    // The client section generator is named by a string, so renaming that class is not checked by
    // the compiler.
    return new TreeSectionClass(getObjectID(), this.getNameData(),
        "com.calnolio.sarah.client.task.TaskSectionGenerators$TaskProjectGenerator", getMediaDocument(), getSymbol(), true);
  }

  @Override
  public byte getWorkspaceType() {
    return 15;
  }

  @Override
  public AddableChildrenConfig getAddableChildrenConfig() {
    // Fixed set of child node types; the matching setter throws, so this list can only change
    // here.
    return AddableChildrenConfig.of(
        NodeIDs.TASK,
        NodeIDs.TASK_PROJECT_FOLDER,
        NodeIDs.TEXT_DOCUMENT,
        NodeIDs.FILE);
  }

  @Override
  public void setAddableChildrenConfig(final AddableChildrenConfig addableChildrenConfig) {
    throw new UnsupportedOperationException("AddableChildrenConfig cannot be set on  TaskProjectModel!");
  }


  /**
   * Builds the container set fresh on every call from the current markers, together with an
   * identifiable view of this project.
   */
  public ProjectTaskMarkerCollectionContainer getMarkerCollectionContainer() {
    return new ProjectTaskMarkerCollectionContainer(getMarkerContainers(), this.createIdentifiableView());
  }

  /**
   * Writes one marker per day of interval, with leftBorder only on its first day and rightBorder
   * only on its last. When the interval moved, markers in originalInterval are removed first. A
   * day with no text, background type 0 and no border is cleared instead of stored: for a 3-day
   * interval with both borders, no text and background 0, day 0 gets a left-border marker, day 2 a
   * right-border marker and day 1 is removed.
   */
  public void setDefaultMarker(final DateInterval originalInterval, final DateInterval interval,
      final byte backgroundType, final boolean leftBorder, final boolean rightBorder, final String text) {
    final Transaction transaction = Transaction.current();
    boolean fireEvent = false;

    if (!(Util.equals(originalInterval, interval)))
      fireEvent = removeMarkers(originalInterval);

    for (int day = 0; day < interval.toPeriod().getPeriodLength(); day++) {
      boolean left = false;
      boolean right = false;

      if (day == 0)
        left = leftBorder;
      if (day == interval.toPeriod().getPeriodLength() - 1)
        right = rightBorder;

      final Date date = interval.get(day);
      final int decodedDay = date.getDateAsInteger();

      // remove() stands before || so it runs on every such day even after fireEvent is already
      // true; the event counts only if an entry existed.
      if (text == null && backgroundType == 0 && !left && !right)
        fireEvent = getMarkerMap(markerMapIndex, transaction).remove(decodedDay) != null || fireEvent;
      else {
        final DefaultTaskMarker marker = new DefaultTaskMarker(date, text, backgroundType, left, right);

        getMarkerMap(markerMapIndex, transaction).put(decodedDay, marker);
        fireEvent = true;
      }
    }
    if (fireEvent)
      scheduleModelEditEvent();
  }

  /**
   * Clears every marker in interval and fires an edit event only if at least one existed.
   */
  public void deleteMarker(final DateInterval interval) {
    final boolean fireEvent = removeMarkers(interval);

    if (fireEvent)
      scheduleModelEditEvent();
  }

  /**
   * Builds a new project with the given name and copies symbol, description and all markers, then
   * shifts the markers by shiftDistance units of shiftType unless shiftType is 4 or the distance
   * is 0. The root folder is copied with the same shift, renamed to the new name and replaces the
   * root the constructor created, and TaskNode.sendMailUpdates then runs over the copied tree.
   */
  public TaskProjectModel createCopy(@NotNull final Name name, final boolean createChildren, final byte shiftType,
      final int shiftDistance) {
    final Transaction transaction = Transaction.current();
    final TaskProjectModel copy = new TaskProjectModel(name);

    copy.setSymbol(getSymbol());
    copy.setDescription(this.getMediaDocument());
    copy.getMarkerMap(markerMapIndex, transaction).putAll(this.getMarkerMap(markerMapIndex, transaction));
    // The shift interval is taken from this project's markers, which match the copy's keys right
    // after putAll; markers on the 3rd and the 10th give the interval 3rd to 10th.
    if (!(shiftType == 4 || shiftDistance == 0))
      copy.shiftMarkers(getMarkerInterval(), shiftType, shiftDistance);

    final Node copyRoot =
        ((TaskProjectFolder) getRoot_2()).createCopy(createChildren, shiftType, shiftDistance);

    copyRoot.setName((NameData) name);
    copy.setRoot(copyRoot);
    TaskNode.sendMailUpdates(copyRoot);
    return copy;
  }

  @Override
  public LNElement getLNXMLElement(final String name) {
    final Transaction transaction = Transaction.current();
    final LNElement element = super.getLNXMLElement(name);

    for (final DefaultTaskMarker marker : getMarkerMap(markerMapIndex, transaction).values())
      element.addChild(marker.getXMLElement("Marker"));
    return element;
  }

  @Override
  protected int getListIndex() {
    // Position of this model in its parent's child list, found by indexOf.
    return getParent().getChildren().indexOf(this);
  }

  /**
   * Moves every marker in interval by distance units of dateType; does nothing for type 4, a zero
   * distance or a NIL interval.
   */
  private void shiftMarkers(@NotNull final DateInterval interval, final byte dateType, final int distance) {
    if (dateType == 4 || distance == 0 || interval.isNIL())
      return;

    // With markers on days 1 and 2 and distance +1, day 2 moves to 3 first and then day 1 to 2;
    // going forward instead would put day 1's marker onto day 2 and lose day 2's own marker.
    boolean save = false;

    // iterate against the shift direction so that moved markers do not overwrite markers not yet moved
    if (distance < 0)
      for (int i = 0; i < interval.toPeriod().getPeriodLength(); i++)
        save = moveMarker(interval.get(i), dateType, distance) || save;
    else
      for (int i = interval.toPeriod().getPeriodLength() - 1; i >= 0; i--)
        save = moveMarker(interval.get(i), dateType, distance) || save;
    if (save)
      scheduleModelEditEvent();
  }

  /**
   * Removes the marker on the given day and puts a new DefaultTaskMarker with the same
   * description, background and borders on the shifted day; returns false when the day holds no
   * marker.
   */
  private boolean moveMarker(final Date interval, final byte dateType, final int distance) {
    final Transaction transaction = Transaction.current();
    final AbstractTaskMarker m = getMarkerMap(markerMapIndex, transaction).get(interval.getDateAsInteger());

    if (m == null)
      return false;
    getMarkerMap(markerMapIndex, transaction).remove(interval.getDateAsInteger());

    final Date newDate = shiftDate(interval, dateType, distance);

    // Any marker already on the target day is replaced by this put.
    getMarkerMap(markerMapIndex, transaction).put(newDate.getDateAsInteger(),
        new DefaultTaskMarker(newDate, m.getDescription(), m.getBackgroundType(), m.hasLeftBorder(),
            m.hasRightBorder()));
    return true;
  }

  /**
   * Maps dateType to a unit: 0 days, 1 weeks (distance 2 adds 14 days), 2 months, 3 years keeping
   * month and day; any other type returns Date.NIL.
   */
  private Date shiftDate(final Date interval, final byte dateType, final int distance) {
    switch (dateType) {
      case 0:
        return interval.add(Days.valueOf(distance));
      case 1:
        return interval.add(Days.valueOf(distance * 7));
      case 2:
        return interval.addMonths(Months.valueOf(distance));
      case 3:
        return Date.valueOf(interval.getYear() + distance, interval.getMonth(), interval.getDay());
    }
    return Date.NIL;
  }

  /**
   * Keys each marker by its persistent day, so two Marker children on the same day leave only the
   * later one.
   */
  private void loadMarkers(final LNElement root) {
    final Transaction transaction = Transaction.current();
    final List<LNElement> list = root.getChildren("Marker");

    for (final LNElement e : list) {
      final DefaultTaskMarker marker = new DefaultTaskMarker(e);

      getMarkerMap(markerMapIndex, transaction).put(marker.getPersistentDay().getDateAsInteger(), marker);
    }
  }

  /**
   * Collects each marker's container into a set presized to the map; equal containers collapse
   * into one entry.
   */
  private Set<DefaultTaskMarkerContainer> getMarkerContainers() {
    final Transaction transaction = Transaction.current();
    final Set<DefaultTaskMarkerContainer> containers = new HashSet<DefaultTaskMarkerContainer>(getMarkerMap(
        markerMapIndex, transaction).size());

    for (final DefaultTaskMarker m : getMarkerMap(markerMapIndex, transaction).values())
      containers.add(m.getContainer());
    return containers;
  }

  /**
   * Removes the marker on each day of interval and returns true if any day had one.
   */
  private boolean removeMarkers(final DateInterval interval) {
    final Transaction transaction = Transaction.current();
    boolean fireEvent = false;

    // remove() comes before || so it runs for every day, not only until the first hit.
    for (int day = 0; day < interval.toPeriod().getPeriodLength(); day++)
      fireEvent =
          getMarkerMap(markerMapIndex, transaction).remove(interval.get(day).getDateAsInteger()) != null
              || fireEvent;
    return fireEvent;
  }

  /**
   * Finds the smallest interval holding every marker day by decoding each key and widening the
   * start or end: keys for the 5th, 2nd and 9th give 5th–5th, then 2nd–5th, then 2nd–9th. An empty
   * map yields DateInterval.NIL.
   */
  private DateInterval getMarkerInterval() {
    final Transaction transaction = Transaction.current();
    DateInterval interval = DateInterval.NIL;

    for (final Integer date : getMarkerMap(markerMapIndex, transaction).keySet()) {
      final Date curDate = LisaTimeLegacyUtil.decodeDayToDate(date);

      if (interval.isNIL())
        interval = DateInterval.valueOf(curDate);
      else {
        if (curDate.isBefore(interval.getStart()))
          interval = DateInterval.valueOf(curDate, interval.getEnd());
        else if (curDate.isAfter(interval.getEnd()))
          interval = DateInterval.valueOf(interval.getStart(), curDate);
      }
    }
    return interval;
  }

  // indices below 9 belong to the fields of the super class
  @Override
  public Object _ln_getFieldValue(final int idx) {
    if (idx < 9)
      return super._ln_getFieldValue(idx);

    // Index 9 is markerMap; anything higher throws.
    switch (idx - 9) {
      case 0: return this.markerMap; 
      default: break;
    }
    throw new IllegalStateException("wrong index: " + idx);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void _ln_setFieldValue(final int idx, final Object value) {
    if (idx < 9) {
      super._ln_setFieldValue(idx, value);
      return;
    }

    // Mirrors _ln_getFieldValue: index 9 assigns markerMap and anything higher throws.
    switch (idx - 9) {
      case 0: this.markerMap = (PersistentMap<Integer, DefaultTaskMarker>) value; return; 
      default: break;
    }
    throw new IllegalStateException("wrong index: " + idx);
  }

  @Override
  public int _ln_getFieldCount() {
    // Nine inherited fields plus markerMap.
    return 10;
  }

  public String _ln_getFieldName(final int idx) {
    if (idx < 9)
      return super._ln_getFieldName(idx);

    switch (idx - 9) {
      case 0: return "markerMap"; 
      default: break;
    }
    throw new IllegalStateException("wrong index: " + idx);
  }

  public boolean _ln_isSwappedField(final int idx) {
    if (idx < 9)
      return super._ln_isSwappedField(idx);

    switch (idx - 9) {
      // markerMap is never swapped.
      case 0: return false; 
      default: break;
    }
    throw new IllegalStateException("wrong index: " + idx);
  }

  /**
   * Reads field idx + 9 through the transaction's change manager instead of the markerMap field
   * itself, so callers pass markerMapIndex to reach the map.
   */
  @SuppressWarnings("unchecked")
  private PersistentMap<Integer, DefaultTaskMarker> getMarkerMap(final int idx, final Transaction transaction) {
    return (PersistentMap<Integer, DefaultTaskMarker>) _ln_getChangeManager(transaction).getFieldValue(this, idx + 9,
        transaction);
  }
  /**
   * Writes field idx + 9 through the change manager; the constructors use it to install the empty
   * map.
   */
  private void setMarkerMap(final Object value, final int idx, final Transaction transaction) {
    _ln_getChangeManager(transaction).setFieldValue(this, idx + 9, value, transaction);
  }
  /**
   * Swap data is addressed at idx plus the inherited field count.
   */
  private Object readSwapField4(final int idx, final Transaction transaction) {
    return transaction.readSwapData(this, idx + super._ln_getFieldCount());
  }
  private void writeSwapField4(final Object value, final int idx, final Transaction transaction) {
    transaction.writeSwapData(this, idx + super._ln_getFieldCount(), (Data) value);
  }
  @SuppressWarnings("unused")
  public TaskProjectModel(final LogConstructorElement logConstructorElement) {
    super(logConstructorElement);
  }
  @SuppressWarnings("unused")
  public TaskProjectModel(final InstanceConstructorElement instanceConstructorElement) {
    super(instanceConstructorElement);
  }
  static { 
    // markerMapIndex 0 places the map at field 9.
    markerMapIndex = 0;
    unusedIndex = 1;
  }
}
