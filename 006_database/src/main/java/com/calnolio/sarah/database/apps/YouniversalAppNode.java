/*
 * Stores a tree node that stands for an installed app, keeping its app id and description as two
 * persistent fields placed after the ten fields handled by the superclass. The private read and
 * write helpers shift a local index by ten and pass it to the change manager of the current
 * transaction. The _ln_ methods expose the same absolute indexes to the persistence layer.
 * getPanelData asks the apps actor for the installed app to report either its version or a broken
 * state, and killing the node queues an uninstall of the app by its object id.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Result;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.server.actor.ServerStageApplicationComponent;
import com.calnolio.sarah.server.youniversal_apps.OneTimeTransactionListener;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class YouniversalAppNode extends Node implements PlatformBasedAppIdentifiable, DefaultObjectGraphMember {

    /**
     * The one client section class name passed to DPSectionJavaClassNameInfo.create.
     */
    private static String[] dpSectionClassNames = {
            "com.calnolio.sarah.client.apps.dpsection.YouniversalAppNodeDPSection"
    };

    private String appId;

    private String appDescription;

    // indexes of the own persistent fields, relative to the fields of the super class
    private static int appIdIndex = 0;
    /**
     * After the offset of ten, local indexes 0 and 1 become absolute field indexes 10 and 11,
     * matching the cases in the _ln_ switch statements.
     */
    private static int appDescriptionIndex = 1;
    private static int ownFieldCount = 2;

    /**
     * Both values are written through the change manager of Transaction.current(), so construction
     * records them in the current transaction.
     */
    public YouniversalAppNode(@NotNull AppDescriptor appDescriptor) {
        super();
        writeAppId(appDescriptor.getAppId().value);
        writeAppDescription(appDescriptor.getDescription());
    }

    /**
     * readFromXML restores what fillXMLElement2 writes, after the superclass has read its own part
     * of the element.
     */
    public YouniversalAppNode(LNElement lnElement) {
        super(lnElement);
        readFromXML(lnElement);
    }

    @Override
    public NodeID getNodeID() {
        return NodeIDs.YOUNIVERSAL_APP_NODE;
    }

    /**
     * Copying is refused here, and newInstance and configureNode have nothing to create or adjust.
     */
    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    @NotNull
    public Map<String, Object> getPanelData() {
        Map<String, Object> result = super.getPanelData();
        result.put("appId", readAppId());
        // appObjectId is this node's database object id, which is also the id used to look up and
        // uninstall the app.
        result.put("appObjectId", getObjectID());

        var installedApp = fetchInstalledApp();

        // A failed lookup also returns null, so an unreachable actor and an app reported as broken
        // both give broken=true with no appVersion entry.
        if (installedApp == null || installedApp.isBroken()) {
            result.put("broken", true);
        } else {
            result.put("appVersion", installedApp.appVersion());
            result.put("broken", false);
        }

        return result;
    }

    @Override
    protected AddableChildrenConfig getAddableChildrenConfig() {
        // No child types can be added below this node.
        return AddableChildrenConfig.empty();
    }

    @Override
    protected void configureNode(@NotNull CopyContext copyContext, @NotNull Node newCopy) {
        // nothing to do
    }

    @Override
    protected void fillXMLElement2(LNElement element) {
        element.setAttribute("appId", XMLUtil.toString(readAppId()));
        element.setAttribute("appDescription", XMLUtil.toString(readAppDescription()));
    }

    @Override
    protected HierarchyElement newInstance(CopyContext ctx) {
        return null;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(dpSectionClassNames);
    }

    @Override
    protected void doKill(Set<OptionalStructureChangeHint> hints) {
        super.doKill(hints);

        // uninstall the app
        long appObjectId = getObjectID();

        // The object id is read into a local before registering, so the deferred action carries a
        // plain long. The uninstallApp call is attached to the success hook of a
        // OneTimeTransactionListener, so it does not run during doKill itself.
        new OneTimeTransactionListener()
                .actionOnSuccess(actor -> actor.uninstallApp(appObjectId));
    }

    private void readFromXML(LNElement lnElement) {
        writeAppId(lnElement.getAttribute("appId"));
        // a version attribute, if present, must consist of numeric parts
        String appVersion = lnElement.getAttribute("appVersion");
        if (appVersion != null) {
            // Integer.parseInt throws NumberFormatException for any empty or non-numeric part, and
            // that aborts reading the element. For example, "2.x" fails on "x" and "2..1" fails on
            // the empty part. The parsed numbers are not stored.
            Arrays.stream(appVersion.split("\\.")).mapToInt(Integer::parseInt).toArray();
        }
        writeAppDescription(lnElement.getAttribute("appDescription"));
    }

    private String readAppId() {
        // readField adds the offset of ten, so appIdIndex 0 reads absolute field 10 through the
        // change manager of the current transaction.
        return (String) readField(appIdIndex, Transaction.current());
    }

    private void writeAppId(String val) {
        writeField(val, appIdIndex, Transaction.current());
    }

    private String readAppDescription() {
        return (String) readField(appDescriptionIndex, Transaction.current());
    }

    private void writeAppDescription(String val) {
        writeField(val, appDescriptionIndex, Transaction.current());
    }

    @Nullable
    private InstalledYouniversalApp fetchInstalledApp() {
        ModelKey modelKey = DatabaseAccess.current().getModelKey();
        // Runs the lookup as an actor for this model, addresses the apps actor by the string form
        // of the model key, and waits for its Result with the limit 30000L.
        Result<InstalledYouniversalApp> result = ServerStageApplicationComponent.getInstance()
                .executeAsActorAndWait(modelKey, () ->
                        YouniversalAppsActorApi.of(YouniversalAppsActorApi.createActorAddress(modelKey.toString()))
                                .appDetails().getInstalledApp(getObjectID()), 30000L);
        // A failure is logged as fatal and becomes null, so callers treat it the same as a missing
        // app.
        if (result.isFailed()) {
            Logger.fatal(new ActorRuntimeException(result.failure()));
            return null;
        }
        return result.value();
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Absolute indexes 0 to 9 belong to the superclass, 10 and 11 map to appId and
        // appDescription, and any higher index throws.
        if (index < 10) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 10) {
            case 0:
                return appId;
            case 1:
                return appDescription;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 10) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 10) {
            case 0:
                appId = (String) value;
                return;
            case 1:
                appDescription = (String) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Ten superclass fields plus the two own fields.
        return 12;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 10) {
            return super._ln_getFieldName(index);
        }
        switch (index - 10) {
            case 0:
                return "appId";
            case 1:
                return "appDescription";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 10) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 10) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    private Object readField(int index, Transaction transaction) {
        // For example, appDescriptionIndex 1 becomes absolute index 11, which _ln_getFieldName
        // maps to "appDescription".
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 10, transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 10, value, transaction);
    }

    private Object readSwappedField(int index, Transaction transaction) {
        // The swapped-data helpers take their offset from super._ln_getFieldCount().
        // _ln_isSwappedField marks neither own field as swapped.
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * These persistence constructors only delegate to the superclass and set no own field here.
     */
    public YouniversalAppNode(LogConstructorElement element) {
        super(element);
    }

    public YouniversalAppNode(InstanceConstructorElement element) {
        super(element);
    }
}
