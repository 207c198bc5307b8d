/*
 * Keeps a persistent map from state type name to State. Subclasses fill it in initStates during
 * construction, and the model exports and imports every state as XML under a fixed version ID.
 * Export writes one "State" element per entry, tagged with its type key. Import routes elements by
 * that key to states that already exist and skips unknown keys, so states must be registered
 * before importing. The persistence layer reaches fields by index: indexes below 3 belong to the
 * superclass and index 3 is the states map.
 */
package com.calnolio.sarah.database.model.state;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.state.StateTypeInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class StateModel
  extends DefaultIdentifiable
  implements DefaultObjectGraphMember
{
  /**
   * Export writes this version, and import rejects any other value.
   */
  private static String versionId = "1.0";
  /**
   * Keys are StateTypeInterface.name() values, so two types with the same name share one slot.
   */
  private PersistentMap<String, State> states;
  
  public StateModel(long id)
  {
    super(id, (NameData) Name.valueOf("StateModel"));
    // The map must exist before initStates runs so that addState has a target. initStates is
    // called from this constructor, so subclass implementations run before the subclass's own
    // field initializers and constructor body.
    this.states = new PersistentHashMap<>();
    initStates();
  }
  
  public abstract int getIndexOf(StateTypeInterface stateType);
  
  @NotNull
  public abstract UIName getFolderName(StateTypeInterface stateType);
  
  public abstract void fillDataModel(MapDataModel<StateTypeInterface, TreeDataNode> dataModel);
  
  protected abstract void initStates();
  
  public final State getState(StateTypeInterface type)
  {
    // Returns null when no state is registered for the type.
    return this.states.get(type.name());
  }
  
  protected final void addState(StateTypeInterface stateType, State state)
  {
    // A second add for the same type name replaces the earlier state.
    this.states.put(stateType.name(), state);
  }
  
  public final void exportXML(XMLFileWriter writer)
  {
    writer.setVersionID(versionId);
    LNElement rootElem = writer.getLNRootElement();
    
    Iterator<Map.Entry<String, State>> it = this.states.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry<String, State> next = it.next();
      // Each state builds its own element named "State"; the stateType attribute is added
      // afterwards so that import can route the element back.
      LNElement stateElem = next.getValue().getLNXMLElement("State");
      stateElem.setAttribute("stateType", XMLUtil.toString(next.getKey()));
      rootElem.addChild(stateElem);
    }
  }
  
  public final void importXML(XMLFileReader reader)
  {
    // The version must match "1.0" exactly; for example "1.1" is rejected before any state is
    // touched.
    if (!reader.getVersionID().equals(versionId)) {
      throw new IllegalArgumentException("unsupported versionID = " + reader.getVersionID());
    }
    List<LNElement> stateElems = reader.getRootLNElement().getChildren("State");
    Iterator<LNElement> it = stateElems.iterator();
    while (it.hasNext())
    {
      LNElement stateElem = it.next();
      String stateType = XMLUtil.getString(stateElem, "stateType");
      State state = this.states.get(stateType);
      // Elements for unregistered state types are silently ignored.
      if (state != null) {
        state.initByXMLElement(stateElem);
      }
    }
  }
  
  @Override
  public Object _ln_getFieldValue(int index)
  {
    // For example, index 3 maps to case 0 and returns the states map; indexes 0 to 2 are handled
    // by the superclass.
    if (index < 3) {
      return super._ln_getFieldValue(index);
    }
    switch (index - 3)
    {
    case 0: 
      return this.states;
    }
    throw new IllegalStateException("wrong index: " + index);
  }
  
  @Override
  public void _ln_setFieldValue(int index, Object value)
  {
    if (index < 3)
    {
      super._ln_setFieldValue(index, value);
    }
    else
    {
      switch (index - 3)
      {
      case 0: 
        this.states = ((PersistentMap<String, State>)value);
        break;
      default: 
        throw new IllegalStateException("wrong index: " + index);
      }
    }
  }
  
  @Override
  public int _ln_getFieldCount()
  {
    // Three inherited fields plus the states map.
    return 3 + 1;
  }
  
  @Override
  public String _ln_getFieldName(int index)
  {
    if (index < 3) {
      return super._ln_getFieldName(index);
    }
    switch (index - 3)
    {
    case 0: 
      // The persisted field name is stateMap, not the Java field name.
      return "stateMap";
    }
    throw new IllegalStateException("wrong index: " + index);
  }
  
  @Override
  public boolean _ln_isSwappedField(int index)
  {
    if (index < 3) {
      return super._ln_isSwappedField(index);
    }
    switch (index - 3)
    {
    case 0: 
      // The states map is never stored as swapped data.
      return false;
    }
    throw new IllegalStateException("wrong index: " + index);
  }
  
  private Object readField(int index, Transaction txn)
  {
    // The index is relative to this class's fields; adding 3 turns local 0 into absolute index 3.
    return _ln_getChangeManager(txn).getFieldValue(this, index + 3, txn);
  }
  
  private void writeField(Object value, int index, Transaction txn)
  {
    _ln_getChangeManager(txn).setFieldValue(this, index + 3, value, txn);
  }
  
  private Object readSwapField(int index, Transaction txn)
  {
    // This offset comes from the superclass field count instead of the constant 3.
    return txn.readSwapData(this, index + super._ln_getFieldCount());
  }
  
  private void writeSwapField(Object value, int index, Transaction txn)
  {
    txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
  }
  
  /**
   * These constructors rebuild the model from persisted data; they neither create the map nor call
   * initStates.
   */
  public StateModel(LogConstructorElement element)
  {
    super(element);
  }
  
  public StateModel(InstanceConstructorElement element)
  {
    super(element);
  }
}
