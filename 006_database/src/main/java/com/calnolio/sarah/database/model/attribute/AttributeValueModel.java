package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeValueDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * The attribute values of all attributables of the model. The values of one attributable are kept
 * in a {@link PersistentAttributeValueMap}, found through the index of the model; an attributable
 * without values has none.
 */
public class AttributeValueModel extends DefaultIdentifiable implements PersistentListener, DefaultObjectGraphMember {

    private static final String VALUE_MAP_ELEMENT_NAME = "AttributeValueMap";

    public AttributeValueModel(long objectID) {
        super(objectID);
    }

    /**
     * A copy of the values of the attributable; empty when it has none.
     */
    @NotNull
    public Map<String, Object> getAttributeValueMap(@NotNull Attributable attributable) {
        PersistentAttributeValueMap map = AttributeValuePersistenceManager.getPersistentAttributeValueMap(attributable);
        return map == null ? Collections.emptyMap() : map.getValueMap();
    }

    /**
     * The name the values give the attributable, or the fallback when they give none.
     */
    public NameData getName(@NotNull Attributable attributable, @NotNull Supplier<NameData> fallback) {
        PersistentAttributeValueMap map = AttributeValuePersistenceManager.getPersistentAttributeValueMap(attributable);
        if (map != null && map.getNameData() != null && !map.getNameData().isNIL()) {
            return map.getNameData();
        }
        return fallback.get();
    }

    /**
     * The value stored under the key for the attributable, or null.
     */
    public Object getAttributeValue(@NotNull Attributable attributable, @NotNull String key) {
        return getAttributeValueMap(attributable).get(key);
    }

    public boolean updateAttributeValues(long attributableID, @NotNull Map<String, ?> values)
            throws IdentifiableNotFoundException {
        return updateAttributeValues((Attributable) IdentifiableManager.current().getIdentifiable(attributableID), values);
    }

    /**
     * Replaces all values of the attributable and tells whether they changed. Nothing changes when
     * they are equal to the current ones; an attributable left without values loses its value map.
     */
    public boolean updateAttributeValues(@NotNull Attributable attributable, @NotNull Map<String, ?> newValues) {
        Map<String, Object> values = new HashMap<>(newValues);
        PersistentAttributeValueMap map = AttributeValuePersistenceManager.getPersistentAttributeValueMap(attributable);
        if (PersistentAttributeValueMap.matchesValueMap(map, values)) {
            return false;
        }
        if (map == null) {
            map = IndexManager.current().getPersistentAttributeValueMapIndex().getOrAdd(new PersistentAttributeValueMap(attributable));
        }
        map.replaceValueMap(values);
        return true;
    }

    /**
     * The name of the attributable changed, so the name built from its values is built again.
     */
    public void nameUpdate(@NotNull Attributable attributable) {
        PersistentAttributeValueMap map = AttributeValuePersistenceManager.getPersistentAttributeValueMap(attributable);
        if (map != null) {
            map.refreshName();
        }
    }

    /**
     * Removes the values of the attribute from the attributables of the given dimension types.
     */
    public void removeValues(@NotNull PersistentAttribute attribute, @NotNull Set<AttributableDimensionType> dimensionTypes) {
        for (PersistentAttributeValueMap map : allMaps()) {
            Attributable attributable = map.getAttributable();
            if (dimensionTypes.contains(attributable.getAttributableDimensionType()) && map.removeKey(attribute.getKey())) {
                if (map.getUnmodifiableValueMap().isEmpty()) {
                    AttributeValuePersistenceManager.removeAttributeValueMap(attributable);
                } else {
                    NotificationHandler.current().schedule(new AttributeValueChangeEvent(AttributeValueNotificationKey.instance, attributable, map.getValueMap()));
                }
            }
        }
    }

    public void renameKey(@NotNull String oldKey, @NotNull String newKey) {
        for (PersistentAttributeValueMap map : allMaps()) {
            map.renameKey(oldKey, newKey);
        }
        NotificationHandler.current().schedule(new AttributeKeyChangeEvent(AttributeValueNotificationKey.instance, oldKey, newKey));
    }

    /**
     * Whether the attribute belongs to the model locale changed, so the names built from the values
     * are built again.
     */
    public void updateModelLocale(@NotNull PersistentAttribute attribute) {
        for (PersistentAttributeValueMap map : allMaps()) {
            if (map.getUnmodifiableValueMap().containsKey(attribute.getKey())) {
                map.refreshName();
            }
        }
    }

    public void initDataModel(@NotNull AttributeValueDataModel dataModel) {
        for (PersistentAttributeValueMap map : allMaps()) {
            dataModel.setValues(map.getAttributable().getObjectID(), map.getValueMap());
        }
    }

    /**
     * One child element per attributable with values.
     */
    public LNElement getLNXMLElement(String elementName) {
        LNElement element = new LNElement(elementName);
        Map<String, PersistentAttribute> attributes = ModelRoot.current().getAttributeModel().buildAttributeMap();
        for (PersistentAttributeValueMap map : allMaps()) {
            element.addChild(map.toXmlElement(VALUE_MAP_ELEMENT_NAME, attributes));
        }
        return element;
    }

    /**
     * Reads the element written by {@link #getLNXMLElement(String)}.
     */
    public void loadFromLNElement(@NotNull LNElement element) {
        Map<String, PersistentAttribute> attributes = ModelRoot.current().getAttributeModel().buildAttributeMap();
        for (LNElement mapElement : element.getChildren(VALUE_MAP_ELEMENT_NAME)) {
            try {
                IndexManager.current().getPersistentAttributeValueMapIndex().getOrAdd(
                        new PersistentAttributeValueMap(mapElement, attributes, false));
            } catch (IdentifiableNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Listens to the attributables that have values, so that their values go when they are deleted.
     */
    @Override
    public void register(ListenerRegistrationHelper helper) {
        for (PersistentAttributeValueMap map : allMaps()) {
            helper.register(map.getAttributable());
        }
    }

    @Override
    public void subjectKilled(PersistentListenerSubject subject) {
        if (subject instanceof Attributable) {
            AttributeValuePersistenceManager.removeAttributeValueMap((Attributable) subject);
        }
    }

    private static List<PersistentAttributeValueMap> allMaps() {
        List<PersistentAttributeValueMap> result = new ArrayList<>();
        for (Iterator<PersistentAttributeValueMap> it = AttributeValuePersistenceManager.getAllPersistentAttributeValueMaps(); it.hasNext();) {
            result.add(it.next());
        }
        return result;
    }

    public AttributeValueModel(LogConstructorElement element) {
        super(element);
    }

    public AttributeValueModel(InstanceConstructorElement element) {
        super(element);
    }
}
