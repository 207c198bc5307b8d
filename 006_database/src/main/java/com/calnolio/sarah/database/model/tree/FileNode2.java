/*
 * Models a tree node that owns one uploaded model file and keeps the node's name ending in that
 * file's extension. The file arrives by upload, REST create or update, copy, or XML import, and
 * each path stores it through setModelFile, which deletes the previous file first. The name is set
 * only after the file, because withFileExtension reads the extension from the stored file's
 * original name. The master link is registered with the master/slave facade when the link is set,
 * and deregistered in doKill. The modelFile, webViewUrl and master fields are shared by panel
 * data, REST read and XML backup.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.util.modelfile.ModelFile;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.changeevent.util.parameter.FileLengthParameter;
import com.calnolio.sarah.database.model.changeevent.util.parameter.FileNameParameter;
import com.calnolio.sarah.database.model.master_slave.MasterCapable;
import com.calnolio.sarah.database.model.master_slave.MasterSlaveUtil;
import com.calnolio.sarah.database.model.master_slave.SlaveCapable;
import com.calnolio.sarah.database.model.rest.AbstractDynamicRQLResourceManager;
import com.calnolio.sarah.database.model.tree._message._FileNode2;
import com.calnolio.sarah.database.model.tree._message._FileNodes;
import com.calnolio.sarah.database.model.tree.rql.RQLWrapper;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.DownloadableModelFileOwner;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.workspace.WorkspaceManager;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;
import com.calnolio.sarah.server.log.SarahLogger;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.AnyName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.base_data.other.Binary;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIPath;
import ln.base_encode.DecodingException;
import ln.base_io_old.IOService;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.imdb.ModuleIMDB;
import ln.imdb.locking.LockOwner;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.txn.Transaction;
import ln.imdb.util.LockingException;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Read;
import calnolio.api.rest.annotations.Update;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.api.rest.exceptions.ResourceIOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileNode2 extends TextDocumentNode implements DownloadableModelFileOwner, SlaveCapable, FileNode2DomainIdentifiable, RQLHierarchyElement, PersistentListenerSubject, DefaultObjectGraphMember {
	/**
	 * Copy flag; when a CopyContext carries it, skipChildToCopy returns true for this node.
	 */
	public static final String SKIP_COPY_FILENODE2 = "skipCopyFileNode2";

	/**
	 * Detail panel section classes handed to DPSectionJavaClassNameInfo by
	 * getDPSectionJavaClassNames.
	 */
	private static String[] dpSectionClassNames2 = new String[] {
			"com.calnolio.sarah.client.tree.FileNode2DPSection"
		};

	/**
	 * Null before configureNode fills a copy, and after doKill; getModelFile throws while null, so
	 * code that can meet null checks the field directly.
	 */
	private @Nullable
	ModelFile modelFile;
	/**
	 * Set by updateWebViewUrl only when the original file name ends in html or htm, and put into
	 * the panel data under "webViewUrl".
	 */
	private @Nullable
	String webViewUrl;

	/**
	 * Bare instance made by newInstance during copying; configureNode gives it its file
	 * afterwards.
	 */
	protected FileNode2() {
		super();
		handleDomainID();
	}

	public FileNode2(String filePath) {
		super();
		// The file must be stored before the name, since setNameWithoutFiring appends the
		// extension of the stored file.
		uploadFile(filePath);
		setNameWithoutFiring(Name.safeValueOf(getModelFile().getOriginalName()));
		handleDomainID();
	}

	/**
	 * The super constructor reads the inherited state from the element; loadFromXml then restores
	 * the file and queues the master link.
	 */
	public FileNode2(LNElement element) {
		super(element);
		loadFromXml(element);
		handleDomainID();
	}

	/**
	 * REST create: registers a master if one is given, stores the file from the uploaded bytes and
	 * path, attaches the node to its parent, then names it; the file comes first so the name gains
	 * its extension.
	 */
	FileNode2(_FileNodes.Create create) throws ResourceException {
		super();
		this.master = (MasterCapable) create.getMaster(null);
		if (this.master != null) {
			ModelRoot.current().getMasterSlaveFacade().register(this.master, this);
		}
		setModelFile(ModelRoot.current().getModelFileManager()
				.createModelFile(create.getFileContent().getBytes(), create.getFileName().getPath().stringValue(), getObjectID()));
		HierarchyElement parent;
		// A parent is accepted either directly as a HierarchyElement or wrapped in an RQLWrapper;
		// any other value throws IllegalStateException.
		if (create.getParent() instanceof HierarchyElement) {
			parent = (HierarchyElement) create.getParent();
		} else if (create.getParent() instanceof RQLWrapper) {
			parent = (HierarchyElement) ((RQLWrapper) create.getParent()).getUnwrappedElement();
		} else {
			throw new IllegalStateException("snh: cannot find valid parent");
		}
		// Node parents take the node through addChild; other hierarchy elements only get it as
		// their parent through setParent.
		if (parent instanceof Node) {
			((Node) parent).addChild(this);
		} else {
			setParent(parent);
		}
		setNameWithoutFiring((NameData) create.getName());
		handleDomainID();
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.FILE;
	}


	// master/slave
	@Override
	public @Nullable
	MasterCapable getMaster() {
		return this.master;
	}
	@Override
	public void setMaster(@Nullable MasterCapable master) {
		this.master = master;
	}
	private @Nullable
	MasterCapable master;



	/**
	 * Path built from this node up to the root; read uses its size as the row level.
	 */
	@Override
	public List<NameData> getPathToParent() { // special path
		return getStringPathToRoot(this);
	}

	/**
	 * Replaces the file, which deletes the old one, fires change event 1018 with the new original
	 * name and size, renames the node to the new extension, then schedules an edit event; the
	 * constructor calls it, hence final.
	 */
	@Override
	public final void uploadFile(String filePath) {
		setModelFile(ModelRoot.current().getModelFileManager()
				.createModelFile(filePath, getObjectID()));
		ChangeEventService.get().create(this, this, 1018,
				new ChangeEventParameter[] {
						new FileNameParameter(getModelFile().getOriginalName()),
						new FileLengthParameter(getModelFile().getOriginalFileSize())
				});
		updateNameFromFile();
		scheduleModelEditEvent();
	}

	@Override
	protected final @NotNull Symbol getDefaultSymbol() {
		return Symbol.FILE_16;
	}

	@Override
	public @NotNull Data getFacetType() {
		return UIText.DE("Datei");
	}

	/* master/slave */

	@Override
	public void scheduleMasterEvent(MasterEventType masterEventType) {
		// REGISTERED schedules an edit event, DEREGISTERED does nothing, and any other value
		// throws.
		switch (masterEventType) {
			case REGISTERED:
				scheduleModelEditEvent();
				break;
			case DEREGISTERED:
				// do nothing
				break;
			default:
				throw new IllegalStateException("snh - unhandled masterEventType: " + masterEventType);
		}
	}

	/* DownloadableModelFileOwner */

	@Override
	public boolean checkModelFile(@NotNull ModelFile modelFile) {
		// Files are matched by model file name only.
		assert (this.modelFile != null);
		return this.modelFile.getModelFileName().equals(modelFile.getModelFileName());
	}

	@Override
	public @NotNull String createDownloadKey() {
		return getModelFile().createDownloadKey();
	}

	@Override
	public String createDownloadKeyForClientExecution() throws IllegalUserActionException {
		// The cast assumes a client session; any other session type throws ClassCastException.
		CalnoLioClientSession session = (CalnoLioClientSession) SessionManager.currentSession();
		String fileName = getGlobalName().stringValue();
		// The global name is checked against the upload rules for workspace file nodes before any
		// key is created.
		session.getUploadManager().validateUpload(fileName, FileContextType.LNWorkspaceFileNode);

		return ModelRoot.current().getModelFileManager().createDownloadKey(getModelFile());
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
		return DPSectionJavaClassNameInfo.create(dpSectionClassNames2);
	}

	@Override
	public String[] getDPSectionJavaClassNamesForTaskView() {
		return new String[0];
	}

	/**
	 * Deregisters from the master before the inherited kill, then clears the file;
	 * setModelFile(null) also deletes the stored file.
	 */
	@Override
	protected void doKill(Set<OptionalStructureChangeHint> changeHints) {
		MasterCapable master = getMaster();
		if (master != null) {
			ModelRoot.current().getMasterSlaveFacade().deregister(master, this);
		}

		super.doKill(changeHints);

		setModelFile(null);
	}

	@Override
	protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> reasons) {
		// Slave reasons come first; the inherited reasons are added only when no slave reason was
		// found.
		getSlaveKillRejectingReasons().ifPresent(reasons::addAll);
		if (reasons.isEmpty()) {
			super.fillWithKillRejectingReasons(reasons);
		}
	}

	@Override
	protected HierarchyElement newInstance(CopyContext copyContext) {
		return new FileNode2();
	}

	@Override
	protected boolean skipChildToCopy(@NotNull CopyContext copyContext) {
		return copyContext.containsCopyFlag(SKIP_COPY_FILENODE2);
	}

	/**
	 * The copy gets its own duplicate file keyed to its own object ID; the copy has no file yet,
	 * so setModelFile deletes nothing.
	 */
	@Override
	protected void configureNode(@NotNull CopyContext copyContext, @NotNull Node newNode) {
		super.configureNode(copyContext, newNode);
		FileNode2 newFileNode2 = (FileNode2) newNode;
		newFileNode2.setModelFile(ModelRoot.current().getModelFileManager().createCopy(this.getModelFile(), newFileNode2.getObjectID()));
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData() {
		// For a node named "report.pdf", "name" becomes "report" and "fileType" becomes "(.pdf)".
		Map<String, Object> result = super.getPanelData();

		String fileName = getName().getGlobalName().stringValue();
		result.put("name", nameWithoutExtension(fileName));
		result.put("fileAttributes", getFileAttributes2());
		result.put("fileType", getFileType());
		result.put("webViewUrl", this.webViewUrl);

		result.put("isFileExecutable", isFileExecutable());

		result.put("masterLinkContainer", MasterSlaveUtil.createMasterLinkContainer(this.master, UIText.DE("App:")));

		return result;
	}

	/**
	 * Without a file this returns the error symbol; otherwise it returns a symbol for the file's
	 * type, flagged when the current lock owner of this node is a file lock owner.
	 */
	@Override
	public @NotNull Symbol getOriginSymbol() {
		if (this.modelFile == null) {
			return Symbol.ERROR_16;
		} else {
			ModuleIMDB moduleIMDB = Transaction.current().getIMDB();
			boolean isLockOwner = false;
			LockOwner lockOwner = moduleIMDB.getLockManager().getLockOwner(this);
			if ((lockOwner != null) && lockOwner.isFileLockOwner()) {
				isLockOwner = true;
			}
			return Symbol.createFileSymbol(this.modelFile.getOriginalName(), isLockOwner);
		}
	}

	/**
	 * Fills %1 with this node's name and %2 with the lock owner's name.
	 */
	public LockingException createLockingException(LockOwner owner) {
		return new LockingException(UIText.textDE("Die Datei '%1' wird bereits von '%2' bearbeitet und konnte deswegen nicht gesperrt werden.")
				.param("%1", getNameData()).param("%2", (Data) Text.safeValueOf(owner.getName())).build());
	}

	public boolean containsWebViewUrl() {
		if (this.modelFile != null) {
			String fileName = modelFile.getOriginalName();
			// Only the text after the last dot counts, compared case-insensitively: "Index.HTM"
			// gives true, "a.html.bak" and "readme" give false.
			int lastDotIndex = fileName.lastIndexOf(".");
			if (lastDotIndex > -1) {
				String fileExtension = fileName.substring(lastDotIndex + 1);
				if (fileExtension.equalsIgnoreCase("html")
						|| fileExtension.equalsIgnoreCase("htm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Renaming a node that holds "x.pdf" to "summary" stores "summary.pdf".
	 */
	@Override
	public boolean setName(@NotNull NameData name, boolean validate) {
		NameData withFileExtension = withFileExtension(name);
		return super.setName(withFileExtension, validate);
	}

	@Override
	protected void validateName(NameData name) {
		// Rejects NIL and names whose only dot is the first character, such as ".pdf"; "a.pdf" has
		// its last dot at 1 and passes.
		if (name.isNIL() || name.getGlobalName().stringValue().lastIndexOf(".") == 0) {
			throw new IllegalUserActionException(
				UIText.DE("Bitte geben Sie einen Namen an!"), "RenameFailed");
		}
	}

	@Override
	public boolean setNameWithoutFiring(NameData name) {
		NameData withFileExtension = withFileExtension(name);
		return super.setNameWithoutFiring(withFileExtension);
	}

	@Override
	public NameData getGlobalNameData() {
		// The stored name carries the extension; the global name returned here drops it.
		return nameWithoutExtension(getName().getGlobalName().stringValue());
	}

	@Override
	public URIPathSegment getPathSegment() {
		// The REST path segment comes from the encoded domain ID, not from the name.
		return URIPathSegment.valueOf(AbstractDynamicRQLResourceManager.encode(getDomainID()));
	}

	@Override
	public Resource getParentResource() {
		return new FileNodes();
	}

	/**
	 * Fills the REST view: only RQL children are listed, the description is the serialized media
	 * document, and the file fields are NIL when no file is stored; otherwise the full file
	 * content is loaded.
	 */
	@Read
	public void read(_FileNode2.Read resource) throws ResourceException, DecodingException {
		resource.setName((Name) getNameData());
		resource.setAnyName(AnyName.valueOf(getNameData()));
		resource.setChildrenIterator(IteratorUtil.getTypeFilterIterator(IteratorUtil.createFilterIterator(getChildren().iterator(), (c) -> c instanceof RQLHierarchyElement),  (c) -> (RQLHierarchyElement) c));
		resource.setDescription(Binary.valueOf(MediaPartExternalizer.toByteArray(getMediaDocument())));
		if (this.modelFile == null) {
			resource.setFileName(FileURI.NIL);
			resource.setFileLength(Int64.NIL);
			resource.setFileContent(Binary.NIL);
		} else {
			resource.setFileName(FileURI.valueOf((URIPath) URIPath.TYPE.decode(this.modelFile.getOriginalName())));
			resource.setFileLength(this.modelFile.getOriginalFileSize());
			try {
				resource.setFileContent(Binary.valueOf(IOService.get().loadAndClose(JdkIoBridge.asJdkInputStream(this.modelFile.readModelFile()))));
			} catch (IOException e) {
				throw ResourceIOException.unexpectedIOException(e);
			}
		}
		resource.setIcon(getSymbol());
		resource.setLevel(getPathToParent().size());
		resource.setMaster(this.master);
		RQLHierarchyElement parent = null;
		// A parent that is not an RQLHierarchyElement is reported as null.
		if (getParent() instanceof RQLHierarchyElement) {
			parent = (RQLHierarchyElement) getParent();
		}
		resource.setParent(parent);
		resource.setRowFormat(RowFormat.valueOf(getRowFormatID()));
		resource.fillRowData();
	}

	/**
	 * Each resource getter receives the current value as its default, so fields absent from the
	 * request keep their current values.
	 */
	@Update
	public void update(_FileNode2.Update resource) throws ResourceException, DecodingException {
		setMediaDocument((MediaDocument) MediaPartExternalizer.toMediaPart(resource.getDescription(Binary.valueOf(MediaPartExternalizer.toByteArray(getMediaDocument()))).getBytes()));
		setSymbol(resource.getSymbol(getSymbol()));

		FileURI fileName;
		Binary content;
		if (this.modelFile == null) {
			fileName = FileURI.NIL;
			content = Binary.NIL;
		} else {
			fileName = FileURI.valueOf((URIPath) URIPath.TYPE.decode(this.modelFile.getOriginalName()));
			try {
				content = Binary.valueOf(IOService.get().loadAndClose(JdkIoBridge.asJdkInputStream(this.modelFile.readModelFile())));
			} catch (IOException e) {
				throw ResourceIOException.unexpectedIOException(e);
			}
		}
		// The file is always rebuilt from the resolved content and name, even when neither was
		// sent; setModelFile deletes the previous file.
		setModelFile(ModelRoot.current().getModelFileManager().createModelFile(resource.getFileContent(content).getBytes(), resource.getFileName(fileName).getPath().stringValue(), getObjectID()));
		Node nodeParent = getParent();
		RQLHierarchyElement parentElement = null;
		if (nodeParent instanceof RQLHierarchyElement) {
			parentElement = (RQLHierarchyElement) nodeParent;
		}
		HierarchyElement parent = (HierarchyElement) resource.getParent(parentElement);
		// Parent links change only when the requested parent differs from the current one; Node
		// parents get a remove from the old parent and an addChild, others only setParent.
		if (!Util.equals(parent, nodeParent)) {
			if (parent instanceof Node) {
				if (nodeParent != null) {
					nodeParent.removeChild(this);
				}
				((Node) parent).addChild(this);
			} else {
				setParent(parent);
			}
		}

		setRowFormatID(resource.getRowFormat(RowFormat.valueOf(getRowFormatID())).getRowFormatID());
	}

	/**
	 * The backup holds the file under "ModelFile" and the master's object ID; with no file it only
	 * logs and writes neither.
	 */
	@Override
	protected void fillXMLElement2(LNElement element) {
		super.fillXMLElement2(element);
		if (this.modelFile == null) {
			SarahLogger.infoModelBackup(Text.safeValueOf("backup: snh: FileNode [path=" + getNameAsString() + ", OID=" + getObjectID() + "]: modelFile == null"));
		} else {
			element.addChild(this.modelFile.getXMLElement("ModelFile"));
			if (this.master != null) {
				element.setAttribute("masterNodeOID", Long.toString(this.master.getObjectID()));
			}
		}
	}

	/**
	 * Restores the file from the "ModelFile" child and fixes the name's extension; the master
	 * lookup is queued as an import finalizer, so it runs after this constructor, and a missing
	 * master is logged as fatal, leaving the node without one.
	 */
	private void loadFromXml(LNElement element) {
		setModelFile(new ModelFile(element.getChild("ModelFile")));

		final String masterNodeOID = element.getAttribute("masterNodeOID");
		if (masterNodeOID != null) {
			XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(() -> {
				try {
					this.master = (MasterCapable) IdentifiableManager.current().getIdentifiable(Long.parseLong(masterNodeOID));
					ModelRoot.current().getMasterSlaveFacade().register(this.master, this);
				} catch (IdentifiableNotFoundException e) {
					Logger.fatal(e);
				}
			});
		}

		ensureNameHasExtension();
	}

	/**
	 * Throws RuntimeException when no file is stored.
	 */
	protected final @NotNull ModelFile getModelFile() {
		if (this.modelFile == null) {
			throw new RuntimeException("file not found");
		}
		return this.modelFile;
	}

	/**
	 * Deletes the old file through the manager before replacing it; passing null only deletes.
	 */
	private void setModelFile(@Nullable ModelFile modelFile) {
		if (this.modelFile != null) {
			ModelRoot.current().getModelFileManager().deleteModelFile(this.modelFile);
		}
		this.modelFile = modelFile;
		updateWebViewUrl();
	}

	private void updateWebViewUrl() {
		if (containsWebViewUrl()) {
			this.webViewUrl = "ln:link:oid=" + getObjectID();
		}
	}

	private @NotNull UIText getFileAttributes2() {
		return getModelFile().getFileAttributes();
	}

	private @NotNull Text getFileType() {
		String extension = getFileExtension(getModelFile().getOriginalName());
		// "photo.JPG" gives "(.JPG)"; a name without an extension gives NIL.
		return (extension.isEmpty() ? Text.NIL : Text.safeValueOf("(." + extension + ")"));
	}

	/**
	 * Returns the last dot-separated part when there is more than one part: "a.b.c" gives "c",
	 * "readme" gives "". Because split drops trailing empty parts, "file." gives "", while
	 * ".bashrc" gives "bashrc".
	 */
	private @NotNull String getFileExtension(String fileName) {
		String[] splitString = splitNameParts(fileName);
		return (splitString.length > 1 ? splitString[splitString.length - 1] : "");
	}

	private @NotNull String[] splitNameParts(@Nullable String fileName) {
		return (fileName == null ? new String[0] : fileName.split("\\."));
	}

	/**
	 * Cuts at the last occurrence of the extension with its dot: "archive.tar.gz" becomes
	 * "archive.tar".
	 */
	private @NotNull Name nameWithoutExtension(@Nullable String name) {
		if (name == null) {
			return Name.NIL;
		}
		String[] splitString = splitNameParts(name);
		if (splitString.length < 2) {
			return Name.safeValueOf(name);
		}
		String fileExtension = getFileExtension(name);
		if (StringUtil.isEmpty(fileExtension)) {
			return Name.safeValueOf(name);
		}
		return Name.safeValueOf(name.substring(0, name.lastIndexOf("." + fileExtension)));
	}

	/**
	 * Only a client session can report true, and only when its upload manager accepts the original
	 * file name for workspace file nodes.
	 */
	private boolean isFileExecutable() {
		Session session = SessionManager.currentSession();
		if (session instanceof CalnoLioClientSession) {
			CalnoLioClientSession lsession = (CalnoLioClientSession) session;
			return lsession.getUploadManager().isUploadValid(getModelFile().getOriginalName(), FileContextType.LNWorkspaceFileNode);
		}
		return false;
	}

	private void ensureNameHasExtension() {
		String oldExtension = getFileExtension(getModelFile().getOriginalName());
		String name = getNameData().getGlobalName().stringValue();
		// A name that is empty or only ".ext" falls back to "unnamed". It is stored only when an
		// extension exists: an empty name with the file "a.pdf" becomes "unnamed.pdf".
		if (name.isEmpty() || name.equals("." + oldExtension)) {
			name = "unnamed";
		}
		if (!StringUtil.isEmpty(oldExtension) && !name.endsWith("." + oldExtension)) {
			setNameWithoutFiring(Name.safeValueOf(name + "." + oldExtension));
		}
		if (!StringUtil.isEmpty(oldExtension)) {
			WorkspaceManager wm = ModelRoot.current().getWorkspaceManager();
			// In the legacy whitelist case, the extension of an imported file is added to the
			// upload whitelist.
			if (wm.isLegacyCaseForUploadWhitelist()) {
				wm.addUploadWhitelistFileExtensionIfAbsent(oldExtension);
			}
		}
	}

	/**
	 * Keeps the current base name and takes the new file's extension. "report.pdf" with the new
	 * file "data.csv" becomes "report.csv". A file without an extension leaves "report", and an
	 * empty base name takes the file's original name.
	 */
	private void updateNameFromFile() {
		String oldName = nameWithoutExtension(getName().getGlobalName().stringValue()).stringValue();
		String oldExtension = getFileExtension(getModelFile().getOriginalName());

		if (StringUtil.isEmpty(oldExtension)) {
			forceName(Name.safeValueOf(oldName));
		} else if (StringUtil.isEmpty(oldName) && this.modelFile != null) {
			forceName(Name.safeValueOf(this.modelFile.getOriginalName()));
		} else {
			forceName(Name.safeValueOf(oldName + "." + oldExtension));
		}
	}

	/**
	 * Leaves the name unchanged when there is no file, the file has no extension, or the name
	 * already ends with it; "notes" with the file "x.txt" becomes "notes.txt".
	 */
	private @NotNull NameData withFileExtension(@NotNull NameData newName) {
		String name = newName.getGlobalName().stringValue();
		if (this.modelFile == null) {
			return newName;
		}
		String fileExtension = getFileExtension(getModelFile().getOriginalName());
		if (StringUtil.isEmpty(fileExtension) || name.endsWith("." + fileExtension)) {
			return newName;
		}
		return Name.safeValueOf(name + "." + fileExtension);
	}
}
