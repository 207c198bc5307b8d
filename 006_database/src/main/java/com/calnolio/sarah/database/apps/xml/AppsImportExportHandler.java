/*
 * Provides XML import and export for the program library model. Export always writes version 1.1,
 * while import accepts version handlers for 1.0 and 1.1. After an import, and whenever
 * initializeMissingBlueprints runs, the code makes sure three root folders with fixed IDs exist.
 * It adds a default blueprint under the standard folder for each built-in descriptor that has
 * none, and recomputes the deprecated flag of every standard blueprint by comparing its
 * version-less program URI with the descriptors. It then sorts the standard folder in descriptor
 * order. An import also registers a listener that, once the restore finishes, refreshes each
 * standard blueprint from its descriptor file and kills deprecated blueprints that have no
 * instances.
 */
package com.calnolio.sarah.database.apps.xml;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.sarah.database.apps.Apps;
import com.calnolio.sarah.database.apps.BlueprintFolder;
import com.calnolio.sarah.database.apps.DefaultBlueprint;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.model.xml.XMLModelSupport;
import com.calnolio.sarah.server.model.xml.XMLModelVersionHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIName;
import ln.base_data.other.RowFormat;
import ln.base_data.text.NameData;
import ln.base_data.uri.URI;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.imdb.DatabaseException;

import org.jetbrains.annotations.NotNull;

public class AppsImportExportHandler implements XMLModelSupport<Apps> {
	
	/**
	 * The model read from and written to; it is set only in the constructor.
	 */
	private Apps apps;
	
	public AppsImportExportHandler(@NotNull Apps apps) {
		
		this.apps = apps;
	}
	
	@NotNull
	public String getSubModelKey() {
		
		return "ProgramLibrary";
	}
	
	@Override
	public Apps getModel() {
		
		return apps;
	}
	
	public XMLModelVersionHandler<Apps> createVersionHandler(String versionId) {
		
		// Only "1.0" and "1.1" map to handlers; any other ID raises IllegalArgumentException.
		if (Util.equals(versionId, "1.1")) {
			
			return new AppsModelVersionHandler_Version1_1();
		}
		if (Util.equals(versionId, "1.0")) {
			
			return new AppsModelVersionHandler_Version1();
		}
		throw new IllegalArgumentException("snh: invalid versionID for legacy");
	}
	
	@Override
	public void importXML(XMLFileReader in) {
		
		// The default import runs first, so the blueprint tree exists before the setup steps
		// inspect it.
		XMLModelSupport.super.importXML(in);
		
		// Passing true registers the restore listener. When initializeMissingBlueprints later
		// calls setUpBlueprints again, findMissingDescriptors already sees the blueprints added
		// here, so none are added twice.
		setUpBlueprints(true);
		
		sortStandardBlueprints();
		
		initializeMissingBlueprints();
	}
	
	public void exportXML(@NotNull XMLFileWriter out) {
		
		new AppsModelVersionHandler_Version1_1().xmlWriteModelInVersion(out, apps);
	}
	
	public void initializeMissingBlueprints() {
		
		// Each folder is created only when no identifiable with its fixed ID exists, so repeated
		// calls create nothing new.
		if (IdentifiableManager.current().getIdentifiableOptional(5101L).isEmpty()) {
			
			BlueprintFolder standardFolder = new BlueprintFolder(5101L,
					(NameData) UIName.DE("Standard"));
			addRootFolder(standardFolder);
			
			apps.setStandardBlueprintRootFolder(standardFolder);
		}
		
		if (IdentifiableManager.current().getIdentifiableOptional(5103L).isEmpty()) {
			
			BlueprintFolder outdatedFolder = new BlueprintFolder(5103L,
					(NameData) UIName.DE("Archiviert"));
			outdatedFolder.setRowFormatID(RowFormat.FORMAT_FOLDER_4_STANDARD_BOLD.getRowFormatID());
			
			// Unlike the other two folders, the archive folder is not added as a root folder; it
			// only gets the bold row format and is registered as the outdated folder.
			apps.setOutdatedBlueprintFolder(outdatedFolder);
		}
		
		if (IdentifiableManager.current().getIdentifiableOptional(5102L).isEmpty()) {
			
			BlueprintFolder clientFolder = new BlueprintFolder(5102L,
					(NameData) UIName.DE("Benutzerdefiniert"));
			
			addRootFolder(clientFolder);
			
			apps.setOtherBlueprintRootFolder(clientFolder);
		}
		
		// Runs after the folders exist, because new default blueprints are placed under the
		// standard root folder.
		setUpBlueprints(false);
		
		sortStandardBlueprints();
	}
	
