package com.calnolio.sarah.database.apps;

import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.database.model.ModelRoot;

import java.io.IOException;
import java.util.Iterator;

import ln.base_util.IteratorUtil;
import ln.imdb.veto.KillingVetoable;

import calnolio.api.rest.contract.RESTContract;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A program definition from which apps are created. The number of its instances is limited by
 * getMaximumNumberOfUsages().
 */
@SuppressWarnings("squid:S4968")
public interface Blueprint extends KillingVetoable, Identifiable, PanelDataProvider, PersistentListenerSubject
{
	/**
	 * @return the main class (program) of this instance
	 */
	@NotNull
	IDEMainClass readMainClass();

	/**
	 * @return {@code true} if this instance is deprecated
	 */
	boolean isDeprecated();

	/**
	 * @return the version String
	 */
	String getVersionString();

	/**
	 * @return the downloaded program file content as String
	 * @throws IOException
	 */
	String downloadResource() throws IOException;

	/**
	 * @return the program file name as string
	 */
	String getProgramFileName();

	@Override
	long getObjectID();

	/**
	 * @return the meta information object of this instance.
	 */
	PersistentBlueprintMetaInformation getBlueprintMetaInformation();

	/**
	 * @return the {@link RESTContract}, or null if there is none
	 */
	@Nullable
	RESTContract readRestContract();
	
	/**
	 * Upper limit on the number of apps of this blueprint, checked by canCreateAnotherInstance. A
	 * value of zero or less allows no instance at all.
	 */
	int getMaximumNumberOfUsages();

	/**
	 * @return A blueprint description as {@link MediaDocument}
	 */
	MediaDocument getBlueprintDescription();
	
	/**
	 * @return an {@link Iterator} with all existing instances of this {@link Blueprint}
	 */
	default Iterator<PersistentApp> getAllInstances()
	{
		// Scans every app in the index and compares by object ID, so the cost grows with the total
		// number of apps, not with this blueprint's apps.
		return IteratorUtil.getFilterIterator(ModelRoot.current().getIndexManager().getAppIndex().getAllElements(), app -> app.getBlueprint().getObjectID() == this.getObjectID());
	}

	/**
	 * @return {@code true} if fewer instances than {@link #getMaximumNumberOfUsages()} exist
	 */
	default boolean canCreateAnotherInstance()
	{
		// Counts by walking all instances. For example, a limit of 3 gives true with 2 instances
		// and false with 3.
		return IteratorUtil.getIterationCount(getAllInstances()) < getMaximumNumberOfUsages();
	}

	/**
	 * Creates a new simple {@link IdentifiableView} of this blueprint
	 * @return the {@link IdentifiableView}
	 */
	default IdentifiableView createSimpleView()
	{
		// Uses the runtime class name, so implementing classes report their own type.
		return new IdentifiableView(getObjectID(), getNameData(), this.getClass().getName(), IdentifiableUtil.getURIPath(this));
	}

}
