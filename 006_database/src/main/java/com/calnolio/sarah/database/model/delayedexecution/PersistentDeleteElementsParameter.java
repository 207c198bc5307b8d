/*
 * Stores a persistent list of object ids for a delete-elements task parameter and converts it to
 * and from the transient DeleteElementsParameter, XML, and a UI parameter list. The ids live in
 * absolute field slot 2. Methods in this class reach that slot through readField/writeField, which
 * add 2 to a local index and go through the transaction's change manager. The _ln_ methods expose
 * the same slot by absolute index and pass slots 0 and 1 to the superclass. Both building
 * constructors store an empty list before adding ids, and fillLNElement and readElementOids share
 * one child tag, so XML written by one is read back by the other.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.delayedExecution.DeleteElementsParameter;
import com.calnolio.sarah.shared.delayedExecution.ParameterList;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;
import com.calnolio.sarah.shared.delayedExecution.TaskParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link DeleteElementsParameter}
 */
public class PersistentDeleteElementsParameter extends DefaultParameterConfiguration
    implements DefaultObjectGraphMember {

  /**
   * Absolute slot 2; _ln_getFieldValue and _ln_setFieldValue read and assign this field directly,
   * while the other methods here go through the change manager instead.
   */
  @NotNull
  private PersistentList<Long> elementOids;

  /**
   * Child tag written once per id by fillLNElement and matched by readElementOids.
   */
  private static String elementsOidsTag = "elementsOids";

  /**
   * Local index of the id list; readField and writeField shift it by 2, so 0 addresses absolute
   * slot 2.
   */
  private static int elementOidsIndex = 0;

  private static int spareIndex = 1;

  /**
   * Create new PersistentDeleteElementsParameter from XML
   * @param parameter {@link LNElement} containing all fields
   */
  public PersistentDeleteElementsParameter(LNElement parameter) {
    super(parameter);
    Transaction txn = Transaction.current();
    // readElementOids appends to the list held in this slot, so the empty list has to be stored
    // before it runs.
    writeField(new PersistentArrayList<Long>(), elementOidsIndex, txn);
    readElementOids(parameter);
  }

  /**
   * Create new PersistentDeleteElementsParameter from Transient
   * {@link DeleteElementsParameter}
   * @param parameter {@link DeleteElementsParameter} to read fields from
   */
  public PersistentDeleteElementsParameter(@NotNull DeleteElementsParameter parameter) {
    super(parameter);
    Transaction txn = Transaction.current();
    // Stores the list first, then copies each view's object id in stream order; duplicate ids are
    // kept as they are.
    writeField(new PersistentArrayList<Long>(), elementOidsIndex, txn);
    ((PersistentList<Long>) readField(elementOidsIndex, txn)).addAll(parameter
        .getViewsToDelete().stream()
        .map(IdentifiableView::getObjectID).collect(Collectors.toList()));
  }

  @Override
  public SchedulableRequestMethodParameter toTransient() {
    Transaction txn = Transaction.current();
    IdentifiableManager identifiableManager = IdentifiableManager.current();
    ArrayList<IdentifiableView> elements = new ArrayList<>();
    // Ids whose identifiable no longer exists are skipped, so the result may hold fewer views than
    // stored ids, and no ids give an empty DeleteElementsParameter.
    for (Long nextElementOid : (PersistentList<Long>) readField(elementOidsIndex, txn)) {
      identifiableManager.getIdentifiableOptional(nextElementOid)
          .ifPresent(identifiable -> {
            elements.add(identifiable.createIdentifiableView());
          });
    }
    return new DeleteElementsParameter(elements);
  }

  @Override
  public Optional<ParameterList> getUIRepresentation() {
    Transaction txn = Transaction.current();

    ParameterList uiList = new ParameterList();

    ArrayList<IdentifiableView> elements = new ArrayList<>();
    IdentifiableManager manager = IdentifiableManager.current();
    try {
      for (long nextElementOid : (PersistentList<Long>) readField(elementOidsIndex, txn)) {
        // getIdentifiable throws IdentifiableNotFoundException for a missing id, which leaves the
        // loop at the first such id.
        elements.add(manager.getIdentifiable(nextElementOid).createIdentifiableView().strip());
      }
    } catch (IdentifiableNotFoundException e) {

      // if one of the selected elements has been deleted, hide the element list
      return Optional.empty();
    }

    // One TaskParameter carries all views; an empty id list still yields a present Optional with
    // an empty element list.
    uiList.add(new TaskParameter(UIText.DE("Zu löschende Elemente"),
        elements));
    return Optional.of(uiList);
  }

  /**
   * Read all {@code elementOids} from {@code parameter}.
   */
  private void readElementOids(LNElement parameter){
    // Each matching child's text is parsed as a long and appended in document order; with no such
    // children the list stays empty.
    parameter.getChildren(elementsOidsTag).forEach(
        child -> {
          Transaction txn = Transaction.current();
          ((PersistentList<Long>) readField(elementOidsIndex, txn))
              .add(XMLUtil.getLong(child.getText()));

        }
    );
  }

  @Override
  public void fillLNElement(LNElement parameter) {
      Transaction txn = Transaction.current();

      // Adds one child per stored id, so ids 7 and 9 give two elementsOids children in that order.
      for (long nextElementOid : (PersistentList<Long>) readField(elementOidsIndex, txn)) {

        LNElement elementOid = new LNElement(elementsOidsTag);
        elementOid.setText(XMLUtil.toString(nextElementOid));
        parameter.addChild(elementOid);
      }
  }

  @Override
  public Object _ln_getFieldValue(int index) {
    try {
      // Absolute indexes 0 and 1 belong to the superclass; index 2 maps to case 0 and anything
      // higher throws.
      if (index < 2)
        return super._ln_getFieldValue(index);
      else
        switch (index - 2) {
        case 0: return elementOids;
        default: throw new IllegalStateException("wrong index: " + index);
        }
    }
    catch (IllegalStateException exc) {
      throw unwrapException(exc);
    }
  }

  @Override
  public void _ln_setFieldValue(int index, Object value) {
    try {
      if (index < 2)
        super._ln_setFieldValue(index, value);
      else
        switch (index - 2) {
        // Assigns the field directly, without the change manager that writeField uses.
        case 0: elementOids = (PersistentList<Long>) value; break;
        default: throw new IllegalStateException("wrong index: " + index);
        }
    }
    catch (IllegalStateException exc) {
      throw unwrapException(exc);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    // Two superclass slots plus elementOids; this count and the offset 2 used throughout the class
    // must change together.
    return 3;
  }

  @Override
  public String _ln_getFieldName(int index) {
    try {
      if (index < 2)
        return super._ln_getFieldName(index);
      else
        switch (index - 2){
        case 0: return "elementOids";
        default: throw new IllegalStateException("wrong index: " + index);
        }
    }
    catch (IllegalStateException exc) {
      throw unwrapException(exc);
    }
  }

  @Override
  public boolean _ln_isSwappedField(int index) {
    try {
      if (index < 2)
        return super._ln_isSwappedField(index);
      else
        switch (index - 2){
        // The id list is not held as swap data.
        case 0: return false;
        default: throw new IllegalStateException("wrong index: " + index);
        }
    }
    catch (IllegalStateException exc) {
      throw unwrapException(exc);
    }
  }

  private Object readField(int index, Transaction txn) {
    // For example, local index 0 becomes absolute 2, which the _ln_ switch methods map to case 0.
    int _index = index + 2;
    return _ln_getChangeManager(txn).getFieldValue((Identifiable)this, _index, txn);
  }
  private void writeField(Object value, int index, Transaction txn) {
    int _index = index + 2;
    _ln_getChangeManager(txn).setFieldValue((Identifiable)this, _index, value, txn);
  }

  private Object readSwapField(int index, Transaction txn) {
    int _index = index + super._ln_getFieldCount();
    return txn.readSwapData((Identifiable)this, _index);
  }
  private void writeSwapField(Object value, int index, Transaction txn) {
    int _index = index + super._ln_getFieldCount();
    txn.writeSwapData((Identifiable)this, _index, (Data)value);
  }

  /**
   * Delegates only to the superclass and, unlike the building constructors, stores no list in slot
   * 2.
   */
  public PersistentDeleteElementsParameter(LogConstructorElement sce) {
    super(sce);
  }

  public PersistentDeleteElementsParameter(InstanceConstructorElement ice) {
    super(ice);
  }

  /**
   * Returns the exception unchanged, so the catch blocks rethrow it as it was.
   */
  private static IllegalStateException unwrapException(IllegalStateException exc) {
    return exc;
  }
}