	private void setUpBlueprints(boolean forImport) {
		
		// Missing descriptors are added before deprecation is marked, so the new blueprints are
		// also checked against the descriptor URIs.
		findMissingDescriptors().forEach(this::addDefaultBlueprint);
		
		markDeprecatedBlueprints();
		
		if (forImport) {
			
			XMLRestoreContext.current().registerRestoreFinishedListener(this::onRestoreFinished);
		}
	}
	
	private void sortStandardBlueprints() {
		
		List<FolderElement> list = apps.getStandardBlueprintRootFolder().getSortableChildren();
		
		List<String> order = AppDescriptor2.DEFAULT_APP_DESCRIPTORS.stream().map(AppDescriptor2::getLnprgFileName)
				.collect(Collectors.toList());
		
		// Two default blueprints compare by the position of their program file name in descriptor
		// order. With descriptors [a, b], a sorts before b, and a name not in the list gets index
		// -1 and sorts first. Any pair involving a folder goes to compareFolderElements, and all
		// other pairs compare by translated name.
		list.sort((o1, o2) -> {
			
			if (o1 instanceof DefaultBlueprint && o2 instanceof DefaultBlueprint) {
				
				return order.indexOf(((DefaultBlueprint) o1).getProgramFileName())
						- order.indexOf(((DefaultBlueprint) o2).getProgramFileName());
			}
			
			if (o1 instanceof Folder || o2 instanceof Folder) {
				
				return compareFolderElements(o1, o2);
			}
			return o1.getNameData().translateToName().compareTo(o2.getNameData().translateToName());
		});
		
		apps.getStandardBlueprintRootFolder().sort(list);
	}
	
	/**
	 * Called only when at least one argument is a Folder. Two folders compare by name, and a
	 * folder sorts after a non-folder.
	 */
	private int compareFolderElements(FolderElement o1, FolderElement o2) {
		
		if (o1 instanceof Folder && o2 instanceof Folder) {
			
			return o1.getNameData().translateToName().compareTo(o2.getNameData().translateToName());
		}
		if (o1 instanceof Folder) {
			
			return 1;
		}
		if (o2 instanceof Folder) {
			
			return -1;
		}
		throw new IllegalStateException("snh: o1 nor o2 is a folder");
	}
	
	private void onRestoreFinished(XMLRestoreContext ctx) throws DatabaseException {
		
		// update all!
		for (Iterator<DefaultBlueprint> it = iterateBlueprints(apps); it.hasNext();) {
			
			updateBlueprint(it.next());
		}
		
		// kill deprecated blueprints that have no instances
		for (DefaultBlueprint bp : collectDeprecatedBlueprints(apps)) {
			
			if (bp.getAllInstances().hasNext() == false) {
				
				bp.kill();
			}
		}
	}
	
	private List<AppDescriptor2> findMissingDescriptors() {
		
		HashSet<URI> modelKeys = new HashSet<>();
		
		// Stores version-less program URIs, so a blueprint holding an older version of a
		// descriptor's program still counts as present, and no second blueprint is added for it.
		blueprintIterator() //
				.forEachRemaining(blueprint //
						-> modelKeys.add(DefaultBlueprint.truncateVersionFromURI(blueprint.getIDEFileHeader().getProgramID())));
		
		List<AppDescriptor2> list = AppDescriptor2.DEFAULT_APP_DESCRIPTORS.stream()
				.filter(descriptor -> modelKeys.contains(DefaultBlueprint.truncateVersionFromURI(descriptor.getURI())) == false)
				.collect(Collectors.toList());
		
		return list;
	}
	
