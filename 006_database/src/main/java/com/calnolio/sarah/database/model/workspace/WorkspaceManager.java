/*
 * Holds the persistent workspace configuration: a task marker holder, a root folder of workspace
 * elements, an upload whitelist of file extensions and a legacy-case flag. Each of the four lives
 * in a slot of the object's field table. The accessors reach these slots through readField and
 * writeField, which route each access through the transaction's change manager, while the _ln_
 * methods expose the same fields by absolute index. Lookups walk the root folder tree, depth first
 * for a section key and breadth first when collecting workspaces of a type. XML import and export
 * pair up through a numeric type attribute, and getAuthorizedUsers builds a table report of users
 * and groups with their permissions.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.corporatedesign.CorporateDesignLegacyImportHelper;
import com.calnolio.sarah.database.model.task.TaskProjectModel;
import com.calnolio.sarah.database.model.task.TasksOfUsersModel;
import com.calnolio.sarah.database.model.task.taskMarker.TaskMarkerHolder;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.multidimension.MultidimensionalTree;
import com.calnolio.sarah.database.model.workspace.elements.AttributesWorkspaceElement;
import com.calnolio.sarah.database.model.workspace.elements.UserAndUserGroupsWorkspaceElement;
import com.calnolio.sarah.database.model.workspace.elements.WelcomeWorkspaceElement;
import com.calnolio.sarah.database.model.workspace.elements.WorkspaceManagerWorkspaceElement;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.manager.DefaultUploadWhitelist;
import com.calnolio.user.database.model.PermissionHolder;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserGroup;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply XML import, export and validation of workspace elements; the persistent state
 * and the tree lookups are handled here.
 */
public abstract class WorkspaceManager extends DefaultIdentifiable implements Navigatable, DefaultObjectGraphMember {

   /**
    * The single permission that write access to this manager requires; getWriteAccessPermissions
    * returns this set as is.
    */
   private static Set<Permission> writeAccessPermissions = Set.of(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager);

   public abstract void importXML(XMLFileReader parser);

   public abstract void exportXML(XMLFileWriter writer);

   /**
    * Prüft ob die Workspaceelement-Struktur valide bezüglich des eigenen Modells
    * validiert werden kann. Stellt eine Grundlagen-Anforderung für das Einsetzen
    * in weitere Ordner (Ausnahme: wenn der Root-Ordner neu befüllt werden soll).
    *
    * @param workspaceElement
    *           das Workspaceelement, das in den Ordner eingesetzt werden soll
    * @param parentFolder
    *           Ordner, in den das Workspaceelement eingesetzt werden soll (bzw. der Root) - kann <code>null</code>
    *           sein, wenn der Root-Ordner neu befüllt werden soll.
    * @throws IllegalUserActionException
    *            falls nicht gegeben
    */
   public abstract void validate(FolderElement workspaceElement, AbstractFolder parentFolder)
         throws IllegalUserActionException;

   /**
    * These fields only mirror the slot values: the accessors below go through readField and
    * writeField with the slot constants, and only the _ln_ methods touch the fields directly.
    */
   private TaskMarkerHolder taskMarkerHolder;

   private WorkspaceFolderRoot rootFolder;

   private PersistentList<String> uploadWhitelist;

   private boolean legacyCaseForUploadWhitelist;

   /**
    * Seeds a new manager with a persistent copy of the default upload whitelist; the task marker
    * holder and root folder are not set here but by initLegacy or the import setters.
    */
   public WorkspaceManager(long objectID) {
      super(objectID, (NameData) Name.valueOf("WorkspaceManager"));

      writeField(new PersistentArrayList<>(DefaultUploadWhitelist.asList()), uploadWhitelistSlot);
   }

   @NotNull
   public Set<Permission> getWriteAccessPermissions() {
      return writeAccessPermissions;
   }

   /**
    * Returns null when no workspace in the tree has that section key.
    */
   public Workspace getWorkspace(String key) {
      return findWorkspaceBySectionKey(getRootFolder(), key);
   }

   public TaskMarkerHolder getTaskMarkerHolder() {
      return (TaskMarkerHolder) readField(taskMarkerHolderSlot, Transaction.current());
   }

