/*
 * Stores one blueprint: an uploaded program file or an executable source pinned to a revision and
 * main class, whose parsed header supplies its name, type, license and usage data. Every
 * persistent value lives in a numbered database slot and is read or written through the current
 * Transaction's change manager, never through the Java fields directly. Each constructor first
 * fills all local slots with neutral defaults, then installs a model file, runs the repository
 * updater, or replays XML. installModelFile parses the file into the metadata slot that most
 * display, panel and report methods read. Update and deprecation methods change slots and then
 * tell every instance's owner that the model changed.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.io.IDEFileFormatException;
import com.calnolio.common.ide.io.IDEFileVersionException;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.folder.FolderElementIteratorTree;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.search.SearchElementStructureManager;
import com.calnolio.identifiable.database.model.search.Searchable;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchUtil;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributableType;
import com.calnolio.sarah.database.model.xml.XMLImportIdentifiableSetter;
import com.calnolio.sarah.server.model.CachableResource;
import com.calnolio.sarah.shared.datamodel.app.BlueprintSource;
import com.calnolio.sarah.shared.datamodel.app.DefaultProgramTreeDataNode;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.uri.URI;
import ln.base_encode.DecodingException;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.imdb.OwnerInformation;
import ln.imdb.caching.CachePartIdentifier;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.KillingVetoableSet;
import ln.imdb.veto.KillingVetoer;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.jetbrains.annotations.NotNull;

/**
 * see {@link Blueprint}
 *
 */
