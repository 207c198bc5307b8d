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

/**
 * States are keyed by StateTypeInterface.name(). Subclasses register them through addState in
 * initStates.
 */
public abstract class StateModel
  extends DefaultIdentifiable
  implements DefaultObjectGraphMember
{
  /**
   * Export writes this version, and import accepts only an exact match.
   */
  private static String versionId = "1.0";
  private PersistentMap<String, State> states;
  
  public StateModel(long id)
  {
    super(id, (NameData) Name.valueOf("StateModel"));
    this.states = new PersistentHashMap<>();
    // The map must exist before initStates, because addState writes into it. Subclass fields are
    // still unset while it runs.
    initStates();
  }
  
  public abstract int getIndexOf(StateTypeInterface paramStateTypeInterface);
  
  @NotNull
  public abstract UIName getFolderName(StateTypeInterface paramStateTypeInterface);
  
  public abstract void fillDataModel(MapDataModel<StateTypeInterface, TreeDataNode> paramMapDataModel);
  
  protected abstract void initStates();
  
  public final State getState(StateTypeInterface type)
  {
    return (State)this.states.get(type.name());
  }
  
  protected final void addState(StateTypeInterface stateType, State state)
  {
    this.states.put(stateType.name(), state);
  }
  
  /**
   * Each state becomes one "State" child whose stateType attribute holds its map key.
   */
  public final void exportXML(XMLFileWriter writer)
  {
    writer.setVersionID(versionId);
    LNElement rootElem = writer.getLNRootElement();
    
    Iterator<Map.Entry<String, State>> it = this.states.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry<String, State> next = (Map.Entry<String, State>)it.next();
      LNElement stateElem = ((State)next.getValue()).getLNXMLElement("State");
      stateElem.setAttribute("stateType", XMLUtil.toString((String)next.getKey()));
      rootElem.addChild(stateElem);
    }
  }
  
  /**
   * Unregistered stateType values are skipped. States not present in the file keep their current
   * values.
   */
  public final void importXML(XMLFileReader reader)
  {
    if (!reader.getVersionID().equals(versionId)) {
      throw new IllegalArgumentException("unsupported versionID = " + reader.getVersionID());
    }
    List<LNElement> stateElems = reader.getRootLNElement().getChildren("State");
    Iterator<LNElement> it = stateElems.iterator();
    while (it.hasNext())
    {
      LNElement stateElem = (LNElement)it.next();
      String stateType = XMLUtil.getString(stateElem, "stateType");
      State state = (State)this.states.get(stateType);
      if (state != null) {
        state.initByXMLElement(stateElem);
      }
    }
  }
  
  /**
   * Indices 0 to 2 belong to the superclass and index 3 is the states map. These switches,
   * _ln_getFieldCount and the index 3 offsets must stay in step.
   */
  @Override
  public Object _ln_getFieldValue(int paramInt)
  {
    if (paramInt < 3) {
      return super._ln_getFieldValue(paramInt);
    }
    switch (paramInt - 3)
    {
    case 0: 
      return this.states;
    }
    throw new IllegalStateException("wrong index: " + paramInt);
  }
  
  @Override
  public void _ln_setFieldValue(int paramInt, Object paramObject)
  {
    if (paramInt < 3)
    {
      super._ln_setFieldValue(paramInt, paramObject);
    }
    else
    {
      switch (paramInt - 3)
      {
      case 0: 
        this.states = ((PersistentMap<String, State>)paramObject);
        break;
      default: 
        throw new IllegalStateException("wrong index: " + paramInt);
      }
    }
  }
  
  @Override
  public int _ln_getFieldCount()
  {
    return 3 + 1;
  }
  
  @Override
  public String _ln_getFieldName(int paramInt)
  {
    if (paramInt < 3) {
      return super._ln_getFieldName(paramInt);
    }
    switch (paramInt - 3)
    {
    case 0: 
      // This name is reported for index 3 whatever the Java field is called.
      return "stateMap";
    }
    throw new IllegalStateException("wrong index: " + paramInt);
  }
  
  @Override
  public boolean _ln_isSwappedField(int paramInt)
  {
    if (paramInt < 3) {
      return super._ln_isSwappedField(paramInt);
    }
    switch (paramInt - 3)
    {
    case 0: 
      return false;
    }
    throw new IllegalStateException("wrong index: " + paramInt);
  }
  
  private Object readField(int paramInt, Transaction paramTransaction)
  {
    return _ln_getChangeManager(paramTransaction).getFieldValue(this, paramInt + 3, paramTransaction);
  }
  
  private void writeField(Object paramObject, int paramInt, Transaction paramTransaction)
  {
    _ln_getChangeManager(paramTransaction).setFieldValue(this, paramInt + 3, paramObject, paramTransaction);
  }
  
  /**
   * The swap offset comes from super._ln_getFieldCount(), while the other accessors use the
   * literal 3. Both must be equal.
   */
  private Object readSwapField(int paramInt, Transaction paramTransaction)
  {
    return paramTransaction.readSwapData(this, paramInt + super._ln_getFieldCount());
  }
  
  private void writeSwapField(Object paramObject, int paramInt, Transaction paramTransaction)
  {
    paramTransaction.writeSwapData(this, paramInt + super._ln_getFieldCount(), (Data)paramObject);
  }
  
  /**
   * Restoring constructors skip initStates. The map arrives through _ln_setFieldValue instead.
   */
  public StateModel(LogConstructorElement paramLogConstructorElement)
  {
    super(paramLogConstructorElement);
  }
  
  public StateModel(InstanceConstructorElement paramInstanceConstructorElement)
  {
    super(paramInstanceConstructorElement);
  }
}
