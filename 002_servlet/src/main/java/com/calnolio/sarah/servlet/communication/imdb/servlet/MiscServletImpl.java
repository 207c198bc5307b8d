/*
 * Answers client requests by resolving object IDs through IdentifiableManager.current(). The
 * requests cover download keys, pasting folder elements, navigation points, file and image bytes,
 * child lists, printable books and a blocking database backup. Most methods look up an
 * Identifiable, check its runtime type, and then return a view or data. Otherwise they wrap
 * IdentifiableNotFoundException in ServerAccessException or return null. Printing walks the
 * chapter tree recursively through createMediaDocument and createMediaBlocks. Pasting first checks
 * isInOtherTree and can demand user confirmation before moving or copying anything.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocumentImageHolder;
import com.calnolio.identifiable.server.model.Sortable;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationPointFactory;
import com.calnolio.lisa.doc.MediaDocumentBookProvider;
import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.ChapterBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.TranslatableChapter;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.FileNode2;
import com.calnolio.sarah.database.model.tree.LinkNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.UrlNode;
import com.calnolio.sarah.database.model.util.DownloadableModelFileOwner;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.servlet.BlockHandlerFactory;
import com.calnolio.sarah.server.config.SystemDatabaseBackupRestoreUtil;
import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.sarah.shared.container.BlockContainerHandler;
import com.calnolio.sarah.shared.delayedExecution.DeleteElementsParameter;
import com.calnolio.sarah.shared.misc.DeleteUserActionResponseContainer;
import com.calnolio.user.shared.misc.ImageContainer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;
import ln.base_util.Castable;
import ln.imdb.ModuleIMDB;
import ln.imdb.txn.Transaction;

import calnolio.api.rest.Resource;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.api.rest.exceptions.ResourceNotFoundException;
import calnolio.plaf.jre.service.res.ResourceUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MiscServletImpl extends AbstractIMDBServlet implements MiscServlet {
	/**
	 * Deletion logic is delegated to this helper; it is the servlet's only instance state.
	 */
	private MiscServletHelper helper = new MiscServletHelper();

	/**
	 * Yields a key only for a FileNode2 that contains a web-view URL; unknown OIDs, other types,
	 * nodes without that URL and lookup failures while creating the key all return null rather
	 * than raising an error.
	 */
	@Nullable
	@Override
	public String executeReadingCreateDownloadKeyForFileNodeOID(final long fileNodeOID) {
		Identifiable element;

		try {
			element = IdentifiableManager.current().getIdentifiable(fileNodeOID);
		} catch (final IdentifiableNotFoundException e) {
			return null;
		}

		if (element instanceof FileNode2) {
			try {
				if (((FileNode2) element).containsWebViewUrl()) {
					return ((FileNode2) element).createDownloadKey();
				}
			} catch (final IdentifiableNotFoundException ignored) {
				// ohne Download-Key weiter
			}
		}

		return null;
	}

	/**
	 * Moves or copies the elements into the target folder in array order. Unknown OIDs abort
	 * through getIdentifiableThrowRuntimeException. If the caller has not confirmed and any
	 * element sits under a different root folder than the target, nothing is changed. Instead an
	 * IllegalUserActionException with key "FolderElementCopyAskForChange" carries a prompt, so the
	 * client can ask the user and resend with confirmedByUser set to true.
	 */
	@Override
	public void executeWritingPasteFolderElements(@NotNull final IdentifiableView[] elements, final long pasteFolderOID, final boolean confirmedByUser,
	                                              final boolean copy) {
		final IdentifiableManager manager = IdentifiableManager.current();
		final Folder pasteFolder = manager.getIdentifiableThrowRuntimeException(pasteFolderOID);

		// 0. Wenn die Elemente aus einem anderen Baum kommen => Überprüfe ob die Nutzeraktion wirklich ausgeführt werden soll
		if (!confirmedByUser && isInOtherTree(elements, pasteFolder)) {
			throw new IllegalUserActionException(createPasteConfirmText(elements, copy), "FolderElementCopyAskForChange");
		}

		for (final IdentifiableView element : elements) {
			final FolderElement folderElement = manager.getIdentifiableThrowRuntimeException(element.getObjectID());

			// 1. Kopiert oder verschiebt das Element in den Zielordner
			if (copy) {
				// The copy is attached to the target folder, while the original keeps its current
				// parent.
				folderElement.createCopy().setParent(pasteFolder);

			} else {
				folderElement.setParent(pasteFolder);
			}
		}
	}

	@Override
	public DeleteUserActionResponseContainer deleteAndGetNotDeletableViews(@NotNull final DeleteElementsParameter deleteElementsParameter) {
		// The helper needs the session as an LNFCSession, so this cast fails for any other session
		// type.
		final LNFCSession session = (LNFCSession) getSession();
		return this.getHelper().deleteAndGetNotDeletableViews(deleteElementsParameter.getViewsToDelete(), session);
	}

	/**
	 * Parse errors and navigation failures both surface as IllegalUserActionException, so callers
	 * see one exception type for a bad reference.
	 */
	@Override
	public InternalNavigationPoint readInternalNavigationPoint(final String internalReference) {
		final InternalURL internalURL;

		try {
			internalURL = InternalURL.tryParseInternalReference(internalReference);
		} catch (final MalformedURLException e) {
			throw new IllegalUserActionException(e);
		}

		final NavigationPointFactory factory = ModelRoot.current().getInternalNavigationPointFactory();

		try {
			return factory.toInternalNavigationPoint(internalURL);
		} catch (final NavigationException e) {
			throw new IllegalUserActionException(LNException.getMessageDataFrom(e));
		}
	}

	/**
	 * Works like readInternalNavigationPoint, except the reference carries a "uri" parameter that
	 * names a REST resource. That resource is loaded and unwrapped to a DefaultIdentifiable, and
	 * its OID is written into the parsed URL before the factory resolves it.
	 */
	@Override
	public InternalNavigationPoint readInternalURINavigationPoint(final String uri) {
		final InternalURL internalURL;

		try {
			// Extract the OID
			internalURL = InternalURL.tryParseInternalReference(uri);
			final VarChar uuri = VarChar.valueOf(internalURL.getString("uri"));

			// The raw parameter value is converted to a URIPath so ResourceUtil can locate the
			// resource.
			final URIPath path = URIPath.TYPE.convert(uuri);
			final Resource resource = ResourceUtil.loadResource(Resource.class, path);
			final DefaultIdentifiable identifiable = toIdentifiable(resource);

			// This must happen before toInternalNavigationPoint, because the factory reads the
			// object ID from the URL.
			internalURL.putObjectID(identifiable.getObjectID());

		} catch (final MalformedURLException | ResourceException e) {
			throw new IllegalUserActionException(LNException.getMessageDataFrom(e));
		}

		final NavigationPointFactory factory = ModelRoot.current().getInternalNavigationPointFactory();

		try {
			return factory.toInternalNavigationPoint(internalURL);
		} catch (final NavigationException e) {
			throw new IllegalUserActionException(LNException.getMessageDataFrom(e));
		}

	}

	/**
	 * Returns the OID of the workspace manager's root folder, which clients can use as the top of
	 * the workspace tree.
	 */
	@Override
	public long readWorkspaceManagerRootFolderOID() {
		return ModelRoot.current().getWorkspaceManager().getRootFolder().getObjectID();
	}

	/**
	 * Returns normally when the object may be killed. Otherwise it throws a ServerAccessException
	 * with key "NotKillable", whose text joins every rejecting reason, in list order, into one
	 * MediaDocument. An unknown OID also throws.
	 */
	@Override
	public void readIsKillable(final long objectID) throws ServerAccessException {
		final Identifiable identifiable;

		try {
			identifiable = IdentifiableManager.current().getIdentifiable(objectID);

			final Optional<List<MediaBlock>> oReasons = identifiable.getKillRejectingReasons();

			if (oReasons.isPresent()) {
				final MediaDocument document = new MediaDocument();

				for (final MediaBlock reason : oReasons.get()) {
					document.addBlock(reason);
				}

				throw new ServerAccessException(document.getTextBlock(), "NotKillable", null);
			}

		} catch (final IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * The looked-up object is cast to Sortable, so an object of another type raises
	 * ClassCastException rather than ServerAccessException. The returned views keep the order of
	 * getSortableChildren.
	 */
	@NotNull
	@Override
	public List<IdentifiableView> readChildrenList(final long oid) throws ServerAccessException {
		final Sortable parentIdentifiable;

		try {
			parentIdentifiable = (Sortable) IdentifiableManager.current().getIdentifiable(oid);
		} catch (final IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}

		final List<? extends Identifiable> items = parentIdentifiable.getSortableChildren();
		final List<IdentifiableView> out = new ArrayList<>(items.size());

		for (final Identifiable identifiable : items) {
			out.add(identifiable.createIdentifiableView());
		}

		return out;
	}

	/**
	 * Reads the entire model file into memory; try-with-resources closes the tunnel even when
	 * reading fails.
	 */
	@Override
	public byte[] readFile(final String path) throws ServerAccessException {
		try (final RByteTunnel tunnel = ModelRoot.current().getModelFileManager().readModelFile(path)) {
			return tunnel.readRemaining();
		} catch (final IOException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Finds the element whose view can be used for downloading. A direct
	 * DownloadableModelFileOwner returns its own view. A link follows owners through any chain of
	 * links, so link A pointing to link B pointing to file F returns F's view. Every other case
	 * throws ServerAccessException with the requested OID.
	 */
	@NotNull
	@Override
	public IdentifiableView readDownloadableFile(final long fileOID) throws ServerAccessException {
		Identifiable identifiable;

		try {
			identifiable = IdentifiableManager.current().getIdentifiable(fileOID);
		} catch (final IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}

		// elemente, die direkt owner von downloadbaren Modelfiles sind
		if (identifiable instanceof DownloadableModelFileOwner) {
			return identifiable.createIdentifiableView();
		}

		// links auf solche Elemente sollen auch heruntergeladen werden können
		if (identifiable instanceof LinkNode) {

			Node owner = ((LinkNode) identifiable).getOwner();

			// The loop stops at the first owner that is not a LinkNode, including a null owner,
			// which then fails the instanceof check below.
			while (owner instanceof LinkNode) {
				owner = ((LinkNode) owner).getOwner();
			}


			if (owner instanceof DownloadableModelFileOwner) {
				return owner.createIdentifiableView();
			}
		}

		throw new ServerAccessException(new IdentifiableNotFoundException(fileOID));
	}

	/**
	 * Returns the stored image bytes; an object that is not an image holder raises
	 * IllegalArgumentException rather than ServerAccessException.
	 */
	@Override
	public byte[] readPersistentImage(final long imageOID) throws ServerAccessException {
		final Identifiable identifiable;

		try {
			identifiable = IdentifiableManager.current().getIdentifiable(imageOID);
		} catch (final IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}

		if (identifiable instanceof PersistentMediaDocumentImageHolder) {
			return ((PersistentMediaDocumentImageHolder) identifiable).getImageData();
		}

		throw new IllegalArgumentException("object is no persistentImageHolder");
	}

	/**
	 * Same lookup as readPersistentImage, but it packs the bytes together with the holder's width
	 * and height into a fresh ImageContainer.
	 */
	@NotNull
	@Override
	public ImageContainer readPersistentImageContainer(final long imageOID) throws ServerAccessException {
		final Identifiable identifiable;

		try {
			identifiable = IdentifiableManager.current().getIdentifiable(imageOID);
		} catch (final IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}

		if (identifiable instanceof PersistentMediaDocumentImageHolder) {
			final PersistentMediaDocumentImageHolder holder = (PersistentMediaDocumentImageHolder) identifiable;
			final ImageContainer out = ImageContainer.createEmpty();
			out.setImage(null, holder.getImageData(), holder.getImageWidth(), holder.getImageHeight());

			return out;
		}

		throw new IllegalArgumentException("object is no persistentImageHolder");
	}


	/**
	 * Pure delegation: the model file manager builds the key from the file group, the file ID and
	 * the owning element's OID.
	 */
	@NotNull
	@Override
	public String readDownloadKey(final String fileGroupId, final String uniqueFileId, final long owningModelElementOID) {
		return ModelRoot.current().getModelFileManager().createDownloadKey(fileGroupId, uniqueFileId, owningModelElementOID);
	}

	/**
	 * Builds a book rooted at the chapter in the requested locale. The lambda passed to the
	 * provider returns false for FileNode2 and UrlNode and true for every other node. An OID of a
	 * non-Chapter object raises ClassCastException.
	 */
	@NotNull
	@Override
	public MediaDocument executeReadingCreateBook(final long chapterOID, final String localeKey) throws ServerAccessException {
		final Chapter chapter;

		try {
			chapter = (Chapter) IdentifiableManager.current().getIdentifiable(chapterOID);
		} catch (final IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}

		final UILocale locale = UILocale.getUILocale(localeKey);
		final MediaDocumentBookProvider provider = new MediaDocumentBookProvider(chapter, locale, aNode -> {
			if (aNode instanceof FileNode2) {
				return false;

			} else if (aNode instanceof UrlNode) {
				return false;

			} else {

				return true;
			}
		});

		return provider.getMediaDocument();
	}

	/**
	 * Printing variant that accepts any Node and builds the document with createMediaDocument
	 * instead of MediaDocumentBookProvider. There only FileNode2 chapters are skipped.
	 */
	@NotNull
	@Override
	public MediaDocument executeReadingCreateBookForPrinting(final long oid, final String localeKey) throws ServerAccessException {
		try {
			final UILocale locale = UILocale.getUILocale(localeKey);
			final Node element = (Node) IdentifiableManager.current().getIdentifiable(oid);

			return createMediaDocument(element, locale);
		} catch (final IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	@Override
	public String readServerUILocaleKey() {
		// Returns the key of the server-side translation service's locale.
		return UILocaleManager.getInstance().getTranslationService(false).getKey();
	}

	/**
	 * Runs the backup on a new thread and waits for it, so the caller blocks until the backup
	 * finishes. Failures inside the backup arrive as ExecutionException, and an interrupt while
	 * waiting arrives as InterruptedException; both become ServerAccessException.
	 */
	public void executeReadingCreateSystemDatabaseBackup() throws ServerAccessException {
		try {
			// The release directory is resolved on the calling thread and captured by the task
			// before the worker thread starts.
			final SwReleaseDirectory currentVersion = SarahPathes.getInstance().getCurrentVersion();
			final FutureTask<Void> task = new FutureTask<>(() -> {
				SystemDatabaseBackupRestoreUtil.createDatabaseBackup(currentVersion);
				return null;
			});

			final Thread t = new Thread(task);
			t.start();
			task.get();  // Blocks until the backup is created.
		} catch (final InterruptedException | ExecutionException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * Maps each view's OID to a readable path of its link node. One view that is unknown or not a
	 * LinkNode aborts the whole call with IllegalUserActionException key "IdentifiableNotFound".
	 * Duplicate views write the same entry again.
	 */
	@NotNull
	@Override
	public Map<Long, String> createPathToOIDMap(@NotNull final List<? extends IdentifiableView> views) {
		final Map<Long, String> map = new HashMap<>();
		final IdentifiableManager identifiableManager = IdentifiableManager.current();

		for (final IdentifiableView view : views) {
			final Identifiable identifiable;

			try {
				identifiable = identifiableManager.getIdentifiable(view.getObjectID());

				if (identifiable instanceof LinkNode) {
					final String pathString = this.buildPathString((LinkNode) identifiable);
					map.put(view.getObjectID(), pathString);

				} else {
					throw new IllegalUserActionException(Text.valueOf("No link node: " + view.getObjectID()),
							"IdentifiableNotFound");
				}
			} catch (final IdentifiableNotFoundException e) {
				throw new IllegalUserActionException(Text.valueOf("Unknown oid: " + view.getObjectID()),
						"IdentifiableNotFound");
			}
		}

		return map;
	}

	@Override
	public long readDatabaseSizeInBytes() {
		// Memory is reported per module, so the key of the current transaction's IMDB selects
		// which figure is returned.
		final ModuleIMDB imdb = Transaction.current().getIMDB();
		return MemoryUsageManager.instance().getMemoryInformationInBytes(imdb.getModuleKey());
	}

	/**
	 * Returns null for an unknown OID instead of throwing.
	 */
	@Nullable
	@Override
	public IdentifiableView readIdentifiableView(final long oid) {
		final Identifiable identifiable;

		try {
			identifiable = IdentifiableManager.current().getIdentifiable(oid);
			return identifiable.createIdentifiableView();
		} catch (final IdentifiableNotFoundException e) {
			return null;
		}
	}

	/**
	 * BlockHandlerFactory chooses the handler from the object's type; only a missing OID is
	 * converted to ServerAccessException.
	 */
	@NotNull
	@Override
	public BlockContainerHandler readBlockContainerHandler(final long objectID) throws ServerAccessException {
		final Identifiable identifiable;

		try {
			identifiable = IdentifiableManager.current().getIdentifiable(objectID);
			return BlockHandlerFactory.getBlockContainerHandler(identifiable);
		} catch (final IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	/**
	 * PDF properties are copied from the chapter, or for a link node from its owner, then the
	 * recursively built blocks are appended in order. Other node types keep the document's default
	 * properties.
	 */
	@NotNull
	private MediaDocument createMediaDocument(final Node rootElement, final UILocale locale) {
		final MediaDocument document = new MediaDocument();

		if (rootElement instanceof Chapter) {
			document.setPDFProperties(((Chapter) rootElement).getMediaDocument().getPDFProperties());

		} else if (rootElement instanceof LinkNode) {
			// The link's owner is cast to Chapter, so a link to any other node type raises
			// ClassCastException here.
			document.setPDFProperties(((Chapter) ((LinkNode) rootElement).getOwner()).getMediaDocument().getPDFProperties());
		}

		final List<MediaBlock> blocks = createMediaBlocks(rootElement, locale);
		for (final MediaBlock block : blocks) {
			document.addBlock(block);
		}

		return document;
	}

	/**
	 * Starts with the chapter's own blocks, in its locale version if it is translatable. Then each
	 * non-file chapter child adds a ChapterBlock with the child's localized name, hyperlink
	 * targets and its recursively built content. For a link root, content comes from the owner
	 * chapter, but hyperlink IDs come from the link's own children.
	 */
	private List<MediaBlock> createMediaBlocks(final Node rootNode, final UILocale locale) {
		final List<MediaBlock> blockList = new ArrayList<>();
		final Node startNode = rootNode instanceof LinkNode ? ((LinkNode) rootNode).getOwner() : rootNode;
		final Chapter startElement = (Chapter) startNode;

		// Füge alle Blöcke des Dokumentes dieses Kapitels hinzu.
		final MediaDocument rightDocument = getChapterMediaDocument(startElement, locale);
		Collections.addAll(blockList, rightDocument.getBlockChildren());

		// Index i pairs each chapter child with the node child at the same position, so both lists
		// must have the same order and length.
		final List<Node> nodeChildren = getChildNodes(rootNode);
		final Chapter[] chapterChildren = startElement.getChapterChildren();

		for (int i = 0; i < chapterChildren.length; i++) {
			final Chapter chapter = chapterChildren[i];

			// Skipped file chapters still advance i, which keeps the pairing with nodeChildren
			// aligned.
			if (chapter instanceof FileNode2) {
				continue;
			}

			final ChapterBlock chapterBlock = new ChapterBlock(chapter.getName(locale));

			// A link child gets two targets, its own OID and its owner's; link 12 pointing to
			// chapter 7 yields {"12", "7"}, so either ID can serve as a target.
			if (nodeChildren.get(i) instanceof LinkNode) {
				final LinkNode linkNode = (LinkNode) nodeChildren.get(i);
				chapterBlock.addHyperlinkTarget(new String[]{String.valueOf(linkNode.getObjectID()),
						String.valueOf(linkNode.getOwner().getObjectID())});

			} else {
				chapterBlock.addHyperlinkTarget(new String[]{String.valueOf(nodeChildren.get(i).getObjectID())});
			}

			// Recursion descends through the chapter itself, so nested chapters produce nested
			// ChapterBlocks.
			final List<MediaBlock> children = createMediaBlocks((Node) chapter, locale);
			children.forEach(chapterBlock::addBlock);
			blockList.add(chapterBlock);
		}

		return blockList;
	}

	/**
	 * Copies the children in index order, which createMediaBlocks relies on for pairing.
	 */
	private List<Node> getChildNodes(final Node rootNode) {
		final List<Node> result = new ArrayList<>();

		for (int i = 0; i < rootNode.getChildCount(); i++) {
			result.add(rootNode.getChild(i));
		}

		return result;
	}

	/**
	 * Only translatable chapters use the locale; the others return their single document.
	 */
	private MediaDocument getChapterMediaDocument(final Chapter chapter, final UILocale locale) {
		if (chapter instanceof TranslatableChapter) {
			return ((TranslatableChapter) chapter).getMediaDocument(locale);
		} else {
			return chapter.getMediaDocument();
		}
	}

	/**
	 * Joins the toString of each path element with " -> " and puts no separator after the last.
	 * For example, [Root, Docs, Link] gives "Root -> Docs -> Link", in the order getPathToRoot
	 * returns.
	 */
	private String buildPathString(final LinkNode node) {
		final HierarchyElement[] pathToRoot = node.getPathToRoot();
		final StringBuilder pathBuilder = new StringBuilder();

		for (int i = 0; i < pathToRoot.length; i++) {
			final HierarchyElement element = pathToRoot[i];
			pathBuilder.append(element.toString());

			if (i < pathToRoot.length - 1) {
				pathBuilder.append(" -> ");
			}
		}

		return pathBuilder.toString();
	}

	/**
	 * Castable resources are unwrapped first. Anything that is still not a DefaultIdentifiable
	 * raises ResourceNotFoundException, which readInternalURINavigationPoint turns into
	 * IllegalUserActionException.
	 */
	private DefaultIdentifiable toIdentifiable(final Resource resource) throws ResourceNotFoundException {
		Object entity = resource;

		if (resource instanceof Castable) {
			entity = ((Castable) resource).getCastedInstance();
		}

		if (!(entity instanceof DefaultIdentifiable)) {
			throw new ResourceNotFoundException(Text.valueOf("Bitte geben Sie eine gültige URI an!"));
		}

		return (DefaultIdentifiable) entity;
	}

	private MiscServletHelper getHelper() {
		return this.helper;
	}

	/**
	 * Climbs getParent from the target folder to its root and then does the same for each element.
	 * A folder starts from itself, and any other element starts from its parent. Returns true at
	 * the first element whose root OID differs, and false when all roots match or the array is
	 * empty.
	 */
	private boolean isInOtherTree(final IdentifiableView[] elements, final Folder pasteFolder) {
		Folder root = pasteFolder;

		while (root.getParent() != null) {
			root = root.getParent();
		}

		final long rootOID = root.getObjectID();

		for (final IdentifiableView element: elements) {
			final FolderElement folderElement = IdentifiableManager.current().getIdentifiableThrowRuntimeException(element.getObjectID());
			Folder elementRoot = folderElement instanceof Folder ? (Folder) folderElement : folderElement.getParent();

			// The assert only runs when assertions are enabled, so in normal runs a parentless
			// non-folder element fails in the loop below.
			assert elementRoot != null : "snh: parent must not be null!";
			while (elementRoot.getParent() != null) {
				elementRoot = elementRoot.getParent();
			}

			if (elementRoot.getObjectID() != rootOID) {
				return true;
			}
		}

		return false;
	}

	@NotNull
	private UIText createPasteConfirmText(final IdentifiableView[] elements, final boolean copy) {
		if (elements.length == 1) {
			final String name = IdentifiableManager.current().getIdentifiableThrowRuntimeException(elements[0].getObjectID()).getNameAsString();

			if (copy) {
				return UIText.textDE("Möchten Sie das Element '%1' wirklich hierher kopieren?")
						.param("%1", Text.safeValueOf(name)).build();
			} else {
				return UIText.textDE("Möchten Sie das Element '%1' wirklich hierher verschieben?")
						.param("%1", Text.safeValueOf(name)).build();
			}

		} else {
			if (copy) {
				return UIText.textDE("Möchten Sie die %1 gewählten Elemente wirklich hierher kopieren?")
						.param("%1", elements.length).build();
			} else {
				return UIText.textDE("Möchten Sie die %1 gewählten Elemente wirklich hierher verschieben?")
						.param("%1", elements.length).build();
			}
		}
	}
}
