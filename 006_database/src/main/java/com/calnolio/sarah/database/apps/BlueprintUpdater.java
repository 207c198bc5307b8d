/*
 * Replaces the program file behind one blueprint and rolls it out to every instance of that
 * blueprint. Each of the three public entry points produces a program file: from the selected
 * repository revision, from a session upload, or from a stream. The file reaches applyUpdate
 * through a ProgramFileSupplier. applyUpdate checks the blueprint's source kind and checks that
 * the deployment classes are compatible. It then updates each app through AppFactory, installs the
 * file as the blueprint's model file, and finally refreshes the blueprint's name and its
 * uniqueness check. A current Transaction must be active, and the upload path also needs a current
 * session.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDEFileFormatException;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.nodes.mainclasses.HelpConfiguration;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.datamodel.app.BlueprintSource;
import com.calnolio.sarah.shared.misc.AppsException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.exception.LNException;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Bool;
import ln.base_data.text.NameData;
import ln.base_io_old.IOService;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.IteratorUtil;
import ln.base_util.ThrowableUtil;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;

/**
 * Updates a program based on a provided ProgramFileSupplier.
 */
class BlueprintUpdater {
	
	/**
	 * The blueprint that every check reads from and that the final rename and model file
	 * installation write to.
	 */
	private final DefaultBlueprint blueprint;
	
	public BlueprintUpdater(DefaultBlueprint blueprint) {
		
		this.blueprint = blueprint;
	}
	
	/**
	 * Updates the program to the currently selected revision.
	 */
	public void updateRepositoryBasedProgramToCurrentRevision() {
		// The method reference is run only inside applyUpdate, after the source check, so no
		// executable is built for a blueprint that is not repository-based. The stored name is the
		// source name plus ".lnapp", so a source named "Payroll" gives "Payroll.lnapp".
		applyUpdate(EnumSet.of(BlueprintSource.NEW_REPOSITORY), this::createProgramFile,
				blueprint.getExecutableSource().getNameAsString() + ".lnapp");
	}
	
	/**
	 * Updates the program to the file provided by the specified upload key.
	 */
	public void updateFileBasedProgram(String uploadKey) throws IOException {
		
		try {
			
			// An unknown key fails with IllegalStateException from takeUpload before anything is
			// changed.
			UploadFile file = takeUpload(uploadKey);
			applyUpdate(EnumSet.of(BlueprintSource.FILE), file::getFile, file.getFileName());
		}
		catch (IOException e) {
			// Only IOExceptions are rewrapped here with the German user message and the extracted
			// cause; applyUpdate already converts its own failures into
			// IllegalUserActionException.
			throw new LNIOException(UIText.DE("Beim Aktualisieren des Programms ist ein Fehler aufgetreten!"),
					ThrowableUtil.getCause(e));
		}
	}
	
	/**
	 * Updates the program to the lnapp file in the specified stream.
	 */
	public void updateFileBasedProgram(InputStream stream, String fileName) throws IOException {
		
		File file = null;
		try {
			
			// The stream is copied to a temporary file because applyUpdate and the instance
			// updates work on a File rather than a stream.
			file = FileSupport.newTempFile(SarahPathes.getInstance().getTempDir(), "program", "lnapp");
			
			IOService.get().copyAndCloseStreams(stream, new FileOutputStream(file));
			
			// The copy is needed because file starts as null and is reassigned, and a lambda may
			// capture only effectively final locals.
			final File f = file;
			applyUpdate(EnumSet.of(BlueprintSource.FILE), () -> f, fileName);
		}
		catch (IOException e) {
			throw new LNIOException(UIText.DE("Beim Aktualisieren des Programms ist ein Fehler aufgetreten!"),
					ThrowableUtil.getCause(e));
		}
		finally {
			// Runs on every exit path, so the temporary copy is removed whether the copy step, the
			// update or nothing failed.
			LisaFileSupport.deleteFileAndLogExceptions(file);
		}
	}
	
	private void applyUpdate(EnumSet<BlueprintSource> sources, ProgramFileSupplier supplier, String fileName) {
		
		// For example, a repository-based blueprint passed to updateFileBasedProgram fails here,
		// before the supplier creates or reads any file.
		if (!sources.contains(blueprint.getBlueprintSource())) {
			throw new IllegalStateException("can only update programs of sources " + sources);
		}
		
		try {
			
			File programFile = supplier.getProgramFile();
			
			// Checked before any instance is touched, so a file without the old deployment classes
			// leaves every app unchanged.
			checkRevisionCompatible(programFile);
			
			ModelKey modelKey = Transaction.current().getIMDB().getModuleKey().getModelKey();
			
			// The instance iterator is turned into a list first, so the loop runs over a fixed set
			// while AppFactory.update works on the apps.
			for (PersistentApp app : IteratorUtil.<PersistentApp>buildList(blueprint.getAllInstances())) {
				
				String userName;
				// Without a session registered on this thread, the update runs under the fixed
				// name "Administrator"; with one, it uses the session user's anonymous user.
				if (SessionManager.isThreadRegistered()) {
					userName = SessionManager.currentSession().getSessionUser().getAnonymousUser();
				}
				else {
					userName = "Administrator";
				}
				
				AppFactory.update(userName, modelKey, app, programFile);
			}
			
			// Reached only if every instance update succeeded; an exception inside the loop skips
			// installing the new model file.
			storeModelFile(programFile, fileName);
		}
		catch (IllegalUserActionException | AppsException e) {
			// These two exception types pass through unchanged. Any other failure, including the
			// supplier's checked exceptions, becomes an IllegalUserActionException whose text is
			// the generic German message followed on a new line by the cause's message, filled
			// into the "%1\n%2" template.
			throw e;
		}
		catch (Exception e) {
			throw new IllegalUserActionException(UITextBlock.textGlobal("%1\n%2").param("%1",
					UIText.DE("Beim Aktualisieren des Programms ist ein Fehler aufgetreten!"))
					.param("%2", LNException.getMessageDataFrom(e)).build(), e);
		}
		
		// Runs only after a successful update, so the name is taken from the header the blueprint
		// reports once the new model file is installed.
		blueprint.setName((NameData) blueprint.getIDEFileHeader().getProgramName());
		
		blueprint.checkUniqueProgram();
	}
	
