/*
 * Holds the persistent root of the blueprint folder tree and a per-revision cache of loaded
 * programs for blueprints. The three named root folders and the list of further root folders live
 * in persistent fields that are read and written through the transaction's change manager, so each
 * accessor first takes Transaction.current(). The root setters and addBlueprintRootFolder are
 * meant to run only while the model root is not yet initialized. Blueprints get their main class
 * and serialized program through getMainClass and getSerializedProgram, which share one lazily
 * created transient cache, and clearConstructionPlan drops a blueprint's entries from it. The same
 * object serves as the search root and as the tree over its folders.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.common.ide.io.IDESerializedProgram;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.database.model.folder.FolderRoot;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.search.SearchElementStructureManager;
import com.calnolio.identifiable.database.model.search.Searchable;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchUtil;
import com.calnolio.sarah.database.apps.xml.AppsImportExportHandler;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.memory.TransientCacheManager;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.base_util.Tree;
import ln.imdb.caching.TransientCache;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.KillingVetoableSet;
import ln.imdb.veto.KillingVetoer;

import org.jetbrains.annotations.NotNull;

public class Apps extends DefaultIdentifiable implements KillingVetoer, PersistentListenerSubject,
		Navigatable, Searchable, FolderRoot, Tree<SearchElement>, DefaultObjectGraphMember
{
	/**
	 * Persistent fields; the code reads and writes them through getFieldValue2 and setFieldValue2
	 * with the indices below, so the value used is the one belonging to the current transaction.
	 */
	private BlueprintFolder standardBlueprintRootFolder;

	private BlueprintFolder otherBlueprintRootFolder;

	private BlueprintFolder outdatedBlueprintFolder;

	private PersistentArrayList<BlueprintFolder> children;

	/**
	 * Transient, so it is not persisted and starts as null in every loaded instance;
	 * getConstructionPlan builds it on first use.
	 */
	private transient TransientCache<BlueprintCacheKey, LoadedProgram> constructionPlanCache;

	/**
	 * Positions relative to this class; getFieldValue2 and setFieldValue2 add 3 to reach the
	 * absolute field index, so standardRootIndex maps to 3 and childrenIndex maps to 6.
	 */
	private static int standardRootIndex = 0;
	
	private static int otherRootIndex = 1;
	
	private static int outdatedRootIndex = 2;
	
	private static int childrenIndex = 3;
	
	private static int spareIndex = 4;
	
	/**
	 * Returned by getWriteAccessPermissions, so changing the apps requires MODIFY_APPS.
	 */
	private static Set<Permission> writeAccessPermissions = Set.of(SarahPermissions.AppsPermissions.MODIFY_APPS);

	public Apps()
	{
		super(5100L, (NameData) UIName.DE("Apps"));
		final Transaction txn = Transaction.current();
		// Only this constructor creates an empty children list; the constructors taking a snapshot
		// or log element keep the stored field values instead.
		setFieldValue2(new PersistentArrayList<BlueprintFolder>(), childrenIndex, txn);
	}

	@Override
	public String getNameAsString()
	{
		return DisplayDataFormatContextManager.toDisplayString(getNameData());
	}

	@NotNull
	@Override
	public NameData getNameData()
	{
		return (NameData) UIName.DE("Apps");
	}

	/**
	 * @return the current Apps
	 */
	public static Apps current()
	{
		return ModelRoot.current().getApps();
	}
	
	public void addBlueprintRootFolder(BlueprintFolder folder)
	{
		final Transaction txn = Transaction.current();
		// Root folders may only be added before the model root reports itself initialized;
		// afterwards the call fails with UnsupportedOperationException.
		if (ModelRoot.current().isInitialized())
		{
			throw new UnsupportedOperationException("Only to be called during model access");
		}
		getPersistentChildren(txn).add(folder);
	}
	
	public void setStandardBlueprintRootFolder(@NotNull BlueprintFolder folder)
	{
		final Transaction txn = Transaction.current();
		assert !ModelRoot.current().isInitialized() : "Only to be called during model access";
		assert getStandardBlueprintRootFolderIntern(txn) == null : "attempt to set standardBlueprintRootFolder twice!";
		
		setFieldValue2(folder, standardRootIndex, txn);
		// The standard and other root folders get this object as parent, which links them directly
		// under Apps.
		getStandardBlueprintRootFolderIntern(txn).setParent(this);
	}
	
	public void setOutdatedBlueprintFolder(@NotNull BlueprintFolder folder)
	{
		final Transaction txn = Transaction.current();
		assert !ModelRoot.current().isInitialized() : "Only to be called during model access";
		assert getOutdatedBlueprintFolderIntern(txn) == null : "attempt to set outdatedBlueprintFolder twice!";
		
		setFieldValue2(folder, outdatedRootIndex, txn);
		// The outdated folder is placed under the standard root folder, not under Apps, so
		// setStandardBlueprintRootFolder must run first; before that the standard field still
		// holds null and would be passed as the parent.
		getOutdatedBlueprintFolderIntern(txn).setParent(getStandardBlueprintRootFolderIntern(txn));
	}
	
	public void setOtherBlueprintRootFolder(@NotNull BlueprintFolder folder)
	{
		final Transaction txn = Transaction.current();
		assert !ModelRoot.current().isInitialized() : "Only to be called during model access";
		assert getOtherBlueprintRootFolderIntern(txn) == null : "attempt to set otherBlueprintRootFolder twice!";
		
		setFieldValue2(folder, otherRootIndex, txn);
		getOtherBlueprintRootFolderIntern(txn).setParent(this);
	}
	
	@NotNull
	public BlueprintFolder getStandardBlueprintRootFolder()
	{
		final Transaction txn = Transaction.current();
		return getStandardBlueprintRootFolderIntern(txn);
	}
	
	@NotNull
	public BlueprintFolder getOutdatedBlueprintFolder()
	{
		final Transaction txn = Transaction.current();
		return getOutdatedBlueprintFolderIntern(txn);
	}
	
	@NotNull
	public BlueprintFolder getOtherBlueprintRootFolder()
	{
		final Transaction txn = Transaction.current();
		return getOtherBlueprintRootFolderIntern(txn);
	}

	@Override
	public final TreeDataNode createIdentifiableView()
	{
		return createTreeDataNode(Symbol.APPS, Resources.FORMAT_FOLDER_ROOT);
	}

	/**
	 * getMainClass and getSerializedProgram read from the same cached LoadedProgram, so one load
	 * of a blueprint serves both.
	 */
	AbstractMainClass getMainClass(DefaultBlueprint blueprint)
	{
		final LoadedProgram mainClass = getConstructionPlan(blueprint);
		return mainClass.getMainClass();
	}

	IDESerializedProgram getSerializedProgram(DefaultBlueprint blueprint)
	{
		final LoadedProgram mainClass = getConstructionPlan(blueprint);
		return mainClass.getProgram();
	}

	public void fillKillingVetos(KillingVetoableSet vetos)
	{
		// no vetos
	}

	@Override
	@NotNull
	public Symbol getSymbol()
	{
		return Symbol.APPS;
	}
	
	@Override
	public boolean match(@NotNull SearchContext context)
	{
		// A search hits if the context finds either the display name or the string form of the
		// identifier.
		return context.found(getNameAsString()) || context.found(getIdentifier().toString());
	}

	@Override
	@NotNull
	public List<BlueprintFolder> getChildren()
	{
		final Transaction txn = Transaction.current();
		// The view shows the list as seen by the current transaction and rejects changes; root
		// folders are added through addBlueprintRootFolder instead.
		return Collections.unmodifiableList(getPersistentChildren(txn));
	}

	@Override
	public InternalNavigationPoint createNavigationPoint() throws NavigationException
	{
		// Opening this navigation point is checked against SHOW_APPS.
		return new ObjectIDNavigationPoint("appsSection_", getNameData(), getObjectID()).checkPermission(SarahPermissions.AppsPermissions.SHOW_APPS);
	}

	public Identifiable search(SearchContext context)
	{
		// The search walks the tree from getRoot, which is this object, and descends through
		// getChildren(SearchElement).
		return (Identifiable) SearchUtil.search(context, new SearchElementStructureManager(getRoot()));
	}

	@Override
	public NotificationKey getNotificationKey()
	{
		return new ClassNotificationKey(Apps.class.getName());
	}

	public AppsImportExportHandler createXMLHandler()
	{
		return new AppsImportExportHandler(this);
	}

	@Override
	public SearchElement getRoot()
	{
		return this;
	}

	@Override
	public Iterator<? extends SearchElement> getChildren(SearchElement parent)
	{
		// Each element's children come from its own getChildren, so this tree only adapts the
		// existing search element hierarchy.
		return parent.getChildren().iterator();
	}

	@NotNull
	public Set<Permission> getWriteAccessPermissions()
	{
		return writeAccessPermissions;
	}

	/**
	 * Clears the cached construction plan of the given blueprint
	 * @param blueprint - the {@link DefaultBlueprint} whose {@link LoadedProgram} is to be cleared
	 */
	void clearConstructionPlan(DefaultBlueprint blueprint)
	{

		// If no program has been loaded yet, the cache does not exist and there is nothing to
		// clear.
		if ((this.constructionPlanCache != null))
		{
			final Transaction txn = Transaction.current();
			// The clearing key built from the blueprint selects which entries are dropped at the
			// current revision.
			this.constructionPlanCache.clear(txn.getRevision(), BlueprintCacheKey.createClearing(blueprint));
		}
	}
	
	protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> reasons)
	{
		// no killing vetos
	}
	
	private LoadedProgram getConstructionPlan(DefaultBlueprint blueprint)
	{
		if (this.constructionPlanCache == null)
		{
			// The cache is created once, sized from the program file size of whichever blueprint
			// is requested first; later blueprints share that cache whatever their size.
			final long approxSize = blueprint.getProgramFileSize();
			final ConstructionPlanComputable computable = new ConstructionPlanComputable(approxSize);
			final Transaction txn = Transaction.current();
			this.constructionPlanCache = TransientCacheManager.createCache("server program cache", computable, txn.getIMDB());
		}
		final Transaction txn = Transaction.current();
		final BlueprintCacheKey key = new BlueprintCacheKey(blueprint);
		// Entries are keyed per blueprint and read at the revision of the current transaction.
		return this.constructionPlanCache.getValue(key, txn.getRevision());
	}
	
	private BlueprintFolder getStandardBlueprintRootFolderIntern(Transaction tx)
	{
		return (BlueprintFolder) getFieldValue2(standardRootIndex, tx);
	}
	
	private BlueprintFolder getOtherBlueprintRootFolderIntern(Transaction tx)
	{
		return (BlueprintFolder) getFieldValue2(otherRootIndex, tx);
	}
	
	private BlueprintFolder getOutdatedBlueprintFolderIntern(Transaction tx)
	{
		return (BlueprintFolder) getFieldValue2(outdatedRootIndex, tx);
	}
	
	private PersistentArrayList<BlueprintFolder> getPersistentChildren(Transaction txn)
	{
		return (PersistentArrayList<BlueprintFolder>) getFieldValue2(childrenIndex, txn);
	}

	/******************************/
	/**** Generated IMDB code: ****/
	/******************************/

	@Override
	public Object _ln_getFieldValue(int fieldIndex)
	{
		// Indices 0 to 2 belong to the superclass and this class owns 3 to 6; for example index 5
		// gives fieldNum 2 and returns outdatedBlueprintFolder.
		if (fieldIndex < 3)
		{
			return super._ln_getFieldValue(fieldIndex);
		}

		final int fieldNum = fieldIndex - 3;
		switch (fieldNum)
		{
			case 0:
				return standardBlueprintRootFolder;
			case 1:
				return otherBlueprintRootFolder;
			case 2:
				return outdatedBlueprintFolder;
			case 3:
				return children;
		}

		// Any index of 7 or above ends here.
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	@Override
	public void _ln_setFieldValue(int fieldIndex, Object newValue)
	{
		// Same mapping as _ln_getFieldValue: below 3 goes to the superclass, 3 to 6 set this
		// class's four fields.
		if (fieldIndex < 3)
		{
			super._ln_setFieldValue(fieldIndex, newValue);
			return;
		}

		final int fieldNum = fieldIndex - 3;

		switch (fieldNum)
		{
			case 0:
				this.standardBlueprintRootFolder = (BlueprintFolder) newValue;
				return;
			case 1:
				this.otherBlueprintRootFolder = (BlueprintFolder) newValue;
				return;
			case 2:
				this.outdatedBlueprintFolder = (BlueprintFolder) newValue;
				return;
			case 3:
				this.children = (PersistentArrayList<BlueprintFolder>) newValue;
				return;
		}

		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	@Override
	public int _ln_getFieldCount()
	{
		// Three superclass fields plus the four declared here.
		return 7;
	}

	@Override
	public String _ln_getFieldName(int fieldIndex)
	{
		if (fieldIndex < 3)
		{
			return super._ln_getFieldName(fieldIndex);
		}

		final int fieldNum = fieldIndex - 3;

		switch (fieldNum)
		{
			case 0:
				return "standardBlueprintRootFolder";
			case 1:
				return "otherBlueprintRootFolder";
			case 2:
				return "outdatedBlueprintFolder";
			case 3:
				return "children";
		}

		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	@Override
	public boolean _ln_isSwappedField(int fieldIndex)
	{
		if (fieldIndex < 3)
		{
			return super._ln_isSwappedField(fieldIndex);
		}

		final int fieldNum = fieldIndex - 3;
		// None of the four fields declared here is swapped.
		switch (fieldNum)
		{
			case 0:
			{
				return false;
			}
			case 1:
			{
				return false;
			}
			case 2:
			{
				return false;
			}
			case 3:
			{
				return false;
			}

		}

		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	private Object getFieldValue2(int fieldNum, Transaction tx)
	{
		// Turns a class-relative position into the absolute index by adding 3, then reads through
		// the change manager of transaction tx.
		return _ln_getChangeManager(tx).getFieldValue(this, fieldNum + 3, tx);
	}

	private void setFieldValue2(Object newVal, int fieldNum, Transaction tx)
	{
		_ln_getChangeManager(tx).setFieldValue(this, fieldNum + 3, newVal, tx);
	}

	private Object readSwapField(int fieldNum, Transaction tx)
	{
		// Unlike getFieldValue2, the offset here is the field count the superclass reports, and
		// the value comes from the transaction's swap data.
		return tx.readSwapData(this, fieldNum + super._ln_getFieldCount());
	}

	private void writeSwapField(Object newVal, int fieldNum, Transaction tx)
	{
		tx.writeSwapData(this, fieldNum + super._ln_getFieldCount(), (Data)newVal);
	}

	/*****************************/
	/**** Constructor helpers ****/
	/*****************************/

	/**
	 * This creates an instance from an instance constructor.
	 *
	 * @param ie
	 *          the constructor with the field values
	 */
	public Apps(final InstanceConstructorElement ie)
	{
		// Field values come from the element; unlike the no-argument constructor, no new children
		// list is created.
		super(ie);
	}

	/**
	 * This creates an instance from a log constructor.
	 *
	 * @param lce
	 *          the constructor with the field values
	 */
	public Apps(final LogConstructorElement lce)
	{
		super(lce);
	}
}