   public WorkspaceFolderRoot getRootFolder() {
      return (WorkspaceFolderRoot) readField(rootFolderSlot, Transaction.current());
   }

   public List<TaskProjectModel> getAllTaskProjectModels() {
      return getAllWorkspaces(TaskProjectModel.class);
   }

   /**
    * Folders are walked but never returned, even when they match workspaceType.
    */
   public <T> List<T> getAllWorkspaces(Class<T> workspaceType) {
      return collectWorkspaces(getRootFolder(), workspaceType);
   }

   /**
    * Maps each element of the root folder's tree iterator through castIfInstance, which yields
    * null for elements of another type.
    */
   public <T> Iterator<T> getAllWorkspaceElements(Class<T> workspaceElementType) {
      return IteratorUtil.getTypeFilterIterator(getRootFolder().getTreeIterator(),
            e -> castIfInstance(workspaceElementType, e));
   }

   @Override
   public InternalNavigationPoint createNavigationPoint() throws NavigationException {
      // Navigation to this manager is tied to its object ID and requires the ShowWorkspaceManager
      // permission.
      return new ObjectIDNavigationPoint("workspaceManagerSection_", getNameData(), getObjectID())
            .checkPermission(SarahPermissions.CustomizingPermissions.ShowWorkspaceManager);
   }

   /**
    * Only allowed during the database import.
    *
    * @param taskMarkerHolder
    */
   public void setLegacyTaskMarkerHolder(TaskMarkerHolder taskMarkerHolder) {
      // Once the model is initialized the holder may no longer be replaced, so the setter throws
      // IllegalStateException instead of writing.
      if (ModelRoot.isModelInitialized()) {
         throw new IllegalStateException("snh: only allowed on database-import!");
      }
      writeField(taskMarkerHolder, taskMarkerHolderSlot);
   }

   public void setWorkspaceRootFolder(WorkspaceFolderRoot rootFolder) {
      // Same guard as setLegacyTaskMarkerHolder: the root folder can only be swapped before the
      // model is initialized.
      if (ModelRoot.isModelInitialized()) {
         throw new IllegalStateException("snh: only allowed on database-import!");
      }
      writeField(rootFolder, rootFolderSlot);
   }

   public SimpleTableReport getAuthorizedUsers(Permission requiredPermission, Permission requestedPermission) {
      SimpleTableReport report = new SimpleTableReport();

      // Before initialization the report is returned without any columns or rows.
      if (!ModelRoot.isModelInitialized()) {
         return report;
      }

      Iterator it = ModelRoot.current().getUserModel().getUserIterator();
      // Columns must exist before rows are added; the row values below fill the five columns
      // defined there in order.
      addAuthorizedUsersStructure(report);
      while (it.hasNext()) {
         User user = (User) it.next();
         UserTreeDataNode node = (UserTreeDataNode) user.getSessionUser().createTreeDataNode();
            // Users must hold the required permission directly, whereas groups below pass with any
            // grant; a null requiredPermission lets every user through.
            if (requiredPermission != null && !user.createPermissionStore().grantsPermissionDirectly(requiredPermission))
               continue;
         SimpleTableReport.Row row = report.addRow();
         String url = getUserHyperlinkURL(user);
         // The name cell carries a link only when getUserHyperlinkURL produced one, and the
         // has-link flag is derived from that null check.
         row.addValue(node.getNameData(), node.getSymbol(), url, url != null);
         // A null or empty name is shown as a dash, so a user without a last name gets "-" in that
         // column.
         row.addValue(node.getLastName() == null || "".equals(node.getLastName()) ? "-" : node.getLastName());
         row.addValue(node.getFirstName() == null || "".equals(node.getFirstName()) ? "-" : node.getFirstName());
         addPermissionCell(row, report, requestedPermission, user);
      }

      it = ModelRoot.current().getUserModel().getUserGroupIterator();
      while (it.hasNext()) {
         UserGroup group = (UserGroup) it.next();
         TreeDataNode node = group.createTreeDataNode(Symbol.USER_GROUP, Resources.FORMAT_CONTENT_BLACK);
         // Groups are filtered with grantsPermission rather than the direct check used for users.
         if (requiredPermission != null && !group.createPermissionStore().grantsPermission(requiredPermission))
            continue;
         SimpleTableReport.Row row = report.addRow();
         String url = getUserHyperlinkURL(group);
         row.addValue(group.getNameAsString(), node.getSymbol(), url, url != null);
         // Groups have no last or first name, so both columns get a dash.
         row.addValue("-");
         row.addValue("-");
         addPermissionCell(row, report, requestedPermission, group);
      }

      return report;
   }

