package com.calnolio.sarah.database.model.xml;

import com.calnolio.sarah.database.apps.AppsXMLSequence;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.SarahModelRoot;
import com.calnolio.sarah.database.model.attribute.AttributeXMLSupport;
import com.calnolio.sarah.database.service.XMLImportProviderService;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.LegacyXMLUpdateHandler;
import com.calnolio.sarah.server.model.xml.XMLSequence;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahDirectWriteAccess;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.user.database.model.UserMetaDataRestoreContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import ln.base_lang.ServiceProvider;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;

import calnolio.plaf.jre.service.imdb.module.ModuleException;

/**
 * The server's database management: creates the model root of a new or restored database and names
 * the sub model sequences written to and read from a backup file. Found by the server through
 * ServiceLoader; a new instance is made per lookup.
 */
public class SarahDatabaseManagementService extends AbstractDatabaseManagementService {

	private static final String APPS_KEY = SarahKeys.XML_APPS;
	private static final String ATTRIBUTE_MODEL_KEY = "AttributeModel";

	/**
	 * The sub model keys in the order their sequences run: users before everything that refers to
	 * them, the workspaces (trees and task projects among them) before the roots and nodes of the
	 * trees and task projects, and the licensable nodes built on them, the attribute values after
	 * the attributables, the change history last.
	 */
	private static final List<String> SUB_MODEL_KEYS = Arrays.asList(
			"UserModel",
			"UserMetaData",
			"PeriodModel",
			"TextTemplateManager",
			"WorkspaceManager",
			"Trees",
			"MultiDimensionalTrees",
			"TaskProjectModel",
			"LicensableNodeManager",
			ATTRIBUTE_MODEL_KEY,
			"ObjectBaseManager",
			"DelayedTransaction",
			"OperationProtocol",
			"ChangeHistoryManager");

	public SarahDatabaseManagementService() {
	}

	/**
	 * On restore of a file without apps only the missing blueprints are set up.
	 */
	@Override
	protected XMLSequence getAppFileSequence() {
		final boolean importEnabled = !XMLRestoreContext.exists()
				|| XMLRestoreContext.current().getRestoreFile().containsSubModelKey(APPS_KEY);
		return new AppsXMLSequence(APPS_KEY, importEnabled);
	}

	/**
	 * Holds the updaters of all import providers; without any the empty handler.
	 */
	@Override
	public LegacyXMLUpdateHandler createLegacyUpdateHandler() {
		final List<LegacyXMLUpdateHandler.Updater> updaters = new ArrayList<>();
		final Iterator<XMLImportProviderService> providers = getXMLImportProviders();
		while (providers.hasNext()) {
			final LegacyXMLUpdateHandler.Updater updater = providers.next().getUpdater();
			if (updater != null) {
				updaters.add(updater);
			}
		}
		if (updaters.isEmpty()) {
			return LegacyXMLUpdateHandler.EMPTY_LEGACY_XML_UPDATER;
		}
		return new LegacyXMLUpdateHandler(updaters.toArray(new LegacyXMLUpdateHandler.Updater[0])) {
		};
	}

	@Override
	public UserMetaDataRestoreContext createUserMetaDataRestoreContext() {
		return new UserMetaDataRestoreContext();
	}

	/**
	 * Runs inside the write access that sets the new root on the base module.
	 */
	@Override
	public ModelRoot createModel() throws IOException, ModuleException {
		return new SarahModelRoot();
	}

	/**
	 * The own keys, then the keys of the import providers, with the old keys of their renamed sub
	 * models.
	 */
	@Override
	protected List<String> getRestoreXMLKeys(final XMLRestoreContext context) {
		return keysWith(getProviderRestoreSequences());
	}

	@Override
	protected XMLSequence getRestoreXMLSequence(final String singleSubModelKey) {
		return sequenceFor(getProviderRestoreSequences(), singleSubModelKey);
	}

	/**
	 * A file without attribute model predates it: only the long name attribute is created.
	 */
	@Override
	protected XMLSequence getRestoreXMLSequenceSubModelMissing(final XMLRestoreContext context,
			final String singleSubModelKey) {
		if (ATTRIBUTE_MODEL_KEY.equals(singleSubModelKey)) {
			return new AttributeXMLSupport(singleSubModelKey, false);
		}
		return super.getRestoreXMLSequenceSubModelMissing(context, singleSubModelKey);
	}

	@Override
	protected List<String> getBackupXMLKeys(final XMLBackupContext context) {
		return keysWith(getProviderSequences());
	}

	@Override
	protected XMLSequence getBackupXMLSequence(final XMLBackupContext context, final String singleSubModelKey) {
		return sequenceFor(getProviderSequences(), singleSubModelKey);
	}

	private static List<String> keysWith(final Map<String, DefaultXMLSequence> providerSequences) {
		final List<String> keys = new ArrayList<>(SUB_MODEL_KEYS);
		for (String key : providerSequences.keySet()) {
			if (!keys.contains(key)) {
				keys.add(key);
			}
		}
		return keys;
	}

	private XMLSequence sequenceFor(final Map<String, DefaultXMLSequence> providerSequences, final String singleSubModelKey) {
		final DefaultXMLSequence providerSequence = providerSequences.get(singleSubModelKey);
		if (providerSequence != null) {
			return providerSequence;
		}
		if (ATTRIBUTE_MODEL_KEY.equals(singleSubModelKey)) {
			return new AttributeXMLSupport(singleSubModelKey, true);
		}
		return getXMLSequence(singleSubModelKey);
	}

	/**
	 * The import providers check the restored model once all sequences and apps are in; then the
	 * root is set up as after loading.
	 */
	@Override
	protected void restoreFinished(final XMLRestoreContext context)
			throws DatabaseAccessException, DatabaseException, TimeoutException {
		final Iterator<XMLImportProviderService> providers = getXMLImportProviders();
		while (providers.hasNext()) {
			providers.next().doAdditionalImportChecks();
		}
		final ModuleIMDB baseModule = IMDBManager.instance().getBaseIMDB(getModelKey());
		baseModule.getDatabaseAccessExecutor().execute(new SarahDirectWriteAccess("Administrator", "afterLoad") {

			@Override
			protected void execute() {
				((SarahModelRoot) getRoot()).afterLoad(baseModule.getModuleKey());
			}
		});
	}

	private Map<String, DefaultXMLSequence> getProviderSequences() {
		final Map<String, DefaultXMLSequence> sequences = new LinkedHashMap<>();
		final Iterator<XMLImportProviderService> providers = getXMLImportProviders();
		while (providers.hasNext()) {
			sequences.putAll(providers.next().getXMLSequenceMap());
		}
		return sequences;
	}

	/**
	 * The current sequences of the providers and, under their old keys, those of renamed sub
	 * models.
	 */
	private Map<String, DefaultXMLSequence> getProviderRestoreSequences() {
		final Map<String, DefaultXMLSequence> sequences = new LinkedHashMap<>();
		final Iterator<XMLImportProviderService> providers = getXMLImportProviders();
		while (providers.hasNext()) {
			final XMLImportProviderService provider = providers.next();
			sequences.putAll(provider.getXMLSequenceMap());
			sequences.putAll(provider.getRestoreXMLSequenceSubModelMap());
		}
		return sequences;
	}

	private Iterator<XMLImportProviderService> getXMLImportProviders() {
		final Supplier<ServiceLoader<XMLImportProviderService>> loader = //
				() -> ServiceLoader.load(XMLImportProviderService.class, getClass().getClassLoader());
		return ServiceProvider.getServiceIteratorIfPresent(XMLImportProviderService.class, loader);
	}
}
