/*
 * Builds and shows the per-user favorites section, which places an explorer tree over the user's
 * favorite data model beside a detail panel. generate wires the data model, the sorted tree view,
 * the detail panel controller and the popup controller into one section. show creates such a
 * section for the current user and opens it in a dialog where a favorite can be picked. It then
 * turns the picked node into a navigation point through the server. It returns null when the
 * dialog is cancelled, when the target no longer exists or when the server fails.
 */
package com.calnolio.sarah.client.favorite;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.panelwidgets.DefaultExplorerDetailSectionDialogCreator;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.FavoriteDMG;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.NavigationPointServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import java.beans.PropertyChangeEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

public class FavoriteSectionGenerator implements SectionGenerator {

	@Override
	public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) {
		// sectionClass must be a FavoriteSectionClass, whose user OID selects whose favorites the
		// data model loads; any other section class fails this cast.
		ObjectDataModelGeneratorParameter userParam = new ObjectDataModelGeneratorParameter(FavoriteDMG.class, ((FavoriteSectionClass) sectionClass).getUserOID());
		DefaultExplorerDetailSection expDetSec = new DefaultExplorerDetailSection(config, new UILocaleNameSupport(sectionClass.getName()));
		expDetSec.setCloseDetailPanelAvailable(false);
		expDetSec.setKey(sectionClass.getKey());
		expDetSec.setSymbol(sectionClass.getSymbol());

		TreeDataModel treeDataModel = (TreeDataModel) DataModelAccess.get(FavoriteDMG.class, userParam);
		ExplorerTreeViewModel explorerTreeViewModel = new ExplorerTreeViewModel(treeDataModel, expDetSec.getExplorerContext());
		// The explorer displays the sorted wrapper but is controlled through the unsorted model,
		// which also receives the popup controller below.
		SortedExplorerViewModel sortedExplorerViewModel = new SortedExplorerViewModel(explorerTreeViewModel);
		expDetSec.getExplorer().setFormatModel(new NodeFormatModel());
		expDetSec.getExplorer().setViewModel(sortedExplorerViewModel);
		expDetSec.getExplorer().setControlModel(explorerTreeViewModel);
		expDetSec.getExplorer().showLevels(999);

		expDetSec.setDetailPanelController(new FavoriteDetailPanelController());
		expDetSec.setDividerLocation(350);

		// The popup controller gets the section's UI context, so actions such as creating a URL
		// favorite open their dialogs there.
		explorerTreeViewModel.setUserInteractionController(new FavoritePopupController(explorerTreeViewModel, expDetSec.getUIContext()));

		return expDetSec;
	}

	public static NavigationPoint show(final UIContext context) {

		final UIContainer uiContainer = context.getUiContainer();

		final DefaultExplorerDetailSection favoriteExpDetSec = createFavoriteSection(context);
		// Whether a favorite folder is selected at creation sets the initial state of the OK
		// button and of closing on Enter or double-click, since folders cannot be picked.
		final boolean rootSelected = isFavoriteFolder(favoriteExpDetSec.getExplorer().getCurrentExplorerNode());

		DefaultExplorerDetailSectionDialogCreator.Builder builder;
		try {
			builder = DefaultExplorerDetailSectionDialogCreator.newBuilder(
							uiContainer.getXWindow(), context, UIText.DE("Favoriten verwalten")).setSection(favoriteExpDetSec).disableCancelOnEscape()
				   .setCloseOnEnterAndDoubleClick(!rootSelected)
				   .cancelButtonText(UIText.DE("Beenden (DE:Fertig)")).setOKButtonText(UIText.DE("Auswählen"));
		} catch (ServerAccessException e) {
			// rethrow returns the exception unchanged, so this throw passes it on to the caller as
			// it is.
			throw rethrow(e);
		}
		final DefaultExplorerDetailSectionDialogCreator.Builder dialogBuilder = builder
				   .okayButtonEnabled(!rootSelected)
				   .setPreferredSize(1000, 600);

		favoriteExpDetSec.getExplorer().getPropertyChangeFacade()
						 .addPropertyChangeListener(Explorer.SELECTED_NODE, (PropertyChangeEvent event) -> {
			boolean rootSelected2 = isFavoriteFolder(event.getNewValue());
			dialogBuilder.propOkayButtonUsable().set(!rootSelected2);
			dialogBuilder.propCloseOnEnterOrDoubleClick().set(!rootSelected2);
		});

		// Control returns here with the dialog's outcome, so the selection is read only after the
		// user has closed the dialog.
		DefaultExplorerDetailSectionDialogCreator.Result result = dialogBuilder.createAndShow();
		try {
			if (result.wasDialogCanceled())
				return null;
		} catch (ServerAccessException e) {
			throw rethrow(e);
		}

		TreeDataNode treeDataNode = (TreeDataNode) result.getSelectedNode();
		try {
			// The server converts the stored favorite object into a navigation point; a null or
			// invalid result means the link target no longer exists.
			NavigationPoint navPoint = ServletAccess.get(NavigationPointServlet.class)
					.executeReadingConvertToNavigationPoint(treeDataNode.getObjectID());

			try {
				if (navPoint != null && navPoint.isValid())
					return navPoint;
			} catch (ServerAccessException e) {
				throw rethrow(e);
			}

			// Marks the stale favorite in the tree by layering a small warning symbol over its
			// existing symbol, then reports the missing target.
			treeDataNode.setSymbol(Symbol.createCascadingSymbol(new Symbol[] { treeDataNode.getSymbol(), Symbol.SMALL_WARNING_16 }));
			LNOptionPane.showErrorMessage(uiContainer, UIText.DE("Gehe zu"),
					UIText.textDE("Das Ziel des Hyperlinks '%1' ist nicht mehr vorhanden!")
						  .param("%1", treeDataNode.getNameData()).build());

			return null;

		} catch (ServerAccessException e1) {
			// Server errors are shown to the user, and the method then falls through to return
			// null.
			ServerAccessUIUtil.showErrorMessage(context, e1);
		}

		return null;
	}

	private static DefaultExplorerDetailSection createFavoriteSection(final UIContext context) {
		final UIContainer uiContainer = context.getUiContainer();
		SectionGeneratorConfig config = new SectionGeneratorConfig(uiContainer.getXWindow(), uiContainer,
				context.getAppFrameViewConfig());

		// The user ID comes from the access bridge, which is fetched under a privileged action.
		long userId = getAccessBridge().getUser().getObjectID();
		FavoriteSectionClass sectionClass = new FavoriteSectionClass(userId);
		FavoriteSectionGenerator sectionGenerator = new FavoriteSectionGenerator();
		return (DefaultExplorerDetailSection) sectionGenerator.generate(config, sectionClass);
	}

	private static boolean isFavoriteFolder(Object object) {
		// Returns true only for tree nodes whose delegate class is the favorite-folder class; null
		// and any other object give false.
		return object instanceof TreeDataNode
				&& "com.calnolio.user.database.model.FavoriteFolder".equals(((TreeDataNode) object).getDelegateClass());
	}

	private static class FavoriteSectionClass extends DefaultSectionClass {

		private long userOID;

		public FavoriteSectionClass(long userOID) {
			// The section key embeds the user's OID, so user 42 gets the key "favorite_user_42",
			// which generate then copies onto the section.
			super("favorite_user_" + userOID, UIName.DE("Favoriten"), null, Symbol.NIL, null);
			this.userOID = userOID;
		}

		public long getUserOID() {
			return userOID;
		}
	}

	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	/** Returns the given exception unchanged so that it can be rethrown. */
	private static ServerAccessException rethrow(ServerAccessException e) {
		return e;
	}
}