   /**
    * @return <strong>a copy</strong> of the {@link #uploadWhitelist}, which can be mutated freely
    */
   public List<String> getUploadWhitelist() {
      return new ArrayList<>((PersistentList<String>) readField(uploadWhitelistSlot, Transaction.current()));
   }

   public void setUploadWhitelist(List<String> uppercaseUploadWhitelist) {
      // A null argument stores an empty list; otherwise the values are copied into a new
      // persistent list as given, without changing their case.
      Optional.ofNullable(uppercaseUploadWhitelist).ifPresentOrElse(l -> writeField(new PersistentArrayList<>(l), uploadWhitelistSlot),
            () -> writeField(new PersistentArrayList<>(), uploadWhitelistSlot));
   }

   public void addUploadWhitelistFileExtensionIfAbsent(String uppercaseFileExtension) {
      Optional.ofNullable(uppercaseFileExtension).ifPresent(extension -> {
         Transaction transaction = Transaction.current();
         // The extension is uppercased with the default locale before the lookup, so adding "pdf"
         // and then "PDF" leaves a single "PDF" entry; a null extension is ignored.
         String uppercaseString = extension.toUpperCase(Locale.getDefault());
         // The stored persistent list is changed in place rather than replaced through writeField.
         if (!((PersistentList<String>) readField(uploadWhitelistSlot, transaction)).contains(uppercaseString)) {
            ((PersistentList<String>) readField(uploadWhitelistSlot, transaction)).add(uppercaseString);
         }
      });
   }

   /**
    * Marks whether this {@link WorkspaceManager} uses the legacy case handling for its upload whitelist
    */
   public void setLegacyCaseForUploadWhitelist(boolean legacy) {
      // The boolean is boxed into the slot, and isLegacyCaseForUploadWhitelist unboxes it again.
      writeField(legacy, legacyCaseSlot);
   }

   /**
    * @return true if the legacy case handling for the upload whitelist of this {@link WorkspaceManager} is set.
    *       False otherwise
    */
   public boolean isLegacyCaseForUploadWhitelist() {
      return (Boolean) readField(legacyCaseSlot, Transaction.current());
   }

   // extra-lifecycle initialization
   public void initLegacy() {
      // Unlike the import setters this has no initialization guard and replaces any existing
      // holder and root folder with empty ones.
      writeField(new TaskMarkerHolder(), taskMarkerHolderSlot);
      writeField(new WorkspaceFolderRoot(), rootFolderSlot);
   }

   public final void enrichChildXMLElement(LNElement e, FolderElement child) {
      // The child must be a WorkspaceElement or the cast fails; the written type is what
      // createChildByXMLElement switches on when the XML is read back.
      e.setAttribute("type", XMLUtil.toString(((WorkspaceElement) child).getWorkspaceType()));
   }

   public FolderElement createChildByXMLElement(LNElement e) {
      // The type attribute written by enrichChildXMLElement selects the class built from the
      // element; a value with no case throws IllegalArgumentException.
      byte type = XMLUtil.getByte(e, "type");
      switch (type) {
      case 4:
         return new Tree(e);
      case 54:
         return new MultidimensionalTree(e);
      case 15:
         return new TaskProjectModel(e);
      case 16:
         return new TasksOfUsersModel(e);
      case 45:
         return new AttributesWorkspaceElement(e);
      case 48:
         return new UserAndUserGroupsWorkspaceElement(e);
      case 47:
         // This case ignores the element and builds a fresh tree through the legacy import helper.
         return CorporateDesignLegacyImportHelper.legacyCreateTree();
      case 19:
         return new WelcomeWorkspaceElement(e);
      case 50:
         return new WorkspaceManagerWorkspaceElement(e);
         default:
            throw new IllegalArgumentException("snh: invalid workspace-element-type: " + type);
      }
   }

