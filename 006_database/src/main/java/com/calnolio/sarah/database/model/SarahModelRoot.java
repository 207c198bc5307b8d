package com.calnolio.sarah.database.model;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.apps.PersistentApp;
import com.calnolio.sarah.database.apps.PersistentBlueprintMetaInformation;
import com.calnolio.sarah.database.model.state.SarahStateModel;
import com.calnolio.sarah.database.model.state.StateModel;
import com.calnolio.sarah.database.model.time.PersistentPeriodModel;
import com.calnolio.sarah.database.model.util.PersistentFields;
import com.calnolio.sarah.database.model.workspace.SarahWorkspaceManager;
import com.calnolio.sarah.database.model.workspace.WorkspaceManager;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.database.task.EMailNotificationHandler;
import com.calnolio.sarah.server.model.util.ModelSearchHandler;
import com.calnolio.sarah.server.model.xml.ModelMetaInfo;
import com.calnolio.sarah.shared.SarahKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_util.classloader.CustomerProgramFileClassLoader;
import ln.imdb.ClassLoaderDelegate;
import ln.imdb.ModuleIMDBInformation;
import ln.imdb.ModuleMetaInformation;
import ln.imdb.OwnerInformation;
import ln.imdb.Persistent;
import ln.imdb.SchemaMetaInformation;
import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import calnolio.api.rest.contract.RESTContract;
import calnolio.plaf.jre.service.imdb.module.ModuleClassLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model root of a database of the server: adds the workspace manager, the state model and the
 * period model, each under its fixed object id, to the sub-models of ModelRoot. Its own fields come
 * after the 37 fields of ModelRoot (local index 0 is absolute 37).
 */
@Persistent
public class SarahModelRoot extends ModelRoot implements DefaultObjectGraphMember {

	private WorkspaceManager workspaceManager;
	private StateModel stateModel;
	private PersistentPeriodModel periodModel;

	private static int workspaceManagerFieldIndex = 0;
	private static int stateModelFieldIndex = 1;
	private static int periodModelFieldIndex = 2;

	public SarahModelRoot() {
		super();
		Transaction tx = Transaction.current();
		writeField(new SarahWorkspaceManager(SarahKeys.ObjectIDs.WORKSPACE_MANAGER_OID), workspaceManagerFieldIndex, tx);
		writeField(new SarahStateModel(SarahKeys.ObjectIDs.STATE_MODEL_OID), stateModelFieldIndex, tx);
		writeField(new PersistentPeriodModel(SarahKeys.ObjectIDs.PERIOD_MODEL_OID), periodModelFieldIndex, tx);
	}

	/**
	 * This model keeps no reports under a name; every name gets an empty report.
	 */
	@NotNull
	@Override
	public SimpleTableReport getReport(String name) {
		return new SimpleTableReport();
	}

	/**
	 * Reminder mails are optional and this model has no handler for them.
	 */
	@Nullable
	@Override
	public EMailNotificationHandler getEMailNotificationHandler() {
		return null;
	}

	/**
	 * A search starts at the object whose id the parameter carries.
	 */
	@NotNull
	@Override
	public ModelSearchHandler createModelSearchHandler() {
		return parameter -> ((SearchContext.ObjectIDSearchParameter) parameter).getObjectID();
	}

	@NotNull
	@Override
	public WorkspaceManager getWorkspaceManager() {
		return (WorkspaceManager) readField(workspaceManagerFieldIndex, Transaction.current());
	}

	@NotNull
	@Override
	public StateModel getStateModel() {
		return (StateModel) readField(stateModelFieldIndex, Transaction.current());
	}

	@NotNull
	@Override
	public PersistentPeriodModel getPeriodModel() {
		return (PersistentPeriodModel) readField(periodModelFieldIndex, Transaction.current());
	}

	@Override
	public PersistenceManager getPersistenceManager() {
		return PersistenceManager.current();
	}

	/**
	 * The contract of the blueprint of the app that holds the module; a contract without resources
	 * when no app holds it (the base module) or the blueprint has none.
	 */
	@Override
	public RESTContract loadRESTContract(Int32 contractId) throws IOException {
		PersistentApp app = getIndexManager().getAppIndex().getElement(contractId);
		RESTContract contract = app == null || app.getBlueprint() == null ? null : app.getBlueprint().readRestContract();
		return contract == null ? new RESTContract() : contract;
	}

	/**
	 * The modules of the apps; with includeModuleInformation also the base module (id 0) of this
	 * root.
	 */
	@Override
	public Collection<ModuleIMDBInformation> getModuleInformations(boolean includeModuleInformation) {
		List<ModuleIMDBInformation> informations = new ArrayList<>();
		if (includeModuleInformation) {
			informations.add(createBaseModuleInformation());
		}
		Iterator<PersistentApp> apps = getIndexManager().getAppIndex().getAllElements();
		while (apps.hasNext()) {
			PersistentApp app = apps.next();
			for (Map.Entry<Name, Int32> entry : app.getAliasToModuleIDMap().entrySet()) {
				informations.add(createModuleInformation(app, entry.getKey(), entry.getValue()));
			}
		}
		return informations;
	}

