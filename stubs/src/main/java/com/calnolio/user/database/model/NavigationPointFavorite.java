// Stand-in for the maker's library com.calnolio.user: a user's stored favourite navigation point: an object of the database (name and point) in a folder of favourites, giving back its point and its detail panel's values, and taking its edited name and link.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import ln.base_data.text.NameData;

public class NavigationPointFavorite extends DefaultIdentifiable implements FolderElement, com.calnolio.identifiable.server.model.PanelDataCapable {

	private final FolderElementParentSupport<Folder<?>, NavigationPointFavorite> parentSupport = new FolderElementParentSupport<>();
	private NavigationPoint navigationPoint;

	public NavigationPointFavorite(NameData name, NavigationPoint navigationPoint) {
		super(IdentifiableManager.current().nextObjectID(), name);
		this.navigationPoint = navigationPoint;
	}

	/** The navigation point this favourite was made for. */
	public NavigationPoint toNavigationPoint() {
		return navigationPoint;
	}

	/** What the favourite's detail panel shows: name, symbol, its (empty) document and the link of its point ("url"). */
	@Override
	public java.util.Map<String, Object> getPanelData() {
		java.util.Map<String, Object> data = super.getPanelData();
		data.put("mediaDocument", getMediaDocument());
		data.put("url", navigationPoint instanceof com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint
				? ((com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint) navigationPoint).toExternalForm()
				: navigationPoint instanceof com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint
						? String.valueOf(((com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint) navigationPoint).getInternalURL())
						: "");
		return data;
	}

	/** The name, as any object's, and the typed link of an external point. */
	@Override
	public void setPanelData(java.util.Map<String, Object> data) {
		super.setPanelData(data);
		if (navigationPoint instanceof com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint && data.get("url") instanceof String) {
			try {
				navigationPoint = com.calnolio.lisa.applicationframe.navigation.ExternalNavigationPointFactory.createExternalNavigationPoint(getNameData(), (String) data.get("url"));
			} catch (java.net.MalformedURLException e) {
				throw new com.calnolio.identifiable.server.modelaccess.IllegalUserActionException("Die URL ist ungültig: " + data.get("url"));
			}
		}
	}

	@Override
	public Folder<?> getParent() {
		return parentSupport.getParent();
	}

	/** Moves the favourite into the folder (out of its old one). */
	@Override
	public void setParent(Folder<? extends FolderElement> folder) {
		parentSupport.setParent(folder, this);
	}

	/** A deleted favourite leaves its folder too. */
	@Override
	protected void doKill(java.util.Set<com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint> structureChangeHints) {
		super.doKill(structureChangeHints);
		setParent(null);
	}

	@Override
	public FolderElement createCopy() {
		return new NavigationPointFavorite(getNameData(), navigationPoint);
	}

	@Override
	public TreeDataNode createIdentifiableView() {
		TreeDataNode node = createTreeDataNode(getSymbol(), 0);
		// the favourites' detail panel controller chooses the section by the point
		node.setUserObject("defaultUserObject", navigationPoint);
		return node;
	}
}