	private void storeModelFile(File programFile, String fileName) {
		
		blueprint.installModelFile(ModelRoot.current().getModelFileManager().createModelFile(programFile, fileName,
				blueprint.getObjectID()));
	}
	
	private File createProgramFile() throws IOException, UserAbortedException, CompilerException {
		
		// The preconditions are checked in order (project, revision, start element), and the first
		// one missing raises a user error.
		if (blueprint.getExecutableSource() == null) {
			throw new IllegalUserActionException(UIText.DE("Bitte wählen Sie ein Projekt!"));
		}
		
		if (blueprint.getRevision().isNIL()) {
			throw new IllegalUserActionException(UIText.DE("Bitte wählen Sie eine Revision!"));
		}
		
		if (blueprint.getMainClassID().isNIL()) {
			throw new IllegalUserActionException(UIText.DE("Bitte wählen Sie ein Startelement!"));
		}
		
		File file = FileSupport.newTempFile(SarahPathes.getInstance().getTempDir(), "IDEProgram", "lnapp");
		
		IDERootNode node = createRootNode();
		
		IDEMainClass idemc = blueprint.findMainClass(node);
		
		IDEVersion languageLevel = node.getLanguageLevel();
		
		// The tree is serialized at the root node's own language level, and the header records
		// that same level.
		IDESerializedTree tree = IDESerializationUtil.serializeTree(node, languageLevel);
		
		IDEFileHeader header = new IDEFileHeader(idemc, blueprint.getRevision(), languageLevel);
		
		HelpConfiguration.HelpType helpType = idemc.getHelpConfiguration().getHelpType();
		
		// Optional header data: hasHelp is true unless the main class's help type is NONE, and the
		// system variable and table sets come from the root node.
		header.putOptionalData("hasHelp", (Data) Bool.valueOf(helpType != HelpConfiguration.HelpType.NONE));
		header.putOptionalData("systemVariables", (Data) ReadableDataSet.valueOf(node.composeSystemVariablesSet()));
		header.putOptionalData("systemTables", (Data) ReadableDataSet.valueOf(node.composeSystemTablesSet()));
		
		IDESerializationUtil.writeExecutableToStream(new FileOutputStream(file), tree, header);
		
		return file;
	}
	
	private void checkRevisionCompatible(File file) throws IOException, IDEFileFormatException {
		
		// Nothing is compared when no meta information exists yet or the blueprint has no
		// instances.
		if (blueprint.getBlueprintMetaInformation() == null || !blueprint.getAllInstances().hasNext()) {
			
			return;
		}
		
		List<com.calnolio.common.ide.apps.AppDeploymentClass> oldClasses = blueprint.getIDEFileHeader().getDeploymentClasses();
		
		BlueprintMetaInformation metaInformation = BlueprintMetaInformation.readMetaInformation(file);
		
		List<com.calnolio.common.ide.apps.AppDeploymentClass> newClasses = metaInformation.getFileHeader().getDeploymentClasses();
		
		// The new file must keep every old deployment class, and extra ones are allowed. For
		// example, old [A, B] with new [A, B, C] passes, while new [A, C] is rejected. Matching
		// uses the classes' equals.
		if (!newClasses.containsAll(oldClasses)) {
			
			throw new IllegalUserActionException(UIText.DE(
					"Bitte wählen Sie eine Revision, die dieselben Verwendungsklassen enthält!"));
		}
	}
	
	private IDERootNode createRootNode() throws IOException, UserAbortedException, CompilerException {
		
		ProcessLogger logger = new StringBufferProcessLogger();
		
		// The selected revision is combined with the branch of the source's head revision, so the
		// revision is resolved on that branch.
		RevisionID id = new RevisionID(blueprint.getExecutableSource().getHeadRevision().getRevisionID().getBranchID(),
				blueprint.getRevision());
		
		IDERootNode node = blueprint.getExecutableSource().createExecutable(id, blueprint.getMainClassID(), logger);
		
		// The log timers are stopped before the null check, so the log element handed to
		// AppsException is complete.
		logger.getProcessLogElement().stopAll(System.currentTimeMillis());
		
		// A null node means the executable could not be built. The log travels with the
		// AppsException, which applyUpdate rethrows unwrapped.
		if (node == null) {
			throw new AppsException("error while creating program executable", logger.getProcessLogElement());
		}
		
		return node;
	}
	
	private UploadFile takeUpload(String key) throws IOException {
		
		// The current session must be a client session with an upload manager; otherwise the cast
		// fails.
		UploadFile file = ((CalnoLioClientSession) SessionManager.currentSession()).getUploadManager()
				.getAndRemoveFile(key);
		if (file == null) {
			throw new IllegalStateException("no upload for key '" + key + "' found");
		}
		
		return file;
	}
	
	/**
	 * Lets applyUpdate defer obtaining the file until its source check has passed. The checked
	 * exceptions declared here end up in applyUpdate's general catch.
	 */
	private interface ProgramFileSupplier {
		
		File getProgramFile() throws IOException, UserAbortedException, CompilerException;
	}
}