	/**
	 * Id 0 is the base module; any other id must be a module of an app.
	 */
	@Override
	public ModuleIMDBInformation getModuleInformation(Int32 moduleId) {
		if (moduleId.intValue() == 0) {
			return createBaseModuleInformation();
		}
		PersistentApp app = getIndexManager().getAppIndex().getElement(moduleId);
		if (app != null) {
			for (Map.Entry<Name, Int32> entry : app.getAliasToModuleIDMap().entrySet()) {
				if (entry.getValue().equals(moduleId)) {
					return createModuleInformation(app, entry.getKey(), moduleId);
				}
			}
		}
		throw new IllegalArgumentException("database does not contain a module with id " + moduleId.intValue() + "!");
	}

	/**
	 * The classes of an app's module are loaded as when the app created it; the base module's from
	 * the server's own class path.
	 */
	@Override
	public ClassLoaderDelegate createClassLoaderDelegate(Int32 moduleId) {
		if (moduleId.intValue() == 0) {
			return ClassLoaderDelegate.DEFAULT;
		}
		return new ModuleClassLoader(getModuleInformation(moduleId), CustomerProgramFileClassLoader.getLoader(getClass().getClassLoader()));
	}

	/**
	 * The root's own content: the same meta information the backup writes for the model.
	 */
	@Override
	public LNElement getLNElement() {
		return new ModelMetaInfo(getLastObjectID(), getDomainManagerToLastDomainIDMap(), getDescription(), getSarahVersion(),
				getLastChangeTime(), getLastChangeUserOID(), getLastID(), true).getXMLElement();
	}

	/**
	 * Starts the actors of the database's objectbases (a backup writes their snapshots); runs in a
	 * transaction after the root is loaded or restored. Callers do not use the result.
	 */
	@Override
	public Object afterLoad(ModuleKey moduleKey) {
		getInternalObjectBaseLifeCycleManager().loadAllObjectbaseActors();
		return null;
	}

	/**
	 * The root of the resource tree has no segment of its own.
	 */
	@Override
	public URIPathSegment getPathSegment() {
		return URIPathSegment.NIL;
	}

	/**
	 * An element of the RQL hierarchy stands for itself; null for any other element.
	 */
	@Override
	public RQLHierarchyElement getRQLHierarchyElement(FolderElement e) {
		return e instanceof RQLHierarchyElement ? (RQLHierarchyElement) e : null;
	}

	private ModuleIMDBInformation createBaseModuleInformation() {
		return new ModuleIMDBInformation(Int32.valueOf(0), Binary.NIL, BASE_OWNER_INFORMATION,
				new ModuleMetaInformation(Name.valueOf(BASE_NAME), BASE_SCHEMA), new SchemaMetaInformation(Text.NIL, BASE_SCHEMA));
	}

	/**
	 * Built from the blueprint of the app as AppFactory builds it when creating the module.
	 */
	private ModuleIMDBInformation createModuleInformation(PersistentApp app, Name alias, Int32 moduleId) {
		PersistentBlueprintMetaInformation metaInformation = app.getBlueprint().getBlueprintMetaInformation();
		ModuleMetaInformation moduleMetaInformation = metaInformation.getModuleInformation(alias);
		SchemaMetaInformation schemaMetaInformation = metaInformation.getSchemaMetaInformation(moduleMetaInformation.getSchema());
		return new ModuleIMDBInformation(moduleId, metaInformation.getClasses(moduleMetaInformation.getSchema()), OwnerInformation.EMPTY,
				moduleMetaInformation, schemaMetaInformation);
	}

	public SarahModelRoot(LogConstructorElement lce) {
		super(lce);
	}

	public SarahModelRoot(InstanceConstructorElement ice) {
		super(ice);
	}

	@Override
	public Object _ln_getFieldValue(int index) {
		if (index < 37) {
			return super._ln_getFieldValue(index);
		}
		switch (index - 37) {
		case 0:
			return workspaceManager;
		case 1:
			return stateModel;
		case 2:
			return periodModel;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public void _ln_setFieldValue(int index, Object data) {
		if (index < 37) {
			super._ln_setFieldValue(index, data);
			return;
		}
		switch (index - 37) {
		case 0:
			workspaceManager = (WorkspaceManager) data;
			break;
		case 1:
			stateModel = (StateModel) data;
			break;
		case 2:
			periodModel = (PersistentPeriodModel) data;
			break;
		default:
			throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		return 37 + 3;
	}

	@Override
	public String _ln_getFieldName(int index) {
		if (index < 37) {
			return super._ln_getFieldName(index);
		}
		return PersistentFields.name(index, 37, "workspaceManager", "stateModel", "periodModel");
	}

	@Override
	public boolean _ln_isSwappedField(int index) {
		if (index < 37) {
			return super._ln_isSwappedField(index);
		}
		return PersistentFields.notSwapped(index, 37 + 3);
	}

	private Object readField(int fieldIndex, Transaction tx) {
		return _ln_getChangeManager(tx).getFieldValue(this, fieldIndex + 37, tx);
	}

	private void writeField(Object value, int fieldIndex, Transaction tx) {
		_ln_getChangeManager(tx).setFieldValue(this, fieldIndex + 37, value, tx);
	}
}
