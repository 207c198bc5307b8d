/*
 * Holds the node types that may be added under a node or tree, plus an optional program types
 * config, as a persistent object of the in-memory database. It is built from a collection, from
 * the factories of() and empty(), or from an XML element. getLNElement writes that element back in
 * the same shape, so the reading constructor and getLNElement must stay in step. The _ln_ methods
 * expose the two fields by index to the database layer. register and subjectKilled pass listener
 * work on to the program types config when there is one.
 */
package com.calnolio.sarah.database.model.tree.config;

import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.PersistentFields;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_data.InvalidDataException;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which node types may be added below a node or tree, and (for program nodes) which program types.
 * Field index 0 is the node type list, 1 the optional program types config.
 */
@Persistent
public final class AddableChildrenConfig extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Persistent list whose order is the order of getNodeCreationConfigs, of the NodeType elements
     * written by getLNElement and of those read back.
     */
    private PersistentList<NodeID> addableNodeIDs;
    @Nullable
    private ProgramTypesConfig programTypesConfig;

    public AddableChildrenConfig(@NotNull Collection<NodeID> addableNodeIDs, @Nullable ProgramTypesConfig programTypesConfig) {
        this.addableNodeIDs = new PersistentArrayList<>(addableNodeIDs);
        this.programTypesConfig = programTypesConfig;
    }

    /**
     * Reads the element written by {@link #getLNElement(String)}: one "NodeType" child per type
     * (attribute "id") and an optional "ProgramTypes" child.
     */
    public AddableChildrenConfig(@NotNull LNElement element) {
        addableNodeIDs = new PersistentArrayList<>();
        for (LNElement nodeTypeElement : element.getChildren("NodeType")) {
            try {
                // Each NodeType must carry an id that decodes as a node ID; a bad one aborts the
                // whole read with an IllegalArgumentException wrapping the InvalidDataException.
                addableNodeIDs.add(NodeID.TYPE.decode(XMLUtil.getString(nodeTypeElement, "id")));
            } catch (InvalidDataException e) {
                throw new IllegalArgumentException(e);
            }
        }
        LNElement programTypesElement = element.getChild("ProgramTypes");
        // A missing ProgramTypes child leaves the config null, the same as a config built by of()
        // or empty().
        programTypesConfig = programTypesElement != null ? new ProgramTypesConfig(programTypesElement) : null;
    }

    public static AddableChildrenConfig of(NodeID... addableNodeIDs) {
        // The varargs array is wrapped as a list and handed to the main constructor, with no
        // program types config.
        return new AddableChildrenConfig(Arrays.asList(addableNodeIDs), null);
    }

    public static AddableChildrenConfig empty() {
        return new AddableChildrenConfig(Collections.emptyList(), null);
    }

    /**
     * Whether the node is one of the given types; false for no node.
     */
    public static boolean isAddable(@Nullable Node node, @NotNull List<NodeID> nodeIDs) {
        // Compares only the node's type ID with the list by equals; the null check comes first, so
        // a null node never reaches getNodeID.
        return node != null && nodeIDs.contains(node.getNodeID());
    }

    @NotNull
    public List<NodeID> getAddableNodeIDs() {
        // A read-only view over the persistent list: callers cannot change it, but later changes
        // to the list show through.
        return Collections.unmodifiableList(addableNodeIDs);
    }

    /**
     * One creation config per addable node type, for children of the given parent.
     */
    @NotNull
    public List<NodeCreationConfig> getNodeCreationConfigs(@NotNull IdentifiableView parent) {
        List<NodeCreationConfig> result = new ArrayList<>();
        for (NodeID nodeID : addableNodeIDs) {
            // One config per entry, in list order, with the given parent and null for the third
            // argument.
            result.add(new NodeCreationConfig(nodeID, parent, null));
        }
        return result;
    }

    @Nullable
    public ProgramTypesConfig getProgramTypesConfig() {
        return programTypesConfig;
    }

    public LNElement getLNElement(String name) {
        LNElement result = new LNElement(name);
        for (NodeID nodeID : addableNodeIDs) {
            LNElement nodeTypeElement = new LNElement("NodeType");
            // The ID is encoded and written as the id attribute that the element constructor
            // decodes.
            nodeTypeElement.setAttribute("id", XMLUtil.toString(nodeID.encode()));
            result.addChild(nodeTypeElement);
        }
        if (programTypesConfig != null) {
            result.addChild(programTypesConfig.getXMLElement("ProgramTypes"));
        }
        return result;
    }

    public void register(ListenerRegistrationHelper helper) {
        if (programTypesConfig != null) {
            programTypesConfig.registerListeners(helper);
        }
    }

    /**
     * Drops a killed blueprint from the accepted ones.
     */
    public void subjectKilled(PersistentListenerSubject subject) {
        if (programTypesConfig != null) {
            programTypesConfig.removeBlueprint(subject);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AddableChildrenConfig)) {
            return false;
        }
        AddableChildrenConfig that = (AddableChildrenConfig) o;
        // The program configs are compared null-safe: two nulls are equal, and a null and a
        // non-null are not.
        return addableNodeIDs.equals(that.addableNodeIDs)
                && (programTypesConfig == null ? that.programTypesConfig == null : programTypesConfig.equals(that.programTypesConfig));
    }

    @Override
    public int hashCode() {
        // Hashes only the node list; objects that are equal by equals have equal lists, so they
        // still get equal hashes.
        return addableNodeIDs.hashCode();
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return addableNodeIDs;
            case 1:
                return programTypesConfig;
            default:
                // Only indexes 0 and 1 exist, matching _ln_getFieldCount.
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                // Unchecked cast: the value must be the persistent list stored at index 0.
                addableNodeIDs = (PersistentList<NodeID>) value;
                return;
            case 1:
                programTypesConfig = (ProgramTypesConfig) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 2;
    }

    @Override
    public String _ln_getFieldName(int index) {
        // With offset 0, index 0 names addableNodeIDs and 1 names programTypesConfig; a negative
        // index or one of 2 and above throws IllegalStateException.
        return PersistentFields.name(index, 0, "addableNodeIDs", "programTypesConfig");
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index == 0 || index == 1) {
            return false;
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * Assigns neither field here; both stay null until set through _ln_setFieldValue.
     */
    public AddableChildrenConfig(LogConstructorElement element) {
        super(element);
    }

    public AddableChildrenConfig(InstanceConstructorElement element) {
        super(element);
    }
}