   /**
    * <i>XML-Spaltendefinition also muss in subclasses gepflegt werden!</i>
    *
    * Spaltenstruktur:
    *
    * - Userspalte: name, Symbol, hreflink, hatLink | mark
    *
    * - Nachname, Vorname
    *
    * - Lesepermission-Checkbox: mark
    *
    * - Schreibpermission-Checkbox: mark
    *
    * @param tableReport
    */
   protected void addAuthorizedUsersStructure(SimpleTableReport tableReport) {
      // Columns in order are user name, last name, first name, read and write; the int arrays
      // accompany the two-level headers of the first and fourth columns.
      tableReport.addColumn((byte) 1
            , new Data[] { UIText.DE("Benutzer bzw. Benutzergruppen"), UIText.DE("Benutzername") }, new int[] { 3, 1 }, false);
      tableReport.addColumn((byte) 1,
            new Data[] { Text.NIL, UIText.DE("Nachname") }, false, true);
      tableReport.addColumn((byte) 1,
            new Data[] { Text.NIL, UIText.DE("Vorname") }, false, true);
      tableReport.addColumn((byte) 2, new Data[] { UIText.DE("Rechte"), UIText.DE("Lesen") },
            new int[] { 2, 1 }, false, true);
      tableReport.addColumn((byte) 2, new Data[] { Text.NIL, UIText.DE("Schreiben") }, false, true);

      // Counting from zero, column 3 is the read column; addPermissionCell gives the write column,
      // index 4, the same key.
      tableReport.setColumnKey(3, "checked");
   }

   protected String getUserHyperlinkURL(PermissionHolder user) {
      InternalNavigationPoint nav;
      try {
         // A holder without a reachable navigation point gets no URL instead of failing the whole
         // report.
         nav = user.createNavigationPoint();
      } catch (NavigationException e) {
         return null;
      }
      return nav.getInternalURL().toString();
   }

   /**
    * Depth first in child order: a match anywhere in an earlier child's subtree wins over later
    * children, and elements that are neither workspaces nor folders yield null.
    */
   private Workspace findWorkspaceBySectionKey(WorkspaceElement element, String key) {
      if (element instanceof Workspace) {
         Workspace workspace = (Workspace) element;
         if (workspace.getSectionClass().getKey().equals(key))
            return workspace;
      } else if (element instanceof AbstractWorkspaceFolder) {
         for (FolderElement child : ((AbstractWorkspaceFolder) element).getChildren()) {
            Workspace workspace = findWorkspaceBySectionKey((WorkspaceElement) child, key);
            if (workspace != null) {
               return workspace;
            }
         }
      }
      return null;
   }

   private <T> List<T> collectWorkspaces(AbstractWorkspaceFolder rootFolder, Class<T> workspaceType) {
      List<T> result = new FastList<T>();
      // The work list starts with the root's children, so the root folder itself is never tested
      // against workspaceType.
      List<FolderElement> work = new FastList<FolderElement>(rootFolder.getChildren());

      while (!work.isEmpty()) {
         // Taking from the front and appending children at the back makes the walk breadth first:
         // with root children [folder A, W1] and A holding W2, the result is [W1, W2].
         FolderElement current = work.remove(0);

         if (current instanceof AbstractWorkspaceFolder) {
            work.addAll(((AbstractWorkspaceFolder) current).getChildren());
         } else if (workspaceType.isAssignableFrom(current.getClass())) {
            result.add(workspaceType.cast(current));
         }
      }

      return result;
   }

   private <T> T castIfInstance(Class<T> clazz, SearchElement e) {
      // isAssignableFrom on the runtime class accepts subclasses, so asking for a supertype
      // returns every subtype instance.
      if (clazz.isAssignableFrom(e.getClass())) {
         return clazz.cast(e);
      } else {
         return null;
      }
   }

   private void addPermissionCell(SimpleTableReport.Row row, SimpleTableReport report, Permission requestedPermission,
         PermissionHolder user) {
      // Each row is keyed "checked" and gets true in the read cell before the write cell is
      // decided.
      row.setKey("checked");
      row.addValue(true);
      report.setColumnKey(4, "checked");

      // With a null or NIL requested permission the write column loses its key and the row gets no
      // write value; otherwise the cell holds whether the holder is granted that permission.
      if (requestedPermission == null || requestedPermission.isNIL()) {
         report.setColumnKey(4, null);
      } else {
         row.addValue(user.createPermissionStore().grantsPermission(requestedPermission));
      }
   }

