/*
 * Records edits to a map-of-maps data model as queued operations and replays them later. putMap,
 * removeMap, putElement and removeElement each fill one MapMapOperation and hand it to the
 * inherited addOperation. When an operation's update runs against a MapMapDataModel, it makes the
 * matching call on the model and returns a MapMapDataModelEvent carrying the same action code.
 * getSingleDataModelEvent folds a list of such events into one event that names only the affected
 * outer keys.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapMapDataModelUpdate extends AbstractDataModelUpdate {
	/**
	 * Action codes stored on each operation and passed unchanged into the resulting event's action
	 * type.
	 */
	private final static byte MAP_PUT = 50;
	private final static byte MAP_REMOVE = 51;
	private final static byte MAP_ELEMENT_PUT = 52;
	private final static byte MAP_ELEMENT_REMOVE = 54;

	public MapMapDataModelUpdate(DataModelGeneratorParameter dataModelKey) {
		super(dataModelKey);
	}

	public void putMap(final Object key, final Map<Object, Object> map) {
		final MapMapOperation op = new MapMapOperation();
		op.actionType = MAP_PUT;
		op.key = key;
		op.map = map;
		addOperation(op);
	}
	
	public void removeMap(final Object key) {
		final MapMapOperation op = new MapMapOperation();
		op.actionType = MAP_REMOVE;
		op.key = key;
		addOperation(op);
	}

	public void putElement(final Object key, final Object element, final Object value) {
		final MapMapOperation op = new MapMapOperation();
		op.actionType = MAP_ELEMENT_PUT;
		op.key = key;
		op.element = element;
		op.value = value;
		addOperation(op);
	}

	public void removeElement(final Object key, final Object element) {
		final MapMapOperation op = new MapMapOperation();
		op.actionType = MAP_ELEMENT_REMOVE;
		op.key = key;
		op.element = element;
		addOperation(op);
	}

	@Override
	protected DataModelEvent getSingleDataModelEvent(final List<DataModelEvent> events) {
		Set<Object> keys = new HashSet<Object>();
		for ( DataModelEvent e : events) {
			keys.add(((MapMapDataModelEvent)e).getKey());
		}
		return new MapMapDataModelEvent(getDataModelKey(), keys);
	}
	
	private class MapMapOperation implements UpdateOperation {
		private byte actionType;
		private Object element, key, value;
		private Map<Object,Object> map; 

		@Override
		public DataModelEvent update(final DataModel dataModel) {
			// The cast throws ClassCastException if the operation is applied to any model other
			// than a MapMapDataModel.
			final MapMapDataModel mapMapDataModel = (MapMapDataModel)dataModel;
			final DataModelGeneratorParameter dataModelKey = getDataModelKey();
			switch (actionType) {
			case MAP_PUT: {
				mapMapDataModel.putMap(key, map);
				return new MapMapDataModelEvent(dataModelKey,actionType, key, map);
			}
			case MAP_REMOVE: {
				mapMapDataModel.removeMap(key);
				return new MapMapDataModelEvent(dataModelKey,actionType, key, null);
			}
			case MAP_ELEMENT_PUT: {
				mapMapDataModel.putElement(key, element, value);
				return new MapMapDataModelEvent(dataModelKey,actionType, key, element, value);
			}
		    case MAP_ELEMENT_REMOVE: {
				// The event reports the value the model actually removed, not a value supplied by
				// the caller.
				Object oldValue = mapMapDataModel.removeElement(key, element);
				return new MapMapDataModelEvent(dataModelKey,actionType, key, element, oldValue);
		    }
			default:// WRONG ACTION TYPE
				throw new IllegalArgumentException("wrong actionType = "+actionType);
			}
		}
	}

}
