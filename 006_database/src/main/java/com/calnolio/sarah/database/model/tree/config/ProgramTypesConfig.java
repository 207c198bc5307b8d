/*
 * Stores two persistent lists: the program types and the Blueprint objects that this config
 * accepts. They can be built from a details container, from XML, or by the persistence layer's log
 * and snapshot constructors. createContainer turns the lists back into a container, and
 * getXMLElement writes the Enum and Blueprint elements that readFromXML parses, so these two XML
 * methods must stay in step. Blueprints are resolved to live objects by object ID through the
 * current IdentifiableManager, and removeBlueprint drops one when it is passed as a listener
 * subject. The _ln_ methods give the change manager both lists at field indexes 0 and 1.
 */
package com.calnolio.sarah.database.model.tree.config;

import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.apps.Blueprint;
import com.calnolio.sarah.shared.misc.ProgramTypeAddableChildDetailsContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

@Persistent
public final class ProgramTypesConfig extends DefaultPersistentObject implements DefaultObjectGraphMember {
    /**
     * Field index 0. Together with acceptedBlueprints, it is what equals compares.
     */
    private PersistentList<ProgramType> programTypes;
    /**
     * Field index 1. It holds live Blueprint references rather than views, while the XML form
     * keeps only their object IDs.
     */
    private PersistentList<Blueprint> acceptedBlueprints;

    /**
     * Index of programTypes, matching case 0 in the _ln_ switches.
     */
    private static int PROGRAM_TYPES_INDEX = 0;

    /**
     * Index of acceptedBlueprints, matching case 1 in the _ln_ switches.
     */
    private static int ACCEPTED_BLUEPRINTS_INDEX = 1;

    /**
     * Count of this class's own fields, equal to the 2 returned by _ln_getFieldCount.
     */
    private static int NEXT_FREE_INDEX = 2;

    /**
     * Copies the types from the container and resolves each blueprint view by its object ID, so
     * every view must point to an object the current IdentifiableManager knows when this runs.
     */
    public ProgramTypesConfig(@NotNull ProgramTypeAddableChildDetailsContainer details) {
        programTypes = new PersistentArrayList<>();
        acceptedBlueprints = new PersistentArrayList<>();

        this.programTypes.addAll(details.getProgramTypes());
        loadAcceptedBlueprints(details);
    }

    /**
     * The lists are created empty first because readFromXML only appends to them.
     */
    public ProgramTypesConfig(@NotNull LNElement element) {
        programTypes = new PersistentArrayList<>();
        acceptedBlueprints = new PersistentArrayList<>();

        readFromXML(element);
    }

        /**
         * The default accepts APP and SCRIPT, in that order, and no blueprints.
         */
        public static ProgramTypesConfig getDefaultProgramTypesConfig(){
            return new ProgramTypesConfig(
                    new ProgramTypeAddableChildDetailsContainer(Arrays.asList(ProgramType.APP, ProgramType.SCRIPT), Collections.emptyList()));
        }