public class DefaultBlueprint extends DefaultIdentifiable implements Searchable,
		FolderElement, KillingVetoer,
		Blueprint, CachableResource,
		PanelDataCapable, PanelDataProvider, CachePartIdentifier, Attributable,
		com.calnolio.sarah.database.model.rql.RQLFolderElement,
		DefaultObjectGraphMember {
	/**
	 * Holds the link to the parent folder. Constructors assign it directly instead of through
	 * writeField; it is exposed to the database as the first local slot.
	 */
	private FolderElementParentSupport<AbstractFolder, DefaultBlueprint> parentSupport;
	/**
	 * The backing fields below are touched only by _ln_getFieldValue and _ln_setFieldValue; all
	 * other code reads and writes their slots with readField and writeField in the current
	 * transaction.
	 */
	private com.calnolio.identifiable.database.model.util.modelfile.ModelFile programFile;
	private BlueprintSource blueprintSource;
	private boolean deprecated;
	private ExecutableSource executableSource;
	private Int32 revision;
	private UUID mainClassID;
	private PersistentBlueprintMetaInformation blueprintMetaInformation;

	/**
	 * Defaults must be written before installModelFile, because installModelFile reads the
	 * programFile slot to delete the previous file. The model file is created from the stream and
	 * keyed by this object's ID, and installing it parses the header into the metadata slot that
	 * syncNameFromHeader reads.
	 */
	public DefaultBlueprint(final String originalFileName, final InputStream stream) {
		super();
		final Transaction txn = Transaction.current();
		parentSupport = new FolderElementParentSupport<AbstractFolder, DefaultBlueprint>();
		writeField(null, programFileIndex, txn);
		writeField(Boolean.FALSE, deprecatedIndex, txn);
		writeField(null, executableSourceIndex, txn);
		writeField(Int32.NIL, revisionIndex, txn);
		writeField(UUID.NIL, mainClassIDIndex, txn);
		writeField(null, blueprintMetaInformationIndex, txn);

		writeField(BlueprintSource.FILE, blueprintSourceIndex, txn);
		installModelFile(ModelRoot.current()
				.getModelFileManager()
				.createModelFile(stream, originalFileName, getObjectID()));
		syncNameFromHeader();
	}

	/**
	 * Same steps as the stream constructor, except the model file manager builds the file from the
	 * file name alone.
	 */
	public DefaultBlueprint(final String originalFileName) {
		super();
		final Transaction txn = Transaction.current();
		parentSupport = new FolderElementParentSupport<AbstractFolder, DefaultBlueprint>();
		writeField(null, programFileIndex, txn);
		writeField(Boolean.FALSE, deprecatedIndex, txn);
		writeField(null, executableSourceIndex, txn);
		writeField(Int32.NIL, revisionIndex, txn);
		writeField(UUID.NIL, mainClassIDIndex, txn);
		writeField(null, blueprintMetaInformationIndex, txn);

		writeField(BlueprintSource.FILE, blueprintSourceIndex, txn);
		installModelFile(ModelRoot.current()
				.getModelFileManager()
				.createModelFile(originalFileName, getObjectID()));
		syncNameFromHeader();
	}

	/**
	 * The blueprint source comes from the executable source. The revision slot starts at the head
	 * revision's number, for example 7 if head is revision 7. The updater runs last because it
	 * works from the source, revision and main class slots written just before it.
	 */
	public DefaultBlueprint(final ExecutableSource executableSource, final UUID mainClassID) {
		super();
		final Transaction txn = Transaction.current();
		parentSupport = new FolderElementParentSupport<AbstractFolder, DefaultBlueprint>();
		writeField(null, programFileIndex, txn);
		writeField(Boolean.FALSE, deprecatedIndex, txn);
		writeField(null, executableSourceIndex, txn);
		writeField(Int32.NIL, revisionIndex, txn);
		writeField(UUID.NIL, mainClassIDIndex, txn);
		writeField(null, blueprintMetaInformationIndex, txn);
		writeField(executableSource.getBlueprintSource(), blueprintSourceIndex, txn);

		writeField(executableSource, executableSourceIndex, txn);

		writeField(executableSource.getHeadRevision().getRevisionID().getRevisionNumber(), revisionIndex, txn);
		writeField(mainClassID, mainClassIDIndex, txn);

		BlueprintUpdater updater = new BlueprintUpdater(this);
		updater.updateRepositoryBasedProgramToCurrentRevision();
	}

	/**
	 * super(element) restores the inherited slots. The local defaults are then written, and
	 * loadFromXML overwrites them from the element's attributes and its ProgramFile child.
	 */
	public DefaultBlueprint(final LNElement element) {
		super(element);
		final Transaction txn = Transaction.current();
		parentSupport = new FolderElementParentSupport<AbstractFolder, DefaultBlueprint>();
		writeField(null, programFileIndex, txn);
		writeField(Boolean.FALSE, deprecatedIndex, txn);
		writeField(null, executableSourceIndex, txn);
		writeField(Int32.NIL, revisionIndex, txn);
		writeField(UUID.NIL, mainClassIDIndex, txn);
		writeField(null, blueprintMetaInformationIndex, txn);

		loadFromXML(element);
	}

	/**
	 * Leaves the metadata and program file slots null, so methods that read the header or the file
	 * must not be called until a model file has been installed.
	 */
	public DefaultBlueprint() {
		super();
		final Transaction txn = Transaction.current();
		parentSupport = new FolderElementParentSupport<AbstractFolder, DefaultBlueprint>();
		writeField(null, programFileIndex, txn);
		writeField(Boolean.FALSE, deprecatedIndex, txn);
		writeField(null, executableSourceIndex, txn);
		writeField(Int32.NIL, revisionIndex, txn);
		writeField(UUID.NIL, mainClassIDIndex, txn);
		writeField(null, blueprintMetaInformationIndex, txn);
	}

	/**
	 * Returns the same fixed object ID for every blueprint.
	 */
	@Override
	public long getWorkspaceOID() {
		return 5100L;
	}

	@Override
	public AttributableDimensionType getAttributableDimensionType() {
		return AttributableDimensionType.UITYPE_INTERN;
	}

	@Override
	public AttributableType getAttributableType() {
		return AttributableType.NOT_AN_ATTRIBUTABLE;
	}

	/**
	 * A NIL description yields an empty document. Otherwise the stored bytes are decoded, and a
	 * DecodingException escapes unchecked through rethrow$ even though the method declares no
	 * checked exception.
	 */
	@Override
	public MediaDocument getBlueprintDescription() {
		final Transaction txn = Transaction.current();
		final Binary description = ((PersistentBlueprintMetaInformation) readField(
				blueprintMetaInformationIndex, txn)).getPersistentIDEHeader()
				.getProgramDescription();

		if (description.isNIL()) {
			return new MediaDocument();
		}

		try {
			return (MediaDocument) MediaPartExternalizer.toMediaPart(description.getBytes());
		} catch (final DecodingException e) {
			throw rethrow$(e);
		}
	}

	@Override
	public boolean isDeprecated() {
		final Transaction txn = Transaction.current();
		return (Boolean) readField(deprecatedIndex, txn);
	}

	@Override
	public String getProgramFileName() {
		final Transaction txn = Transaction.current();
		return ((com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
				programFileIndex, txn)).getOriginalName();
	}

	/**
	 * Deprecated blueprints get the gray row format and all others black; the symbol is always the
	 * binary symbol from getSymbol.
	 */
	@Override
	public TreeDataNode createIdentifiableView() {
		final Symbol symbol = getSymbol();
		final int rowFormatId = (Boolean) readField(deprecatedIndex, Transaction.current())
				? RowFormat.FORMAT_CONTENT_GRAY.getRowFormatID()
				: RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
		return createTreeDataNode(symbol, rowFormatId);
	}

	/**
	 * Builds the node from the header's program name plus keyed user objects. Among them,
	 * "licensed" builds a transient header and tests it against the license returned by
	 * ExternalAccessManager, and "URI" carries the header's program ID. Each value re-reads the
	 * metadata slot within the same transaction.
	 */
	@Override
	public TreeDataNode createTreeDataNode(@NotNull final Symbol symbol, final int rowFormatId) {
		final Transaction txn = Transaction.current();
		final DefaultProgramTreeDataNode f = new DefaultProgramTreeDataNode(getObjectID(),
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().getProgramName(),
				symbol, rowFormatId, getClass().getName(), IdentifiableUtil.getURIPath(this));

		f.setUserObject(AppDeploymentClass.class.getName(),
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().getDeploymentClasses());

		f.setUserObject("programType",
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().getProgramType());
		f.setUserObject("deprecated",
				((Boolean) readField(deprecatedIndex, txn)).booleanValue());
		f.setUserObject(
				"licensed",
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().createTransient()
						.isLicenseSupported(ExternalAccessManager.getInstance().getLicense()));
		f.setUserObject(LicenseType.class.getName(),
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().getLicenseType());
		f.setUserObject(
				"URI",
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().getProgramID());

		return f;
	}

	@Override
	public AbstractFolder getParent() {
		return parentSupport.getParent();
	}

	/**
	 * Reports whether this blueprint came from a file or from an executable source. The update
	 * methods check this before they choose an update path.
	 */
	BlueprintSource getBlueprintSource() {
		final Transaction txn = Transaction.current();
		return (BlueprintSource) readField(blueprintSourceIndex, txn);
	}

	public ExecutableSource getExecutableSource() {
		final Transaction txn = Transaction.current();
		return (ExecutableSource) readField(executableSourceIndex, txn);
	}

	public PersistentIDEFileHeader getIDEFileHeader() {
		final Transaction txn = Transaction.current();
		return ((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
				.getPersistentIDEHeader();
	}

	/**
	 * Reads the version from a transient copy of the persisted header, not from the persisted
	 * header itself.
	 */
	public Text getSoftwareVersion() {
		final Transaction txn = Transaction.current();
		return ((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
				.getPersistentIDEHeader().createTransient().getSoftwareVersion();
	}

	/**
	 * Delegates to the apps registry, which resolves the main class for this blueprint.
	 */
	@NotNull
	@Override
	public AbstractMainClass readMainClass() {
		return ModelRoot.current().getApps().getMainClass(this);
	}

	@Override
	public AbstractMainClass readRestContract() {
		return readMainClass();
	}

	@Override
	public PersistentBlueprintMetaInformation getBlueprintMetaInformation() {
		final Transaction txn = Transaction.current();
		return (PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn);
	}

	/**
	 * The uniqueness check runs before the parent changes, so a duplicate program ID throws and
	 * leaves the old parent in place. Because updateFolderPlacement also calls this method,
	 * changing the deprecated flag repeats the check.
	 */
	@Override
	public void setParent(final Folder<? extends FolderElement> newParent) {
		checkUniqueProgram();
		parentSupport.setParent(newParent, this);
	}

	protected int getListIndex() {
		return parentSupport.getListIndex(this);
	}

	public LNElement getLNXMLElement(final String name) {
		return getLNXMLElement(name, false);
	}

	/**
	 * Always throws a user-facing error; blueprints cannot be copied.
	 */
	@Override
	public DefaultBlueprint createCopy() {
		throw new IllegalUserActionException(UIText.DE("Baupl\u00e4ne k\u00f6nnen nicht kopiert werden!"));
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.BINARY;
	}

	/**
	 * Navigation targets the apps section and uses this object's ID and name.
	 */
	@Override
	public InternalNavigationPoint createNavigationPoint() throws NavigationException {
		return new ObjectIDNavigationPoint("appsSection_", getNameData(), getObjectID());
	}

	/**
	 * Matches on the display name only.
	 */
	@Override
	public boolean match(@NotNull final SearchContext ctx) {
		return ctx.found(getNameAsString());
	}

	@NotNull
	@Override
	public List<? extends FolderElement> getChildren() {
		return Collections.emptyList();
	}

	public Identifiable search(final SearchContext ctx) {
		return (Identifiable) SearchUtil.search(ctx, new SearchElementStructureManager(this, new SearchElement[0]));
	}

	@Override
	public NotificationKey getNotificationKey() {
		// global class notifications for all apps
		return new ClassNotificationKey(Apps.class.getName());
	}

	/**
	 * Adds the executable source slot to the veto set, tying how this blueprint's removal is
	 * handled to its source.
	 */
	public void fillKillingVetos(final KillingVetoableSet vetoableSet) {
		final Transaction txn = Transaction.current();
		vetoableSet.add((ExecutableSource) readField(executableSourceIndex, txn));
	}

	/**
	 * The map must contain a Boolean under "outdated", because it is unboxed for setDeprecated,
	 * which runs first and may move the folder and notify instances. The change test must read the
	 * old revision, project and entrance point before the writes below replace them. For example,
	 * with no revision container, the same project and the same entrance point, the test is false
	 * and the updater is skipped. A different project makes it true.
	 */
	public void setPanelData(final Map<String, Object> data) {
		final Transaction txn = Transaction.current();
		setDeprecated((Boolean) data.get("outdated"));

		// prevent triggering the updater if project, branch and maincClass do not change
		boolean checkIfUpdateIsNeeded = !(// no revision specified or the revision equal to the
											// current revision
				(data.get("revisionContainer") == null || Util.equals(
						((RevisionContainer) data.get("revisionContainer")).getRevisionID(),
						(Int32) readField(revisionIndex, txn))) &&
				// the project equal to the current project
				Util.equals(data.get("project"), (ExecutableSource) readField(executableSourceIndex,
						txn)) &&
				// the entrance point equal to the current mainClass
				Util.equals(data.get("entrancePoint"), (UUID) readField(mainClassIDIndex, txn)));

		// A missing revision container stores Int32.NIL instead of a revision number.
		final Int32 revision = data.get("revisionContainer") == null
				? Int32.NIL
				: ((RevisionContainer) data.get("revisionContainer")).getRevisionID()
						.getRevisionNumber();
		writeField(revision, revisionIndex, txn);
		writeField((ExecutableSource) data.get("project"), executableSourceIndex, txn);
		writeField((UUID) data.get("entrancePoint"), mainClassIDIndex, txn);

		// Called after the new executable source is written, so the veto bookkeeping sees the
		// current source.
		fireVetoerModified();
		if (checkIfUpdateIsNeeded) {
			// The updater runs only when a change was detected and the blueprint source allows
			// revision updates; file-based blueprints keep their slots without an update.
			if (((BlueprintSource) readField(blueprintSourceIndex, txn)).isRevisionUpdatable()) {
				final BlueprintUpdater updater = new BlueprintUpdater(this);
				updater.updateRepositoryBasedProgramToCurrentRevision();
			}
		}
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData() {
		final Transaction txn = Transaction.current();
		final Map<String, Object> resultData = new HashMap<String, Object>();
		resultData.put("type", getFacetType());
		resultData.put("oid", getObjectID());
		resultData.put("programClass",
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().getProgramType().getName());
		resultData.put(
				"programID",
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader()
						.getProgramID()
						.format(BaseLocaleManager.getDataFormatContext()));
		resultData.put("programSource", (BlueprintSource) readField(blueprintSourceIndex, txn));
		resultData.put("programNameReport",
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().getProgramName());
		resultData.put("sourceFileName",
				((com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
						programFileIndex, txn)).getOriginalName());
		resultData.put("usageReport", createUsageReport());
		resultData.put(
				"deploymentClassReport",
				createDeploymentClassReport(((PersistentBlueprintMetaInformation) readField(
						blueprintMetaInformationIndex, txn)).getPersistentIDEHeader()
						.getDeploymentClasses()));
		resultData.put(
				"unlimitedNumberOfUsages",
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().hasUnlimitedUsages().booleanValue());
		resultData.put(
				"numberOfUsages",
				new FormattedNumber(
						((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
								.getPersistentIDEHeader().getMaximumNumberOfUsagesPerDatabase().intValue(),
						0, true));
		resultData.put("outdated", (Boolean) readField(deprecatedIndex, txn));
		resultData.put("project",
				(ExecutableSource) readField(executableSourceIndex, txn) == null
						? null
						: ((ExecutableSource) readField(executableSourceIndex, txn))
								.createIdentifiableView());

		// The container is rebuilt from the head revision's branch and the stored revision number,
		// so a blueprint pinned to an older revision shows that revision on the current head
		// branch. Without an executable source it is null.
		final RevisionContainer revisionContainer = (ExecutableSource) readField(
				executableSourceIndex, txn) == null
				? null
				: ((ExecutableSource) readField(executableSourceIndex, txn)).getRevisionContainer(
						new RevisionID(((ExecutableSource) readField(executableSourceIndex, txn))
								.getHeadRevision().getRevisionID().getBranchID(), (Int32) readField(
								revisionIndex, txn)));
		resultData.put("revisionContainer", revisionContainer);

		resultData.put("entrancePoint", (UUID) readField(mainClassIDIndex, txn));
		resultData.put("deploymentClasses",
				((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
						.getPersistentIDEHeader().getDeploymentClasses());
		// True as soon as at least one instance exists; the instances are not counted.
		resultData.put("hasInstances", getAllInstances().hasNext());

		// Needs a parent folder, since isStandardBlueprint reads the parent's object ID.
		resultData.put("isStandardBlueprint", isStandardBlueprint());

		return resultData;
	}

	/**
	 * update to the head revision of the executable source
	 */
	public void updateToHead() {
		final Transaction txn = Transaction.current();
		if (!com.calnolio.permission.SecurityManager.current()
				.hasPermission(SarahPermissions.AppsPermissions.MODIFY_APPS)) {
			throw new IllegalUserActionException(Text.valueOf("Insufficient permissions to call updateToHead"));
		}
		if (!((BlueprintSource) readField(blueprintSourceIndex, txn)).isRevisionUpdatable()) {
			throw new IllegalStateException("updateToHead only for programs of type repository");
		}

		writeField(((ExecutableSource) readField(executableSourceIndex, txn)).getHeadRevision()
				.getRevisionID().getRevisionNumber(), revisionIndex, txn);

		final BlueprintUpdater updater = new BlueprintUpdater(this);
		updater.updateRepositoryBasedProgramToCurrentRevision();
		notifyInstancesModified();
	}

	/**
	 * update the program from the given file
	 * 
	 * @throws IOException
	 *             if reading the new file fails
	 */
	public void updateToNewFile(final String fileName) throws IOException {
		final Transaction txn = Transaction.current();
		if (!com.calnolio.permission.SecurityManager.current()
				.hasPermission(SarahPermissions.AppsPermissions.MODIFY_APPS)) {
			throw new IllegalUserActionException(Text.valueOf("Insufficient permissions to call updateToNewFile"));
		}
		if (!((BlueprintSource) readField(blueprintSourceIndex, txn)).isFileUpdatable()) {
			throw new IllegalStateException("updateToNewFile only for programs of type file");
		}

		final BlueprintUpdater updater = new BlueprintUpdater(this);
		updater.updateFileBasedProgram(fileName);
		notifyInstancesModified();
	}

	/**
	 * Requires a file-updatable source. The updater reads the new program from the given stream
	 * under the given name, then the instance owners are notified.
	 */
	public void updateToNewFile(final InputStream in, final String name) throws IOException {
		final Transaction txn = Transaction.current();
		if (!((BlueprintSource) readField(blueprintSourceIndex, txn)).isFileUpdatable()) {
			throw new IllegalStateException("updateToNewFile only for programs of type file");
		}

		final BlueprintUpdater updater = new BlueprintUpdater(this);
		updater.updateFileBasedProgram(in, name);
		notifyInstancesModified();
	}

	/**
	 * Writing an unchanged value returns at once, with no folder move and no notifications.
	 * Otherwise the flag is written before updateFolderPlacement reads it to choose the target
	 * folder.
	 */
	public void setDeprecated(final boolean deprecated) {
		final Transaction txn = Transaction.current();
		if ((Boolean) readField(deprecatedIndex, txn) == deprecated)
			return;

		writeField(deprecated, deprecatedIndex, txn);
		updateFolderPlacement();
		notifyInstancesModified();
	}

	/**
	 * Encodes the header's project revision as a string.
	 */
	@Override
	public String getVersionString() {
		final Transaction txn = Transaction.current();
		return ((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
				.getPersistentIDEHeader().getProjectRevision().encode();
	}

	/**
	 * Returns a download key created by the stored model file, not the file contents.
	 */
	@Override
	public String downloadResource() {
		final Transaction txn = Transaction.current();
		return ((com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
				programFileIndex, txn)).createDownloadKey();
	}

	/**
	 * Only the exact identifier "IDE_SERIALIZED_PROGRAM" returns the serialized program from the
	 * apps registry. Any other value, null included, falls back to the model file's download key.
	 */
	public Serializable downloadResource(final String identifier) {
		if ("IDE_SERIALIZED_PROGRAM".equals(identifier)) {
			final Serializable blueprintSerializedProgram = ModelRoot.current()
					.getApps()
					.getSerializedProgram(this);
			return blueprintSerializedProgram;
		}
		return downloadResource();
	}

	/**
	 * @see PersistentIDEFileHeader#getMaximumNumberOfUsagesPerDatabase()
	 * @see PersistentIDEFileHeader#hasUnlimitedUsages()
	 * @return {@link Integer#MAX_VALUE} if {@link PersistentIDEFileHeader#hasUnlimitedUsages()}
	 *         returns true, {@link PersistentIDEFileHeader#getMaximumNumberOfUsagesPerDatabase()}
	 *         otherwise.
	 */
	@Override
	public int getMaximumNumberOfUsages() {
		final Transaction txn = Transaction.current();
		if (((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
				.getPersistentIDEHeader().hasUnlimitedUsages().booleanValue()) {
			return Integer.MAX_VALUE;
		}

		return ((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
				.getPersistentIDEHeader().getMaximumNumberOfUsagesPerDatabase().intValue();
	}

	/**
	 * Compares model file names only, not object identity, so two file objects with the same name
	 * count as a match.
	 */
	public boolean checkModelFile(final com.calnolio.identifiable.database.model.util.modelfile.ModelFile file) {
		final Transaction txn = Transaction.current();
		return ((com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
				programFileIndex, txn)).getModelFileName().equals(file.getModelFileName());
	}

	/**
	 * The superclass removal runs first. The model file is then read from the slot and deleted
	 * within the same transaction.
	 */
	@Override
	protected void doKill(final Set<OptionalStructureChangeHint> hints) {
		final Transaction txn = Transaction.current();
		super.doKill(hints);
		ModelRoot.current()
				.getModelFileManager()
				.deleteModelFile(
						(com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
								programFileIndex, txn));
	}

	/**
	 * Adds no reasons, so this class itself never blocks removal.
	 */
	protected void fillWithKillRejectingReasons(@NotNull final List<MediaBlock> reasons) {
		// do nothing
	}

	/**
	 * replaces the program file and reads the meta information from it
	 * 
	 * @param file
	 */
	void installModelFile(final com.calnolio.identifiable.database.model.util.modelfile.ModelFile file) {
		final Transaction txn = Transaction.current();
		ModelRoot.current()
				.getModelFileManager()
				.deleteModelFile(
						(com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
								programFileIndex, txn));
		writeField(file, programFileIndex, txn);
		try {
			writeField(
					new PersistentBlueprintMetaInformation(
							((com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
									programFileIndex, txn)).readModelFile()),
					blueprintMetaInformationIndex, txn);
			syncNameFromHeader();
			ModelRoot.current().getApps().clearConstructionPlan(this);
		} catch (final IDEFileVersionException ex) {
			throw new IllegalUserActionException(UIText
					.textDE(
							"Um den Bauplan installieren zu k\u00f6nnen, m\u00fcssen Sie mindestens CalnoLio.Financial Client Version %1 verwenden!")
					.param("%1", ex.getFileVersion()).build());
		} catch (final IDEFileFormatException e) {
			throw new IllegalUserActionException(e.getMessageData());
		} catch (final IOException e) {
			throw new IllegalStateException("unable to read program file", e);
		}
	}

	/**
	 * The attributes written here are the ones loadFromXML reads back. "projectOID" is written
	 * only when an executable source is set, and the program file is nested as a "ProgramFile"
	 * child.
	 */
	@Override
	protected LNElement getLNXMLElement(final String name, final boolean exportFolder) {
		final Transaction txn = Transaction.current();
		final LNElement result = super.getLNXMLElement(name, exportFolder);
		result.setAttribute("deprecated", XMLUtil.toString(((Boolean) readField(deprecatedIndex, txn)).booleanValue()));
		if (((ExecutableSource) readField(executableSourceIndex, txn)) != null) {
			result.setAttribute("projectOID", XMLUtil.toString(((ExecutableSource) readField(
					executableSourceIndex, txn)).getObjectID()));
		}
		result.setAttribute("revision", XMLUtil.toString(((Int32) readField(revisionIndex, txn)).encode()));
		result.setAttribute("mainClassID", XMLUtil.toString(((UUID) readField(mainClassIDIndex, txn)).encode()));
		result.setAttribute("programSource", ((BlueprintSource) readField(blueprintSourceIndex, txn)).name());

		result.addChild(((com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
				programFileIndex, txn)).getXMLElement("ProgramFile"));

		return result;
	}

	@NotNull
	@Override
	public Data getFacetType() {
		return UIText.DE("Bauplan");
	}

	/**
	 * Walks every folder element under the apps root and keeps only other DefaultBlueprint objects
	 * whose program ID, with the version removed, equals this one's. Two blueprints whose IDs
	 * differ only in the version part therefore collide, and any match throws. The metadata must
	 * already be installed, because this blueprint's own header is read.
	 */
	void checkUniqueProgram() {
		// two blueprints with the same program URI (ignoring the version) must not exist at the same time

		final Iterator<?> iter = IteratorUtil.getTypeFilterIterator(IteratorUtil
				.getTreeIterator(new FolderElementIteratorTree(ModelRoot.current().getApps())),
				sourceObject -> {
					if (!(sourceObject instanceof DefaultBlueprint)) {
						return null;
					}
					if (sourceObject.equals(this)) {
						return null;
					}
					if (truncateVersionFromURI(
							((DefaultBlueprint) sourceObject).getBlueprintMetaInformation()
									.getPersistentIDEHeader().getProgramID()).equals(
							truncateVersionFromURI(getBlueprintMetaInformation()
									.getPersistentIDEHeader().getProgramID()))) {
						return (DefaultBlueprint) sourceObject;
					}
					return null;
				});

		if (iter.hasNext()) {
			throw new IllegalUserActionException(UIText.textDE(
					"Der Bauplan '%1' ist bereits im Arbeitsbereich 'Apps' vorhanden.").param(
					"%1", getName()).build());
		}
	}

	/**
	 * try to find the main class in the given {@link IDERootNode}
	 * 
	 * @param ideRoot
	 *            the root node to search in
	 * @return {@link IDEMainClass} from the current tree structure specified by mainClassID
	 * @see Apps#getMainClass(DefaultBlueprint)
	 */
	IDEMainClass findMainClass(final IDERootNode ideRoot) {
		final Transaction txn = Transaction.current();
		final IDEMainClass mainClass = (IDEMainClass) NodeResolver.findNodeInTree(ideRoot,
				(UUID) readField(mainClassIDIndex, txn));
		if (mainClass == null)
			throw new IllegalStateException("Selected MainClass not found in Project");
		return mainClass;
	}

	Int32 getRevision() {
		final Transaction txn = Transaction.current();
		return (Int32) readField(revisionIndex, txn);
	}

	UUID getMainClassID() {
		final Transaction txn = Transaction.current();
		return (UUID) readField(mainClassIDIndex, txn);
	}

	long getProgramFileSize() {
		final Transaction txn = Transaction.current();
		return ((com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
				programFileIndex, txn)).getOriginalFileSize();
	}

	/**
	 * Buffers the model file's contents as a JDK stream; the caller owns the stream and must close
	 * it.
	 */
	InputStream openProgramStream() {
		final Transaction txn = Transaction.current();
		return new BufferedInputStream(JdkIoBridge.asJdkInputStream(
				((com.calnolio.identifiable.database.model.util.modelfile.ModelFile) readField(
						programFileIndex, txn)).readModelFile()));
	}

	/**
	 * A blueprint counts as standard only while its parent is one of two fixed folders, identified
	 * by object ID. It needs a non-null parent.
	 */
	private boolean isStandardBlueprint() {
		if (getParent().getObjectID() == 5101L
				|| getParent().getObjectID() == 5103L) {
			// only switch previous standard blueprints between standard and outdated
			return true;
		}
		return false;
	}

	/**
	 * switch the placement of the Blueprint - depending on if is outdated
	 */
	private void updateFolderPlacement() {
		if (!isStandardBlueprint()) {
			return;
		}

		final Transaction txn = Transaction.current();
		if ((Boolean) readField(deprecatedIndex, txn)) {
			setParent(Apps.current().getOutdatedBlueprintFolder());
		} else {
			setParent(Apps.current().getStandardBlueprintRootFolder());
		}
	}

	/**
	 * Schedules an edit event on this blueprint, then on the owner of each instance. Instances
	 * without an owner are skipped.
	 */
	private void notifyInstancesModified() {
		scheduleModelEditEvent();
		final Iterator<?> instances = getAllInstances();
		while (instances.hasNext()) {
			final ModuleOwner owner = ((PersistentApp) instances.next()).getOwner();
			if (owner != null) {
				owner.scheduleModelEditEvent();
			}
		}
	}

	/**
	 * Copies the program name from the installed header into the identifiable's name, so the
	 * metadata slot must be set first.
	 */
	private void syncNameFromHeader() {
		final Transaction txn = Transaction.current();
		setName((NameData) ((PersistentBlueprintMetaInformation) readField(blueprintMetaInformationIndex, txn))
				.getPersistentIDEHeader().getProgramName());
	}

	/**
	 * One row per instance. When there are no instances, the shared EMPTY report is returned
	 * instead of an empty table.
	 */
	private SimpleTableReport createUsageReport() {
		final SimpleTableReport report = new SimpleTableReport();
		report.addLeftColumn(UIText.DE("Apps"));

		final Iterator<?> apps = getAllInstances();
		while (apps.hasNext()) {
			addAppRow((PersistentApp) apps.next(), report.addRow());
		}

		return report.getRowCount() == 0 ? SimpleTableReport.EMPTY : report;
	}

	/**
	 * An owner ID of zero or less shows the app's own view. A Navigatable owner gets a link to its
	 * navigation point, or a plain view if building the navigation point fails. Any other owner
	 * gets its view with the owner ID as the row's link text.
	 */
	private void addAppRow(final PersistentApp app, final SimpleTableReport.Row row) {
		final OwnerInformation ownerInfo = app.createOwnerInformation();
		if (ownerInfo.getObjectID() > 0) {
			final Identifiable owner = IdentifiableManager.current()
					.getIdentifiableThrowRuntimeException(ownerInfo.getObjectID());
			if (owner instanceof Navigatable) {
				try {
					// link the row to the owning object
					row.addValue(owner.createIdentifiableView(), Symbol.NIL,
							((Navigatable) owner).createNavigationPoint().getInternalURL()
									.toString());
					return;
				} catch (final NavigationException e) {
					// ignore exception and retry fallback to row.addValue(owner.createIdentifiableView());
				}
				row.addValue(owner.createIdentifiableView());
				return;
			}
			row.addValue(owner.createIdentifiableView(), Symbol.NIL, "" + ownerInfo.getObjectID());
		} else {
			row.addValue(app.createIdentifiableView());
		}
	}

	/**
	 * Revision and main class ID are decoded from their encoded strings, and a decoding failure
	 * becomes an IllegalStateException. The project reference is not resolved here: a finalizer
	 * registered with the global import finalizer writes the executable source slot later, once
	 * the dependency is available.
	 */
	private void loadFromXML(final LNElement element) {
		final Transaction txn = Transaction.current();
		writeField(XMLUtil.getBoolean(element, "deprecated", false), deprecatedIndex, txn);
		try {
			writeField((Int32) Int32.TYPE.decode(XMLUtil.getString(element, "revision")), revisionIndex, txn);
			writeField((UUID) UUID.TYPE.decode(XMLUtil.getString(element, "mainClassID")), mainClassIDIndex, txn);
		} catch (DecodingException e) {
			throw new IllegalStateException(e);
		}
		try {
			if (XMLUtil.containsAttribute(element, "projectOID")) {
				XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(
						new XMLImportIdentifiableSetter<DefaultBlueprint, ExecutableSource>(this,
								element, "projectOID") {
							@Override
							protected void set(final DefaultBlueprint identifiable,
									final ExecutableSource dependency) {
								final Transaction txn = Transaction.current();
								// Writes through the identifiable passed to the finalizer, not
								// through the object that registered it.
								identifiable.writeField(dependency, executableSourceIndex, txn);
							}
						});
			}
		} catch (DecodingException e) {
			throw rethrow$(wrapException(e));
		}
		writeField(BlueprintSource.valueOf(XMLUtil.getString(element, "programSource")),
				blueprintSourceIndex, txn);
		final LNElement programFileElement = element.getChild("ProgramFile");
		if (programFileElement != null) {
			// the imported program file always gets the .lnapp extension
			String originalFileName = XMLUtil.getString(programFileElement, "originalName");
			// Only the last extension is replaced: "plan.v2.zip" becomes "plan.v2.lnapp", and a
			// name without a dot stays unchanged.
			int dotIndex = originalFileName.lastIndexOf('.');
			if (dotIndex >= 0) {
				originalFileName = originalFileName.substring(0, dotIndex) + ".lnapp";
			}
			programFileElement
					.setAttribute("originalName", XMLUtil.toString(originalFileName));
		}

		// Installing the file also parses the header and syncs the name, as for uploaded files.
		installModelFile(new com.calnolio.identifiable.database.model.util.modelfile.ModelFile(
				programFileElement));
	}

	/**
	 * One row per deployment class. Unlike the usage report, the table is returned even when the
	 * list is empty.
	 */
	private SimpleTableReport createDeploymentClassReport(final List<AppDeploymentClass> entries) {
		final SimpleTableReport result = new SimpleTableReport();
		result.addLeftColumn(UIText.DE("Installationsort"));
		for (final AppDeploymentClass adc : entries) {
			result.addRow().addValue(adc);
		}
		return result;
	}

	/**
	 * Delegates to URIUtil; checkUniqueProgram uses it to compare program IDs without their
	 * version.
	 */
	public static URI truncateVersionFromURI(@NotNull URI uri) {
		return URIUtil.truncateVersionFromURI(uri);
	}

	/**
	 * Unlike the other constructors, writes no default slots and does not create parentSupport;
	 * everything is left to the superclass constructor.
	 */
	public DefaultBlueprint(final LogConstructorElement element) {
		super(element);
	}

	public DefaultBlueprint(final InstanceConstructorElement element) {
		super(element);
	}

	/**
	 * Returns its argument unchanged.
	 */
	private static Exception wrapException(final Exception e) {
		/* NOOP */
		return e;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * The offset 3 skips the superclass's slots. For example, programFileIndex 1 maps to database
	 * slot 4.
	 */
	private void writeField(Object value, int index, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, index + 3,
				value, transaction);
	}

	private Object readField(int index, Transaction transaction) {
		return _ln_getChangeManager(transaction).getFieldValue(this, index + 3,
				transaction);
	}

	/**
	 * Offsets by the superclass's reported field count instead of the fixed 3 used by readField
	 * and writeField.
	 */
	private void writeSwapField(Object value, int index, Transaction transaction) {
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	private Object readSwapField(int index, Transaction transaction) {
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	/**
	 * Positions relative to the first local slot; the database slot number is each value plus 3.
	 */
	private static final int parentSupportIndex = 0;
	private static final int programFileIndex = 1;
	private static final int blueprintSourceIndex = 2;
	private static final int deprecatedIndex = 3;
	private static final int executableSourceIndex = 4;
	private static final int revisionIndex = 5;
	private static final int mainClassIDIndex = 6;
	private static final int blueprintMetaInformationIndex = 7;
	private static final int reservedIndex = 8;

	/**
	 * Slots below 3 go to the superclass. For higher slots the switch maps index minus 3 to a
	 * field, for example slot 10 to the metadata. Any other slot throws.
	 */
	@Override
	public Object _ln_getFieldValue(int index) {
		if (index < 3)
			return super._ln_getFieldValue(index);
		switch (index - 3) {
		case parentSupportIndex:
			return parentSupport;
		case programFileIndex:
			return programFile;
		case blueprintSourceIndex:
			return blueprintSource;
		case deprecatedIndex:
			return deprecated;
		case executableSourceIndex:
			return executableSource;
		case revisionIndex:
			return revision;
		case mainClassIDIndex:
			return mainClassID;
		case blueprintMetaInformationIndex:
			return blueprintMetaInformation;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * Uses the same mapping as _ln_getFieldValue. The deprecated slot is cast to Boolean and
	 * unboxed, so a null value there throws.
	 */
	@Override
	public void _ln_setFieldValue(int index, Object value) {
		if (index < 3) {
			super._ln_setFieldValue(index, value);
		} else {
			switch (index - 3) {
			case parentSupportIndex:
				parentSupport = (FolderElementParentSupport<AbstractFolder, DefaultBlueprint>) value;
				break;
			case programFileIndex:
				programFile = (com.calnolio.identifiable.database.model.util.modelfile.ModelFile) value;
				break;
			case blueprintSourceIndex:
				blueprintSource = (BlueprintSource) value;
				break;
			case deprecatedIndex:
				deprecated = (Boolean) value;
				break;
			case executableSourceIndex:
				executableSource = (ExecutableSource) value;
				break;
			case revisionIndex:
				revision = (Int32) value;
				break;
			case mainClassIDIndex:
				mainClassID = (UUID) value;
				break;
			case blueprintMetaInformationIndex:
				blueprintMetaInformation = (PersistentBlueprintMetaInformation) value;
				break;
			default:
				throw new IllegalStateException("wrong index: " + index);
			}
		}
	}

	/**
	 * 11 is the three inherited slots plus the eight local ones, indices 0 through 7.
	 */
	@Override
	public int _ln_getFieldCount() {
		return 11;
	}

	/**
	 * Returns field names for the same slot mapping; unknown slots throw.
	 */
	@Override
	public String _ln_getFieldName(int index) {
		if (index < 3)
			return super._ln_getFieldName(index);
		switch (index - 3) {
		case parentSupportIndex:
			return "parentSupport";
		case programFileIndex:
			return "programFile";
		case blueprintSourceIndex:
			return "blueprintSource";
		case deprecatedIndex:
			return "deprecated";
		case executableSourceIndex:
			return "executableSource";
		case revisionIndex:
			return "revision";
		case mainClassIDIndex:
			return "mainClassID";
		case blueprintMetaInformationIndex:
			return "blueprintMetaInformation";
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * No local slot is swapped, so writeSwapField and readSwapField play no part in these eight
	 * fields.
	 */
	@Override
	public boolean _ln_isSwappedField(int index) {
		if (index < 3)
			return super._ln_isSwappedField(index);
		switch (index - 3) {
		case parentSupportIndex:
			return false;
		case programFileIndex:
			return false;
		case blueprintSourceIndex:
			return false;
		case deprecatedIndex:
			return false;
		case executableSourceIndex:
			return false;
		case revisionIndex:
			return false;
		case mainClassIDIndex:
			return false;
		case blueprintMetaInformationIndex:
			return false;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

}