	private void markDeprecatedBlueprints() {
		
		Set<URI> deploymentURIs = AppDescriptor2.DEFAULT_APP_DESCRIPTORS.stream()
				.map(descriptor -> DefaultBlueprint.truncateVersionFromURI(descriptor.getURI())).collect(Collectors.toSet());
		
		// The flag is set both ways on every call, so a blueprint whose URI is again among the
		// descriptors is no longer deprecated.
		IteratorUtil.buildList(blueprintIterator()).forEach(bp -> {
			
			// all blueprints whose URI is not in the list of descriptor URIs are deprecated
			
			boolean deprecated = deploymentURIs.contains(
					DefaultBlueprint.truncateVersionFromURI(bp.getIDEFileHeader().getProgramID())) == false;
			
			bp.setDeprecated(deprecated);
		});
	}
	
	private Iterator<DefaultBlueprint> blueprintIterator() {
		
		// Walks only the standard root folder's tree, mapping each DefaultBlueprint to itself and
		// every other element to null.
		return IteratorUtil.getTypeFilterIterator(
				IteratorUtil.getTreeIterator(apps.getStandardBlueprintRootFolder()), element -> {
					if (element instanceof DefaultBlueprint) {
						
						return (DefaultBlueprint) element;
					}
					return null;
				});
	}
	
	private void addDefaultBlueprint(AppDescriptor2 descriptor) {
		
		// The new blueprint is built from the descriptor's file name and stream and attached under
		// the standard root folder.
		new DefaultBlueprint(descriptor.getLnprgFileName(), descriptor.getInputStream())
				.setParent(apps.getStandardBlueprintRootFolder());
	}
	
	private void addRootFolder(BlueprintFolder folder) {
		
		folder.setRowFormatID(RowFormat.FORMAT_FOLDER_4_STANDARD_BOLD.getRowFormatID());
		apps.addBlueprintRootFolder(folder);
	}
	
	private Iterator<DefaultBlueprint> iterateBlueprints(Apps apps) {
		
		return IteratorUtil.getTypeFilterIterator(
				IteratorUtil.getTreeIterator(apps.getStandardBlueprintRootFolder()), element -> {
					if (element instanceof DefaultBlueprint) {
						
						return (DefaultBlueprint) element;
					}
					return null;
				});
	}
	
	private List<DefaultBlueprint> collectDeprecatedBlueprints(Apps apps) {
		
		return IteratorUtil.buildList(
				IteratorUtil.getTypeFilterIterator(IteratorUtil.getTreeIterator(apps), element -> {
					if (element instanceof DefaultBlueprint && ((DefaultBlueprint) element).isDeprecated()) {
						return (DefaultBlueprint) element;
					}
					return null;
				}));
	}
	
	private void updateBlueprint(DefaultBlueprint bp) throws DatabaseException {
		
		// determine deprecated or current descriptor
		URI uri = DefaultBlueprint.truncateVersionFromURI(bp.getIDEFileHeader().getProgramID());
		
		// Deprecated blueprints are looked up among the deprecated descriptors and current ones
		// among the regular descriptors. A null result leaves the blueprint unchanged.
		AppDescriptor2 descriptor = bp.isDeprecated() ? AppDescriptor2.getDeprecatedAppDescriptorByURIOrNull(uri)
				: AppDescriptor2.getAppDescriptorByURI(uri);
		
		if (descriptor == null) {
			return;
		}
		
		try {
			
			bp.updateToNewFile(descriptor.getInputStream(), descriptor.getLnprgFileName());
		}
		catch (IOException e) {
			// Wrapped because the restore listener may throw only DatabaseException.
			throw new DatabaseException(e);
		}
	}
}