    @NotNull
    public ProgramTypeAddableChildDetailsContainer createContainer() {
        // Blueprints leave as views, and the types are copied into a plain ArrayList, so changing
        // the returned container does not change the persistent list.
        List<IdentifiableView> acceptedBlueprints = this.acceptedBlueprints.stream().map(Identifiable::createIdentifiableView).collect(Collectors.toList());
        return new ProgramTypeAddableChildDetailsContainer(new ArrayList<>(programTypes), acceptedBlueprints);
    }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ProgramTypesConfig)) return false;
            ProgramTypesConfig that = (ProgramTypesConfig) o;
            // Both lists must be equal, compared in order.
            return programTypes.equals(that.programTypes) && acceptedBlueprints.equals(that.acceptedBlueprints);
        }

        @Override
        public int hashCode() {
            // Hashes only programTypes, which stays consistent with equals because equal configs
            // always have equal programTypes lists.
            return programTypes.hashCode();
        }

    /**
     * Writes one Enum child per type, with the type's name in the name attribute, then one
     * Blueprint child per blueprint, with its object ID in the oid attribute. For example, types
     * [APP] plus one blueprint give two children.
     */
    public LNElement getXMLElement(String name) {
        LNElement result = new LNElement(name);
        for (ProgramType programType : programTypes) {
            LNElement enumElement = new LNElement("Enum");
            enumElement.setAttribute("name", programType.name());
            result.addChild(enumElement);
        }
        for (Blueprint blueprint : acceptedBlueprints) {
            LNElement blueprintElement = new LNElement("Blueprint");
            blueprintElement.setAttribute("oid", XMLUtil.toString(blueprint.getObjectID()));
            result.addChild(blueprintElement);
        }
        return result;
    }

    /**
     * Registers each accepted blueprint with the helper; removeBlueprint receives such a subject
     * back.
     */
    void registerListeners(ListenerRegistrationHelper helper) {
        helper.registerAll(acceptedBlueprints);
    }

    /**
     * The subject must be a Blueprint, otherwise the cast throws ClassCastException.
     */
    void removeBlueprint(PersistentListenerSubject subject) {
        Blueprint blueprint = (Blueprint) subject;
        acceptedBlueprints.remove(blueprint);
    }

    private void loadAcceptedBlueprints(ProgramTypeAddableChildDetailsContainer details) {
        for (IdentifiableView blueprintView : details.getAcceptedBlueprints()) {
            Blueprint blueprint;
            blueprint = (Blueprint) IdentifiableManager.current().getIdentifiableThrowRuntimeException(blueprintView.getObjectID());
            acceptedBlueprints.add(blueprint);
        }
    }

    private void readFromXML(@NotNull LNElement element) {
        // Every attribute value of an Enum element is taken as a type name, not just the name
        // attribute. ProgramType.valueOf throws IllegalArgumentException for a value that is not a
        // constant; for example, name APP yields ProgramType.APP.
        for (LNElement enumElement : element.getChildren("Enum")) {
            for (Map.Entry<String, String> attributeEntry : enumElement.getAttributes()
                                                                       .entrySet()) {
                String programName = attributeEntry.getValue();
                programTypes.add(ProgramType.valueOf(programName));
            }
        }
        for (LNElement blueprintElement : element.getChildren("Blueprint")) {
            // Reads the oid attribute as a long and looks up the live object with the current
            // IdentifiableManager.
            long objectID = XMLUtil.getLong(blueprintElement, "oid");
            acceptedBlueprints.add((Blueprint) IdentifiableManager.current().getIdentifiableThrowRuntimeException(objectID));
        }
    }

    /**
     * Index 0 maps to programTypes and 1 to acceptedBlueprints; any other index throws
     * IllegalStateException. The setter, name and swap methods below use the same mapping.
     */
    public Object _ln_getFieldValue(int _ln_index) {
        switch (_ln_index) {
            case 0:
                return programTypes;
            case 1:
                return acceptedBlueprints;
            default:
                throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }

    /**
     * Assigns the raw field. The generic casts are unchecked, so a list of the wrong element type
     * only fails when its elements are used.
     */
    public void _ln_setFieldValue(int _ln_index, Object value) {
        switch (_ln_index) {
            case 0:
                programTypes = (PersistentList<ProgramType>) value;
                return;
            case 1:
                acceptedBlueprints = (PersistentList<Blueprint>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 2;
    }

    public String _ln_getFieldName(int _ln_index) {
        switch (_ln_index) {
            case 0:
                return "programTypes";
            case 1:
                return "acceptedBlueprints";
            default:
                throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }

    public boolean _ln_isSwappedField(int _ln_index) {
        switch (_ln_index) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + _ln_index);
        }
    }

    /**
     * Passes the index unchanged to the transaction's change manager, so index 0 is programTypes,
     * as in _ln_getFieldValue.
     */
    private Object readField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    private void writeField(Object newValue, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index, newValue, txn);
    }

    /**
     * Unlike readField, this offsets the index by the superclass field count before reading swap
     * data.
     */
    private Object readSwapField(int index, Transaction txn) {
        return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object newValue, int index, Transaction txn) {
        txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) newValue);
    }

    /**
     * Restore constructor for a log element. It only calls the superclass, so neither list is
     * created here.
     */
    public ProgramTypesConfig(LogConstructorElement element) {
        super(element);
    }

    /**
     * Restore constructor for a snapshot element. As with the log variant, the lists are not
     * created here.
     */
    public ProgramTypesConfig(InstanceConstructorElement element) {
        super(element);
    }
}
