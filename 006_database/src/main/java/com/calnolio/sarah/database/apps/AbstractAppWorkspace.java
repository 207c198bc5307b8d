/*
 * Wraps a program instance of type T as a workspace element in the folder tree, so it can be
 * named, searched, serialized and shown in panels. Each constructor that takes a name or an
 * element binds the instance and makes this workspace its app's owner. Row format, description,
 * search matching and panel data are then passed through to that instance. XML output adds the
 * icon id and leaves the program-specific part to subclasses. Creation, renaming and removal each
 * emit a change event, and the _ln_ methods expose the three persistent fields by index, numbered
 * after the superclass fields.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.database.model.parameter.NameParameter;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.xml.LisaXMLUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributableType;
import com.calnolio.sarah.database.model.attribute.AttributableUtil;
import com.calnolio.sarah.database.model.tree.NodeInfoProvider;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.DescriptionEditable;
import com.calnolio.sarah.database.model.workspace.SymbolEditable;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.AppSectionClass;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAppWorkspace<T extends SearchElement & Identifiable & AppProvider & NodeInfoProvider>
        extends DefaultIdentifiable
        implements Workspace, Attributable, ModuleOwner, MediaDocumentProvider, NodeInfoProvider, PanelDataCapable,
            PanelDataProvider, WorkspaceRQLCapable, DescriptionEditable, SymbolEditable, DefaultObjectGraphMember {

    /**
     * Holds the link to the enclosing workspace folder; setParent checks the folder first and then
     * stores it here.
     */
    private FolderElementParentSupport<AbstractWorkspaceFolder, AbstractAppWorkspace> parentSupport;

    /**
     * Icon id of the workspace symbol; it starts at the database icon and is replaced by the
     * stored value when loaded from XML.
     */
    private int iconID;

    /**
     * The bound program instance that most of the display and search methods delegate to.
     */
    private T appInstance;

    /**
     * The app is bound before the name is set and attributes are updated, so the instance and its
     * owner link exist first; the creation event with code 1005 is raised last, once the state is
     * complete.
     */
    public AbstractAppWorkspace(String name, Map<String, Object> attributeValues, T appInstance){
        super(NameAndAttributes.valueOf(Name.valueOf(name)).getDataType());
        this.parentSupport = new FolderElementParentSupport<>();
        this.iconID = Symbol.DATABASE_16.getIconID();
        bindApp(appInstance);
        setName(NameAndAttributes.valueOf(Name.valueOf(name)), true);
        ModelRoot.current().getAttributeValueModel().updateAttributeValues(this, attributeValues);

        ChangeEventService.get().create(this, 1005);
    }

    /**
     * Loading path: the subclass rebuilds the program instance from the element, then the stored
     * icon id replaces the default one.
     */
    public AbstractAppWorkspace(LNElement element){
        super(element);
        this.parentSupport = new FolderElementParentSupport<>();
        this.iconID = Symbol.DATABASE_16.getIconID();
        bindApp(loadProgramInstance(element));
        loadIconID(element);
    }

    @Override
    public NodeInfoContainer getNodeInfoContainer() {
        return new NodeInfoContainer(new ArrayList<>(), "com.calnolio.sarah.client.tree.DefaultNodePropertiesDialogGenerator",
                false, false, false, false, false, null, Collections.emptySet(), null);
    }

    @Override
    public DPSectionJavaClassNameInfo getDpSectionJavaClassNameInfo() {
        return DPSectionJavaClassNameInfo.create(getDPSectionClasses());
    }

    @Override
    public int getRowFormatID() {
        return appInstance.getRowFormatID();
    }

    @Override
    public AttributableType getAttributableType() {
        return AttributableType.LOCALE_BASED_ATTRIBUTABLE;
    }

    @Override
    public MediaDocument getMediaDocument() {
        return appInstance.getMediaDocument();
    }

    @Override
    public void setDescription(MediaDocument description) {
        appInstance.getDescriptionSupport().setMediaDocument(description);
    }

    public LNElement getLNXMLElement(String elementName) {
        return getLNXMLElement(elementName, false);
    }

    @Override
    protected LNElement getLNXMLElement(String elementName, boolean persistTxnPart) {
        LNElement el = super.getLNXMLElement(elementName, persistTxnPart);
        el.setAttribute("iconID", XMLUtil.toString(iconID));
        fillXMLElement(el, appInstance);
        return el;
    }

    @Override
    public FolderElement createCopy() {
        // Copying is refused outright by throwing an IllegalUserActionException with a user-facing
        // message.
        throw new IllegalUserActionException(UIText.DE("Ein Programmarbeitsbereich kann nicht kopiert werden!"));
    }

    @Override
    public boolean match(@NotNull SearchContext searchContext) {
        // The program instance is checked first; the attribute match runs only if that one fails.
        return appInstance.match(searchContext) || AttributableUtil.contextMatchesAttributable(searchContext, this, null);
    }

    @NotNull
    @Override
    public List<? extends SearchElement> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public AbstractWorkspaceFolder getParent() {
        return parentSupport.getParent();
    }

    @Override
    public void setParent(Folder parent) {
        IdentifiableUtil.validateParentPresence(parent, getNameData());
        parentSupport.setParent(parent, this);
    }

    @Override
    public SectionClass getSectionClass() {
        // Builds a fresh tree node on every call, so the returned section class is not shared with
        // nodes from createTreeDataNode.
        return createSectionClass(newTreeDataNode());
    }

    @Override
    public NotificationKey getNotificationKey() {
        return new ClassNotificationKey(Workspace.class.getName());
    }

    @Override
    @NotNull
    public Permission getPermission(boolean b) {
        // The boolean argument is ignored; the permission depends only on this object's id.
        return SarahPermissions.TreePermissions.create(this.getObjectID(), false);
    }

    @Override
    @NotNull
    public Map<String, Object> getPanelData() {
        // Blueprint data comes first, then the instance's own entries, which overwrite keys that
        // are in both; the description is added last under "descriptionMediaDocument", so it wins
        // over any entry of that name.
        Map<String, Object> result = appInstance.getBlueprint().getPanelData();
        result.putAll(appInstance.getPanelData());
        result.put("descriptionMediaDocument", getMediaDocument());
        return result;
    }

    public void setPanelData(Map<String, Object> values){
        appInstance.setPanelData(values);
    }

    @Override
    public WorkspaceElementTreeDataNode createTreeDataNode(@NotNull Symbol symbol, int i) {
        // The section class is built from the same node it is then attached to, and the
        // blueprint's simple view travels with the node as the "blueprintView" user object.
        WorkspaceElementTreeDataNode workspaceElementTreeDataNode = newTreeDataNode();
        workspaceElementTreeDataNode.setSymbol(symbol);
        workspaceElementTreeDataNode.setRowFormatID(i);
        workspaceElementTreeDataNode.setSectionClass(createSectionClass(workspaceElementTreeDataNode));
        workspaceElementTreeDataNode.setShowChangeEventProtocolEnabled();
        workspaceElementTreeDataNode.setUserObject("blueprintView", appInstance.getApp().getBlueprint().createSimpleView());
        return workspaceElementTreeDataNode;
    }

    @Override
    public byte getWorkspaceType() {
        ProgramType type = getProgramType();
        // Maps the subclass's program type to a workspace type code: APP gives 51 and SCRIPT gives
        // 56; any other value throws IllegalArgumentException.
        switch (type){
            case APP:
                return 51;
            case SCRIPT:
                return 56;
            default:
                throw new IllegalArgumentException("Unhandled ProgramType: " + type);
        }
    }

    public short getChangeEventCategoryID() {
        return 13;
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.valueOf(iconID);
    }

    @Override
    public void setSymbol(@NotNull Symbol symbol) {
        // A missing symbol is rejected; if the icon id is unchanged the method returns early, so
        // no edit event is scheduled for a no-op.
        IdentifiableUtil.validateSymbolPresence(symbol, getNameData());
        int newID = symbol.getIconID();
        if (iconID == newID) {
            return;
        }

        iconID = newID;

        scheduleModelEditEvent();
    }

    @Override
    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        return new ObjectIDNavigationPoint("AppSection_" + getObjectID(), getNameData(), getObjectID());
    }

    @Override
    public long getWorkspaceOID() {
        return getObjectID();
    }

    @Override
    public AttributableDimensionType getAttributableDimensionType() {
        return AttributableDimensionType.UITYPE_INTERN;
    }

    @Override
    public final TreeDataNode createIdentifiableView() {
        // Final, so every identifiable view uses the current symbol with the blue content row
        // format.
        return createTreeDataNode(getSymbol(), Resources.FORMAT_CONTENT_BLUE);
    }

    public T getAppInstance(){
        return appInstance;
    }

    @Override
    protected void validateName(NameData name) {
        IdentifiableUtil.validateNamePresence(name);
    }

    @Override
    protected boolean setName(NameData name, boolean forceSettingEvenIfAnalog) {
        NameData oldName = getNameData();
        if(!super.setName(name, forceSettingEvenIfAnalog))
            return false;

        if(oldName.isNIL())
            return true;

        ChangeEventService.get().create(this, 1007, new NameParameter(name));
        IMDBManager.instance().fireDatabaseChanged(Transaction.current().getIMDB().getDatabase());

        return true;
    }

    @Override
    protected void doKill(Set<OptionalStructureChangeHint> optionalStructureChangeHints) {
        super.doKill(optionalStructureChangeHints);
        appInstance.kill();
        ChangeEventService.get().create(this, 1008);
    }

    /**
     * Subclasses rebuild their program instance from the element written by fillXMLElement.
     */
    protected abstract T loadProgramInstance(LNElement el);

    protected abstract void fillXMLElement(LNElement el, T appInstance);

    protected abstract ProgramType getProgramType();

    protected abstract String[] getDPSectionClasses();

    /**
     * Sets the field before calling getApp on it, so the owner link always points at this
     * workspace.
     */
    private void bindApp(T appInstance){
        this.appInstance = appInstance;
        this.appInstance.getApp().setOwner(this);
    }

    private AppSectionClass createSectionClass(WorkspaceElementTreeDataNode node){
        // The section class carries the program instance's object id rather than the workspace's
        // id.
        return new AppSectionClass(node, appInstance.getObjectID(), getNameData(), appInstance.getMediaDocument(), getSymbol(), true);
    }

    private WorkspaceElementTreeDataNode newTreeDataNode() {
        return new WorkspaceElementTreeDataNode(this.getObjectID(), getNameData(), true, getClass().getName(), IdentifiableUtil.getURIPath(this));
    }

    private void loadIconID(LNElement el){
        iconID = LisaXMLUtil.getIconID(el, "iconID");
    }

    /**
     * These constructors leave parentSupport, iconID and appInstance unset; they only get values
     * once assigned, for example through _ln_setFieldValue.
     */
    public AbstractAppWorkspace(InstanceConstructorElement constructorElement) {
        super(constructorElement);
    }

    public AbstractAppWorkspace(LogConstructorElement constructorElement) {
        super(constructorElement);
    }

    /** Indexed access to the persistent fields; indices continue after the superclass fields. **/
    private static final int f_this=3;
    /**
     * Positions relative to f_this, matching the case labels in the accessors below.
     */
    private static final int f_parentSupport= 0;
    private static final int f_iconID= 1;
    private static final int f_appInstance= 2;

    @Override
    public Object _ln_getFieldValue(int fieldNum){
      if(fieldNum < f_this)
        return super._ln_getFieldValue(fieldNum);

      switch(fieldNum - f_this)
      {
      case 0:
        return parentSupport; 
      case 1:
        return iconID; 
      case 2:
        return appInstance; 
      default:
        throw new IllegalStateException("wrong index: "+fieldNum);
      }
    }

    @Override
    public void _ln_setFieldValue(int fieldNum, Object value){
      if(fieldNum < f_this)
        {
          super._ln_setFieldValue(fieldNum, value);
          return;
        }

      switch(fieldNum - f_this)
      {
      case 0:
        parentSupport = (FolderElementParentSupport) value; 
        return;
      case 1:
        iconID = ((Integer) value); 
        return;
      case 2:
        appInstance = ((T) value); 
        return;
      default:
        throw new IllegalStateException("wrong index: "+fieldNum);
      }
    }

    @Override
    public int _ln_getFieldCount(){
      // Three superclass fields plus three own fields give 6.
      return f_this+3;
    }

    @Override
    public String _ln_getFieldName(int index){
      if(index < f_this)
        return super._ln_getFieldName(index);

      switch(index - f_this)
      {
      case 0:
        return "parentSupport"; 
      case 1:
        return "iconID"; 
      case 2:
        return "appInstance"; 
      default:
        throw new IllegalStateException("wrong index: "+index);
      }
    }

    @Override
    public boolean _ln_isSwappedField(int index){
      if(index < f_this)
        return super._ln_isSwappedField(index);

      switch(index - f_this)
      {
      case 0:
        return false; 
      case 1:
        return false; 
      case 2:
        return false; 
      default:
        throw new IllegalStateException("wrong index: "+index);
      }
    }

    private Object readField(int index, Transaction txn){
      // Takes an index relative to this class's fields and adds f_this before asking the change
      // manager of the transaction.
      return _ln_getChangeManager(txn).getFieldValue(this, index + f_this, txn);
    }

    private void writeField(Object value, int index, Transaction txn){
      _ln_getChangeManager(txn).setFieldValue(this, index + f_this, value, txn);
    }

    private Object readSwapField(int index, Transaction txn){
      // Offsets by the superclass field count taken at runtime, not by the constant f_this as
      // readField does.
      return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction txn){
      txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

}
