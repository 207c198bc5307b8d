/*
 * Models a folder in the apps tree that holds Blueprint elements and nested BlueprintFolder
 * elements. Three fixed object IDs (5101, 5102, 5103) mark predefined folders: they get hard-coded
 * German names and cannot have their general properties or attributes changed. Child lists pass
 * through two filters. getLicensedChildren empties folder 5101 when the license's
 * isFIConsolidation_2_Enabled check is false and drops blueprints whose header rejects the
 * external license. getVisibleChildren then hides folder 5103 when it is empty. The folder is also
 * its own search tree, so SearchUtil walks it through getRoot and getChildren.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.search.SearchElementStructureManager;
import com.calnolio.identifiable.database.model.search.Searchable;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchUtil;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.jetbrains.annotations.NotNull;

public class BlueprintFolder extends AbstractFolder implements Searchable, Tree<SearchElement>, DefaultObjectGraphMember {

    /**
     * Constructor. Creates a new object.
     * @param nameData The name of the new folder.
     */
    public BlueprintFolder(NameData nameData) {
        super(nameData);
    }

    /**
     * Constructor. Creates a new object.
     * @param objectID The object ID assigned to the new folder.
     * @param nameData The name of the new folder.
     */
    public BlueprintFolder(long objectID, NameData nameData) {
        super(objectID, nameData);
    }

    /**
     * Copy constructor, reachable only through createFolderCopy because it is private.
     */
    private BlueprintFolder(final BlueprintFolder source) {
        super(source);
    }

    /**
     * For the three predefined IDs, getNameData returns the fixed name, so forceName stores that
     * name in place of whatever name the XML carried.
     */
    public BlueprintFolder(LNElement xml) {
        super(xml);

        // the predefined app folders always carry their fixed names
        if (getObjectID() == 5101L || getObjectID() == 5102L || getObjectID() == 5103L) {
            this.forceName(getNameData());
        }

    }

    @Override
    public boolean isAttributableUpdatable() {
        // The three predefined folders report attributes as not updatable and every other ID
        // returns true; isGeneralPropertiesEditable applies the same three-ID rule.
        if (this.getObjectID() == 5101L) return false;
        else if(this.getObjectID() == 5102L) return false;
        else if(this.getObjectID() == 5103L) return false;
        else return true;
    }

    @Override
    @NotNull
    public NameData getNameData() {
        // The fixed names are matched on object ID before the stored name is read, so a stored
        // name on a predefined folder never reaches the display.
        if(this.getObjectID() == 5101L){
            return UIName.DE("CalnoLio-Standard-Apps");
        }
        if(this.getObjectID() == 5102L){
            return UIName.DE("Individual-Apps");
        }
        if(this.getObjectID() == 5103L){
            return UIName.DE("Archivierte Apps");
        }
        return super.getNameData();
    }


    @Override
    public String getNameAsString() {
        // Formats through getNameData, so predefined folders show their fixed names here as well.
        return DisplayDataFormatContextManager.toDisplayString(getNameData());
    }

    @Override
    public SearchElement getRoot() {
        return this;
    }

    @Override
    public Iterator<? extends SearchElement> getChildren(SearchElement parent) {
        // Each search node's children come from that node's own getChildren list, so the walk
        // recurses into nested folders.
        return parent.getChildren().iterator();
    }

    public Identifiable search(SearchContext context) {
        // A new SearchElementStructureManager is built on every call around this folder as the
        // tree, so nothing is kept between searches.
        SearchElementStructureManager ssm = new SearchElementStructureManager(this);
        return SearchUtil.search(context, ssm);
    }

    @Override
    public NotificationKey getNotificationKey() {
        // The key is built from the Apps class name rather than from this folder's object ID.
        return new ClassNotificationKey(Apps.class.getName());
    }

    @NotNull
    protected Iterator<FolderElement> getVisibleChildren() {
        // Starts from the licensed children, so visibility can only narrow the licensed set, and
        // removal acts on this copied list rather than on the folder's own children.
        List<FolderElement> otherSuper = Collections.synchronizedList(IteratorUtil.buildList(getLicensedChildren()));
        for(FolderElement di : otherSuper){
            // Only the first child with ID 5103 is checked. The loop breaks right after a possible
            // remove, because continuing a for-each after removing from its list would throw
            // ConcurrentModificationException. The cast assumes that child is a BlueprintFolder.
            if(di.getObjectID() == 5103L){
                BlueprintFolder idi = (BlueprintFolder) di;
                if(idi.getChildren().isEmpty()) otherSuper.remove(idi);
                break;
            }
        }
        return otherSuper.iterator();
    }

    @Override
    @NotNull
    protected Iterator<FolderElement> getLicensedChildren() {
        // For folder 5101 a failed license check returns no children at all, so none of its
        // blueprints or subfolders are listed through this method.
        if(this.getObjectID() == 5101L && !LicenseController.getInstance().getLicense().isFIConsolidation_2_Enabled()){
            return IteratorUtil.getEmptyIterator();
        }

        Iterator<FolderElement> superLicensedChildren = super.getLicensedChildren();
        // A blueprint stays only if a transient copy of its stored IDE header accepts the license
        // from ExternalAccessManager, and that header is rebuilt for every blueprint on every
        // pass. Elements that are not blueprints, such as subfolders, always pass.
        return IteratorUtil.getFilterIterator(superLicensedChildren, te -> {
           if (te instanceof Blueprint){
               Blueprint ipi = (Blueprint) te;
               return ipi.getBlueprintMetaInformation().getPersistentIDEHeader().createTransient().isLicenseSupported(ExternalAccessManager.getInstance().getLicense());
           }
           else return true;
        });
    }

    @Override
    protected void validate(final FolderElement potentialChild) throws IllegalUserActionException {
    }

    @Override
    protected FolderElement createChildByXMLElement(final LNElement k) {
        // Every child element read from XML becomes a DefaultBlueprint.
        return new DefaultBlueprint(k);
    }

    @Override
    protected BlueprintFolder createFolderCopy() {
        return new BlueprintFolder(this);
    }

    protected int getRootFolderListIndex() {
        // Position of this folder among the direct children of the model's Apps root; indexOf
        // gives -1 when it is not a direct child.
        return ModelRoot.current().getApps().getChildren().indexOf(this);
    }

    protected boolean isChildElementCopyable(final FolderElement child) {
        return false;
    }

    protected HelpID getFolderElementHelpID() {
        return null;
    }

    @Override
    public AttributableDimensionType getAttributableDimensionType(){
        return null;
    }

    public short getChangeEventCategoryID() {
        return 24;
    }

    protected void enrichChildXMLElement(LNElement xml, FolderElement element) {
    }

    protected boolean isGeneralPropertiesEditable(){
        if(this.getObjectID() == 5101L) return false;
        else if(this.getObjectID() == 5102L) return false;
        else if(this.getObjectID() == 5103L) return false;
        else return true;
    }

    @Override
    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        // Navigation points use the appsSection_ prefix with the object ID, and take their display
        // name from getNameData.
        return new ObjectIDNavigationPoint("appsSection_", getNameData(), this.getObjectID());
    }

    public BlueprintFolder(LogConstructorElement xml) {
        super(xml);
    }

    public BlueprintFolder(InstanceConstructorElement xml) {
        super(xml);
    }
}
