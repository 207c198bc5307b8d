/*
 * Hosts an app UI as a section of the application frame. buildContent asks the apps client
 * component for a GUI built from the section class's app id, object id and current version, then
 * wraps its root for Swing. When the returned entry point has a life cycle, a title bar with edit
 * actions is added above the GUI. A data model listener watches events for the same workspace
 * object, swaps in the new section class and rebuilds when the version increases. Selection
 * changes are forwarded to the life cycle entry point, and destroy releases the wrapper, the lock
 * and the listener.
 */
package com.calnolio.sarah.client.apps.section;

import com.calnolio.app_client_base.ExternalLifeCycleEntryPoint;
import com.calnolio.app_client_base.UIComponentEntryPoint;
import com.calnolio.base.io.Uri;
import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.toolbar.DimensionGrid;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.menu.LNMenuController;
import com.calnolio.platform_client.YouniversalAppsClientComponent;
import com.calnolio.sarah.client.apps.ComponentToSwingWrapper;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.app.YouniversalAppSectionClass;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public final class YouniversalAppSection extends InnerFormPanel implements Section {

  private final UIContext uiContext;
  private final DataModel dataModel = DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class);
  /**
   * The listener is kept in a field so destroy removes the same instance that was added; a new
   * method reference there need not be equal to this one.
   */
  private final DataModelListener dataModelListener = this::onDataModelEvent;

  /**
   * One wrapper is reused across reloads, and initUI is called on it at every build.
   */
  private final ComponentToSwingWrapper componentWrapper = new ComponentToSwingWrapper();
  /**
   * This field is replaced whenever a matching data model event arrives, so name, key and symbol
   * follow the latest class.
   */
  private YouniversalAppSectionClass sectionClass;
  private ExternalLifeCycleEntryPoint lifeCycleEntryPoint;
  /**
   * Stays null when the app's entry point has no life cycle, because no title bar or lock is
   * created then.
   */
  private SectionToolbarActions toolbarActions;

  public YouniversalAppSection(SectionGeneratorConfig config, YouniversalAppSectionClass sectionClass) {
    uiContext = new DefaultUIContext(config.getXWindow(), config.getUiContainer());
    this.sectionClass = sectionClass;
    // The content is built before the listener is registered, so no reload can run while the first
    // build is still in progress.
    buildContent();

    DataModelAccess.addDataModelListener(dataModel, dataModelListener);
  }

  public boolean isRemovable() {
    return true;
  }

  public LNMenuController getEditMenuController() {
    return null;
  }

  @Override
  public NavigationController getNavigationController() {
    return null;
  }

  public LNPanel getPanel() {
    return this;
  }

  public DimensionGrid getDimensionGrid() {
    return null;
  }

  public UIContext getUIContext() {
    return uiContext;
  }

  public @NotNull NameData<?> getSectionName() {
    return sectionClass.getName();
  }

  public HelpID getHelpID() {
    return null;
  }

  public @NotNull Data<?> getApplicationFrameTitle() {
    return getSectionName();
  }

  @Override
  public String getKey() {
    return sectionClass.getKey();
  }

  public String getMnemonic() {
    return null;
  }

  public void refresh() {
  }

  public void selected() {
    if (lifeCycleEntryPoint != null) {
      lifeCycleEntryPoint.activate();
    }
  }

  @Override
  public void destroy() {
    // The section default runs first, then the wrapper is destroyed. Any open edit lock is freed
    // before the listener is detached.
    Section.super.destroy();
    componentWrapper.destroy();
    if (toolbarActions != null) {
      toolbarActions.release();
    }

    DataModelAccess.removeDataModelListener(dataModel, dataModelListener);
  }

  public void deselected() {
    if (lifeCycleEntryPoint != null) {
      lifeCycleEntryPoint.deactivate();
    }
  }

  public void storePropertiesInViewConfiguration() {
  }

  public void loadPropertiesFromViewConfiguration() {
  }

  public boolean isPrintable() {
    return false;
  }

  public PrintableComponent getPrintableComponent() {
    throw new UnsupportedOperationException("not printable");
  }

  public HeaderFooter getHeader() {
    throw new UnsupportedOperationException("not printable");
  }

  public @NotNull Symbol getSymbol() {
    return sectionClass.getSymbol();
  }

  private void onDataModelEvent(DataModelEvent de) {
    // Reloads the UI when the workspace element of this section reports a newer app version.
    if ((de instanceof TreeDataModelEvent) && (de.getActionType() == 13)) {
      // The cast relies on tree events of this action type carrying a workspace element node as
      // their value.
      WorkspaceElementTreeDataNode wetdn = (WorkspaceElementTreeDataNode) de.getValue();

      if (wetdn.getObjectID() == sectionClass.objectId()) {
        YouniversalAppSectionClass newSectionClass = (YouniversalAppSectionClass) wetdn.getSectionClass();
        // compareTo greater than zero means strictly newer. For example, equal versions still
        // replace sectionClass but show no message and do not rebuild.
        boolean newerVersion = newSectionClass.getCurrentAppVersion().compareTo(sectionClass.getCurrentAppVersion()) > 0;
        sectionClass = newSectionClass;
        if (newerVersion) {
          LNOptionPane.showInformationMessage(uiContext.getUiContainer(), UIText.DE("Update"), UIText.DE("Die App wurde aktualisiert. Die Benutzeroberfläche wird neu geladen."));
          reload();
        }
      }
    }
  }

  private void buildContent() {
    // For a broken class the panel is left empty. No GUI, wrapper content or toolbar is created.
    if (sectionClass.isBroken()) {
      removeAll();
      return;
    }

    UIComponentEntryPoint uiComponentEntryPoint = YouniversalAppsClientComponent.instance()
        .createGui(Uri.of(sectionClass.appId()), sectionClass.objectId(), null, sectionClass.getCurrentAppVersion(), Map.of("monolithUIContext", uiContext));
    componentWrapper.initUI(uiComponentEntryPoint.getUIRoot());

    FormLayout layout = FormLayout.createEmbeddedDefault(this);
    // With a life cycle, the title bar goes in row 0 and the app in row 1. Otherwise the app alone
    // fills row 0.
    if (uiComponentEntryPoint instanceof ExternalLifeCycleEntryPoint) {
      lifeCycleEntryPoint = (ExternalLifeCycleEntryPoint) uiComponentEntryPoint;

      SectionTitleBar titleBar = new SectionTitleBar(sectionClass.getName());
      toolbarActions = SectionToolbarActions.install(uiContext, sectionClass.objectId(), lifeCycleEntryPoint, titleBar);
      layout.add(0, 0, titleBar, FormAlignment.HORIZONTAL_FILL);

      layout.add(0, 1, componentWrapper, FormAlignment.BOTH_FILL);
      // Column 0 and the content row take any extra space, and the gap before row 1 is removed so
      // the title bar sits directly on the app.
      layout.addColumnToFillIfSpaceAvailable(0);
      layout.addRowToFillIfSpaceAvailable(1);
      layout.setVerticalGapBefore(1, FormGap.NO_GAP);
    } else {
      // Cleared so that selected and deselected skip apps without a life cycle.
      lifeCycleEntryPoint = null;
      layout.add(0, 0, componentWrapper, FormAlignment.BOTH_FILL);
      layout.addColumnToFillIfSpaceAvailable(0);
      layout.addRowToFillIfSpaceAvailable(0);
    }
  }

  private void reload() {
    // Order matters. Old children are removed and the shared wrapper is destroyed before
    // buildContent calls initUI on the same wrapper again. The old actions release their lock
    // before buildContent replaces them.
    removeAll();
    componentWrapper.destroy();
    if (toolbarActions != null) {
      toolbarActions.release();
    }
    buildContent();
  }
}
