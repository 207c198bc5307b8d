/*
 * Queues deferred fix-ups for legacy attribute data during an XML import and hooks them into the
 * global import finalization. Callers add finalizers, such as one setting a long name on an
 * attributable, to one finalizer group shared by name. createLongNameAttribute builds a long_name
 * attribute in a new folder under the attribute model root. It then registers the group's runner
 * and marks the value model as modified.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_locale.BaseLocaleManager;

public class LegacyAttributeModelInitializer {

    /**
     * Every legacy finalizer is added to the one XMLImportFinalizer group under this name, and the
     * runner looks the group up by the same name.
     */
    private static final String legacyFinalizerName = "legacyAttributableFinalizer";

    public static void addLegacyLongName(Attributable attribute, String longName) {
        LegacyAttributeModelInitializer.addLegacyXMLFinalizer(new XMLImportLongNameFinalizer(attribute, longName));
    }

    public static void addLegacyXMLFinalizer(XMLImportFinalizer.Finalizer xmlImportFinalizer) {
        XMLImportFinalizer xMLImportFinalizer;
        // An existing group with this name is reused; otherwise a new one is built with the name.
        if(XMLImportFinalizer.existsFinalizer(LegacyAttributeModelInitializer.legacyFinalizerName)) {
            xMLImportFinalizer = XMLImportFinalizer.current(LegacyAttributeModelInitializer.legacyFinalizerName);
        } else {
            xMLImportFinalizer = new XMLImportFinalizer(LegacyAttributeModelInitializer.legacyFinalizerName);
        }

        xMLImportFinalizer.addFinalizer(xmlImportFinalizer);
    }

    static void createLongNameAttribute() {
        PersistentAttributeFolder pAF = new PersistentAttributeFolder((NameData)UIName.DE("Attribute"));
        PersistentAttribute pA = new PersistentAttribute((byte)1, "long_name", UIName.DE("Ausführlicher Name").translate(BaseLocaleManager.getDataFormatContext()), Symbol.LABEL_16, false);
        pA.setParent(pAF);
        pAF.setRowFormatID(Resources.FORMAT_FOLDER_1_BLUE);
        pAF.setSymbol(Symbol.FOLDER_BLUE_16);
        List<AttributableDimensionType> attributableDimensionTypeList = new ArrayList<>();
        attributableDimensionTypeList.add(AttributableDimensionType.TIMELEVEL);
        attributableDimensionTypeList.add(AttributableDimensionType.CONSOLIDATIONUNITS);
        attributableDimensionTypeList.add(AttributableDimensionType.CURRENCY);
        attributableDimensionTypeList.add(AttributableDimensionType.VALUATIONLEVEL);
        attributableDimensionTypeList.add(AttributableDimensionType.TRANSACTIONTYPE);
        pA.setAssignedAttributableDimensionTypes(attributableDimensionTypeList);
        ModelRoot modelRoot = ModelRoot.current();
        modelRoot.getAttributeModel().getRootFolder().addChild(pAF);
        // If no legacy group exists yet, nothing is registered here. Finalizers queued later would
        // then not be run through this call.
        LegacyAttributeModelInitializer.registerLegacyFinalizerRunner();
        modelRoot.getAttributeValueModel().fireListenerModified();
    }

    // Runs the collected legacy finalizers as part of the global import finalization
    static void registerLegacyFinalizerRunner() {
        if(XMLImportFinalizer.existsFinalizer(LegacyAttributeModelInitializer.legacyFinalizerName)) {
            // The lambda fetches the group by name only when it runs. Finalizers added after this
            // registration therefore still execute.
            XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(() -> {
                XMLImportFinalizer.current(LegacyAttributeModelInitializer.legacyFinalizerName).executeAllFinalizer();
            });
        }
    }

}
