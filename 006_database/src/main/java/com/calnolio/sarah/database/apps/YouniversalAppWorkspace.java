/*
 * Represents an installed app as a workspace in the folder tree, keeping its parent folder, app id
 * and description as three persistent fields after three superclass fields. Both content
 * constructors refuse to build the object unless a license is available and covers the app's
 * descriptor. The symbol, section class and tree view are rebuilt on each call from the installed
 * app, which is fetched from the apps actor of the current model. A failed lookup or a broken app
 * shows an error symbol, and an available major upgrade shows a disabled one. Copying is rejected,
 * and killing the workspace queues an uninstall of the app.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.async.Result;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.license.LicenseTools;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributableUtil;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.SymbolEditable;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.server.actor.ServerStageApplicationComponent;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.youniversal_apps.OneTimeTransactionListener;
import com.calnolio.sarah.server.youniversal_apps.YouniversalAppsComponent;
import com.calnolio.sarah.shared.app.YouniversalAppSectionClass;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public final class YouniversalAppWorkspace extends DefaultIdentifiable implements Workspace, Attributable, PanelDataProvider, SymbolEditable, PlatformBasedAppIdentifiable, DefaultObjectGraphMember {

    /**
     * Holds the parent folder; getParent and setParent delegate to it.
     */
    private FolderElementParentSupport<AbstractWorkspaceFolder, YouniversalAppWorkspace> parentSupport;

    private String appId;

    private String appDescription;

    // indexes of the own persistent fields, relative to the fields of the super class
    private static int parentSupportIndex = 0;
    /**
     * After the offset of three, local indexes 0, 1 and 2 map to absolute field indexes 3, 4 and
     * 5.
     */
    private static int appIdIndex = 1;
    private static int appDescriptionIndex = 2;
    private static int ownFieldCount = 3;

    /**
     * appId must be assigned before checkLicense, because checkLicense looks up the descriptor by
     * it. An unlicensed app makes the constructor throw IllegalUserActionException. The name comes
     * from the descriptor's display name and is set without firing a change event.
     */
    public YouniversalAppWorkspace(@NotNull AppDescriptor appDescriptor) {
        parentSupport = new FolderElementParentSupport<>();
        appId = appDescriptor.getAppId().value;
        appDescription = appDescriptor.getDescription();
        setNameWithoutFiring((NameData) Name.safeValueOf(appDescriptor.getDisplayName()));
        checkLicense();
    }

    /**
     * Reads the attributes that getLNXMLElement writes and then runs the same license check, so
     * loading an element for an unlicensed app also throws.
     */
    public YouniversalAppWorkspace(LNElement e) {
        super(e);
        parentSupport = new FolderElementParentSupport<>();
        appId = XMLUtil.getString(e, "appId");
        appDescription = XMLUtil.getString(e, "appDescription");
        checkLicense();
    }

    public short getChangeEventCategoryID() {
        return 13;
    }

    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> killRejectingReasons) {

    }

    @Override
    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        // The point id joins a fixed prefix with the object id; for example, object 42 gives
        // "YouniversalAppSection_42".
        return new ObjectIDNavigationPoint("YouniversalAppSection_" + getObjectID(),
                getNameData(), getObjectID());
    }

    @Override
    public Folder getParent() {
        return parentSupport.getParent();
    }

    @Override
    public void setParent(Folder newParent) {
        // The new parent is checked for presence, with this workspace's name for the message,
        // before the parent support records it.
        IdentifiableUtil.validateParentPresence(newParent, getNameData());
        parentSupport.setParent(newParent, this);
    }

    public LNElement getLNXMLElement(String elementName) {
        // Adds appId and appDescription to the element built by the superclass, and the XML
        // constructor reads them back.
        LNElement element = super.getLNXMLElement(elementName, false);
        element.setAttribute("appId", XMLUtil.toString(appId));
        element.setAttribute("appDescription", XMLUtil.toString(appDescription));
        return element;
    }

    @Override
    public FolderElement createCopy() {
        // Every copy attempt is refused with a user-facing error.
        throw new IllegalUserActionException(UIText.DE("Ein Programmarbeitsbereich kann nicht kopiert werden!"));
    }

    @Override
    public boolean match(@NotNull SearchContext searchContext) {
        // Matching looks only at this workspace's attributes, with null passed as the third
        // argument.
        return AttributableUtil.contextMatchesAttributable(searchContext, this, null);
    }

    @Override
    @NotNull
    public List<? extends SearchElement> getChildren() {
        return List.of();
    }

    @Override
    @NotNull
    public Map<String, Object> getPanelData() {
        // Map.of() returns an immutable map, so callers cannot add entries to this panel data.
        return Map.of();
    }

    @Override
    public long getWorkspaceOID() {
        // The workspace is its own workspace, so its object id serves as the workspace OID.
        return getObjectID();
    }

    @Override
    public AttributableDimensionType getAttributableDimensionType() {
        return AttributableDimensionType.UITYPE_INTERN;
    }

    @Override
    @NotNull
    public Permission getPermission(boolean writable) {
        // The tree permission is scoped to this object's id, either read-only or writable.
        return SarahPermissions.TreePermissions.create(getObjectID(), writable);
    }

    @Override
    public SectionClass getSectionClass() {
        // A null or broken installed app gives the broken symbol, the broken flag true and no
        // version. Otherwise the symbol comes from getSymbol, which fetches the installed app a
        // second time.
        final var installedApp = fetchInstalledApp();
        if (installedApp == null || installedApp.isBroken()) {
            return new YouniversalAppSectionClass(getObjectID(), getNameData(),
                    createBrokenSymbol(),
                    appId,
                    true, appDescription, null);
        }

        return new YouniversalAppSectionClass(getObjectID(), getNameData(),
                getSymbol(),
                appId,
                false, appDescription, installedApp.appVersion());
    }

    @Override
    public byte getWorkspaceType() {
        return 58;
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        final InstalledYouniversalApp installedApp = fetchInstalledApp();

        if (installedApp == null || installedApp.isBroken()) {
            // The broken check comes first, so a broken app never reaches the upgrade check.
            return createBrokenSymbol();
        }

        // For example, an available descriptor at major 3 against an installed app at major 2
        // gives the disabled symbol, while 2 against 2 keeps Symbol.APPS whatever the minor parts
        // are.
        if (isUpgradeAvailable(installedApp)) {
            return Symbol.createDisabledSymbol(Symbol.APPS);
        }

        return Symbol.APPS;
    }

    @Override
    public void setSymbol(Symbol symbol) {
        // fixed, ignored.
    }

    @Override
    public final TreeDataNode createIdentifiableView() {
        // getSymbol and getSectionClass each query the apps actor, so building this view fetches
        // the installed app more than once.
        WorkspaceElementTreeDataNode result = new WorkspaceElementTreeDataNode(getObjectID(), getNameData(), false, getClass().getName(), IdentifiableUtil.getURIPath(this));
        result.setSymbol(getSymbol());
        result.setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
        result.setSectionClass(getSectionClass());

        return result;
    }

    @Override
    public NotificationKey getNotificationKey() {
        // Notifications are keyed by the name of the Workspace interface, not by this class's
        // name.
        return new ClassNotificationKey(Workspace.class.getName());
    }

    @Override
    protected void doKill(Set<OptionalStructureChangeHint> hints) {
        super.doKill(hints);

        // uninstall the app
        long appObjectId = getObjectID();

        // The object id is captured as a plain long before registering. The uninstallApp call is
        // attached to the success hook of a OneTimeTransactionListener rather than run during
        // doKill.
        new OneTimeTransactionListener()
                .actionOnSuccess(actor -> actor.uninstallApp(appObjectId));
    }

    private boolean isUpgradeAvailable(InstalledYouniversalApp installedApp) {
        // A null app returns false before any descriptor lookup happens.
        if (installedApp == null) {
            return false;
        }

        final var availableVersion = YouniversalAppsComponent.getInstance().getAppDescriptor(appId).getVersion();
        // Only the major parts are compared, so a newer minor version never counts as an upgrade.
        return availableVersion.major() > installedApp.appVersion().major();
    }

    private InstalledYouniversalApp fetchInstalledApp() {
        ModelKey modelKey = DatabaseAccess.current().getModelKey();
        // Runs the lookup as an actor for this model, addresses the apps actor by the string form
        // of the model key, and waits for its Result with the limit 30000L.
        Result<InstalledYouniversalApp> result = ServerStageApplicationComponent.getInstance()
                .executeAsActorAndWait(modelKey, () ->
                        YouniversalAppsActorApi.of(YouniversalAppsActorApi.createActorAddress(modelKey.toString()))
                                .appDetails().getInstalledApp(getObjectID()), 30000L);
        // A failure is logged as fatal and becomes null, which getSymbol and getSectionClass show
        // as a broken app.
        if (result.isFailed()) {
            Logger.fatal(new ActorRuntimeException(result.failure()));
            return null;
        }
        return result.value();
    }

    private void checkLicense() {
        final var appDescriptor = YouniversalAppsComponent.getInstance().getAppDescriptor(appId);
        // Throws both when no license is available at all and when the license does not cover this
        // app's descriptor; the message names the app id.
        if (!LicenseController.isLicenseAvailable()
                || !LicenseTools.isLicensed(LicenseController.getInstance().getLicense(), appDescriptor)) {
            throw new IllegalUserActionException(
                    UIText.textDE("Die App mit der ID '%1' ist nicht lizenziert!")
                            .param("%1", Text.safeValueOf(appId))
                            .build());
        }
    }

    @NotNull
    private Symbol createBrokenSymbol() {
        // Layers the small error symbol over the apps symbol to mark the app as broken.
        return Symbol.createCascadingSymbol(new Symbol[]{Symbol.APPS, Symbol.SMALL_ERROR_16});
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Absolute indexes 0 to 2 belong to the superclass, 3 to 5 map to parentSupport, appId and
        // appDescription, and any higher index throws.
        if (index < 3) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 3) {
            case 0:
                return parentSupport;
            case 1:
                return appId;
            case 2:
                return appDescription;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 3) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 3) {
            case 0:
                parentSupport = (FolderElementParentSupport) value;
                return;
            case 1:
                appId = (String) value;
                return;
            case 2:
                appDescription = (String) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Three superclass fields plus the three own fields.
        return 6;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 3) {
            return super._ln_getFieldName(index);
        }
        switch (index - 3) {
            case 0:
                return "parentSupport";
            case 1:
                return "appId";
            case 2:
                return "appDescription";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 3) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 3) {
            // None of the three own fields is stored as swapped data.
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    private Object readField(int index, Transaction transaction) {
        // For example, appIdIndex 1 becomes absolute index 4, which _ln_getFieldName maps to
        // "appId".
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 3, transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 3, value, transaction);
    }

    private Object readSwappedField(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * These persistence constructors only delegate to the superclass and set no own field here.
     */
    public YouniversalAppWorkspace(LogConstructorElement element) {
        super(element);
    }

    public YouniversalAppWorkspace(InstanceConstructorElement element) {
        super(element);
    }
}