   /**
    * Slot numbers count only this class's own fields; readField and writeField add 3 to skip the
    * three indices owned by the superclass.
    */
   private static int taskMarkerHolderSlot = 0;

   private static int rootFolderSlot = 1;

   private static int uploadWhitelistSlot = 2;

   private static int legacyCaseSlot = 3;

   private static int unusedSlot = 4;

   /**
    * Reads go through the change manager of the given transaction, so they reflect changes made
    * earlier in that transaction.
    */
   private Object readField(int ln_fieldIndex, Transaction ln_txn) {
      return _ln_getChangeManager(ln_txn).getFieldValue(this, 3 + ln_fieldIndex, ln_txn);
   }

   /**
    * Writes always use the current transaction.
    */
   private void writeField(Object ln_newValue, int ln_fieldIndex) {
      Transaction ln_txn = Transaction.current();
      _ln_getChangeManager(ln_txn).setFieldValue(this, 3 + ln_fieldIndex, ln_newValue, ln_txn);
   }

   private Object readSwapField(int ln_fieldIndex, Transaction ln_txn) {
      return ln_txn.readSwapData(this, ln_fieldIndex + super._ln_getFieldCount());
   }

   private void writeSwapField(Object ln_newValue, int ln_fieldIndex) {
      Transaction ln_txn = Transaction.current();
      ln_txn.writeSwapData(this, ln_fieldIndex + super._ln_getFieldCount(), (Data) ln_newValue);
   }

   @Override
   public Object _ln_getFieldValue(int ln_index) {
      // Indices below 3 belong to the superclass; the rest map to the four own fields in slot
      // order.
      if (ln_index < 3)
         return super._ln_getFieldValue(ln_index);

      switch (ln_index - 3) {
      case 0:
         return taskMarkerHolder;

      case 1:
         return rootFolder;

      case 2:
         return uploadWhitelist;

      case 3:
         return legacyCaseForUploadWhitelist;

      }
      throw new IllegalStateException("wrong index: " + ln_index);
   }

   @Override
   public void _ln_setFieldValue(int ln_index, Object ln_value) {
      if (ln_index < 3) {
         super._ln_setFieldValue(ln_index, ln_value);
         return;
      }

      switch (ln_index - 3) {
      case 0:
         taskMarkerHolder = (TaskMarkerHolder) ln_value;
         return;

      case 1:
         rootFolder = (WorkspaceFolderRoot) ln_value;
         return;

      case 2:
         uploadWhitelist = (PersistentList<String>) ln_value;
         return;

      case 3:
         legacyCaseForUploadWhitelist = (Boolean) ln_value;
         return;

      }
      throw new IllegalStateException("wrong index: " + ln_index);
   }

   @Override
   public int _ln_getFieldCount() {
      // Three inherited fields plus the four declared here.
      return 3 + 4;
   }

   @Override
   public String _ln_getFieldName(int ln_index) {
      if (ln_index < 3)
         return super._ln_getFieldName(ln_index);

      switch (ln_index - 3) {
      case 0:
         return "taskMarkerHolder";

      case 1:
         return "rootFolder";

      case 2:
         return "uploadWhitelist";

      case 3:
         return "legacyCaseForUploadWhitelist";

      }
      throw new IllegalStateException("wrong index: " + ln_index);
   }

   @Override
   public boolean _ln_isSwappedField(int ln_index) {
      // None of the four own fields is swapped.
      if (ln_index < 3)
         return super._ln_isSwappedField(ln_index);

      switch (ln_index - 3) {
      case 0:
         return false;

      case 1:
         return false;

      case 2:
         return false;

      case 3:
         return false;

      }
      throw new IllegalStateException("wrong index: " + ln_index);
   }

   /**
    * These two constructors rebuild the object from a log or snapshot element and, unlike the
    * objectID constructor, do not seed the upload whitelist.
    */
   public WorkspaceManager(LogConstructorElement element) {
      super(element);
   }

   public WorkspaceManager(InstanceConstructorElement element) {
      super(element);
   }
}
