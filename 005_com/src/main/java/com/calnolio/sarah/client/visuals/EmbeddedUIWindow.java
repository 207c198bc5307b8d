/*
 * Presents a Swing JFXPanel as a master UI window so a JavaFX node tree can live inside a Swing
 * component. apply installs a node as the window root, wrapping non-Parent nodes in a stack pane,
 * and sets a new scene on the panel; changing the root keeps the style sheet document model in
 * step. Position and size are only read from the panel, while setters, focus requests, packing and
 * the close callback do nothing. Child windows are delegated to a ChildrenWindowHandler, and the
 * data format context is recomputed lazily after locale changes.
 */
package com.calnolio.sarah.client.visuals;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.sarah.client.SarahClientUIController;

import java.util.Set;
import java.util.function.BooleanSupplier;

import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;

import javax.swing.JComponent;

import jvm.ui_node.uinode.fx.FXNode;
import jvm.ui_node.uinode.fx.pane.FXStackPane;
import jvm.ui_node.uinode.fx.window.ChildrenWindowHandler;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.float64.DoubleProperty;
import ln.base_binding.float64.ObservableDouble;
import ln.base_binding.float64.SimpleDoubleProperty;
import ln.base_binding.notnull.AbstractObservableNotNull;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.ChangeAwareObjectProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.ObservableObject;
import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_preferences.Preferences;
import ln.base_preferences.PreferencesService;
import ln.ui_data.geom.Bounds;
import ln.ui_focus.FocusManager;
import ln.ui_node.StyleService;
import ln.ui_node.UIApplication;
import ln.ui_node.UINode;
import ln.ui_node.event.Action;
import ln.ui_node.inspection.UINodeIndicator;
import ln.ui_node.styling.StyleableUINode;
import ln.ui_node.window.UIParentWindow;
import ln.ui_node.window.UIWindow;
import ln.ui_node.window.UIWindowContext;
import ln.ui_node.window.master.UIMasterWindow;
import ln.ui_node.window.slave.UISlaveWindow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmbeddedUIWindow implements UIMasterWindow
{

  private final JFXPanel panel;

  private final NotNullProperty<Data> title = new SimpleNotNullProperty<>(Text.NIL);

  /**
   * When the root is replaced, the old styleable root leaves the style sheet document model and
   * the new one is initialised as its root; a null value on either side fails the instanceof test
   * and is skipped, so setting null only detaches the old root.
   */
  private final ObjectProperty<UINode> root = new ChangeAwareObjectProperty<UINode>(null)
  {
    @Override
    protected void changed(@Nullable UINode oldValue, @Nullable UINode newValue)
    {
      // The old root is no longer part of the main window
      // its children are therefore no longer part of the main window
      if (oldValue instanceof StyleableUINode)
      {
        StyleService.get().getUINodeStyleSheetManager().getDocumentModel()
            .removeStyleableUINode(((StyleableUINode) oldValue));
      }

      // The new root will become part of the main window
      if (newValue instanceof StyleableUINode)
      {
        StyleService.get().getUINodeStyleSheetManager().getDocumentModel()
            .initRoot(((StyleableUINode) newValue));
      }
    }
  };

  /**
   * Window flags start as enabled, not scrollable, focused and showing; nothing in this class
   * writes them, and focused and showing are handed out only as read-only views.
   */
  private final W_ObservableBoolean enabled = W_ObservableBoolean.of(true);

  private final W_ObservableBoolean scrollable = W_ObservableBoolean.of(false);

  private final W_ObservableBoolean focused = W_ObservableBoolean.of(true);

  private final W_ObservableBoolean showing = W_ObservableBoolean.of(true);

  /**
   * Zoom stays at 1.0 here; it is exposed only as an ObservableDouble.
   */
  private final DoubleProperty zoomScale = new SimpleDoubleProperty(1.0);

  private final FocusManager<UINode> focusManager = new FocusManager<>();

  private final ChildrenWindowHandler childrenHandler;

  private final LocaleDataFormatObservable dataFormatSource = new LocaleDataFormatObservable();

  private final UIWindowContext windowContext;

  /**
   * One handler instance is reused; it forwards to onKeyEvent, which ignores every event.
   */
  private final EventHandler<KeyEvent> eventHandler = event -> onKeyEvent(event);

  public EmbeddedUIWindow()
  {
    panel = new JFXPanel();

    // The window context and getApplication both take the UI application from the Sarah client
    // controller, and the context shares dataFormatSource with getDataFormatContext.
    windowContext = new UIWindowContext(SarahClientUIController.getSarahClientUIController().getUIApplication(),
        dataFormatSource);

    childrenHandler = new ChildrenWindowHandler(this);

    // Registering the observable lets UI locale changes invalidate it; this field keeps it
    // reachable for as long as the window is.
    UILocaleManager.getInstance().addLocalizableWeakReference(dataFormatSource);
  }

  public void apply(FXNode node)
  {
    // Parent nodes can be a scene root directly; any other node is injected into a fresh
    // FXStackPane. For example, applying a layout pane makes it the root itself, while applying a
    // single leaf node yields a stack pane root with that node as its only child.
    if (node instanceof Parent)
    {
      // The node is marked as embedded in this window before root.set, so it already knows its
      // window when the style root is initialised.
      node.setEmbedded(this);
      root.set(node);
      // Each call builds a new Scene, replacing whatever the panel showed before.
      panel.setScene(new Scene((Parent) node));
    }
    else
    {
      FXStackPane localRoot = new FXStackPane(null);
      localRoot.propContainerChildren().inject(node);
      localRoot.setEmbedded(this);
      root.set(localRoot);
      panel.setScene(new Scene(localRoot));
    }

  }

  public JComponent getPanel()
  {
    return panel;
  }

  @NotNull
  @Override
  public NotNullProperty<Data> propTitle()
  {
    return this.title;
  }

  /**
   * The close callback is discarded; it is never stored or run.
   */
  @Override
  public void setOnCloseFunction(@NotNull BooleanSupplier onClose)
  {

  }

  @NotNull
  @Override
  public RList<Action> getActions()
  {
    return IList.of();
  }

  @NotNull
  @Override
  public Preferences getSystemPreferences(@NotNull IdentifierPath packagePath)
  {
    return PreferencesService.get().getSystemPreferences(packagePath);
  }

  @NotNull
  @Override
  public Preferences getUserPreferences(@NotNull IdentifierPath packagePath)
  {
    return PreferencesService.get().getUserPreferences(packagePath);
  }

  @NotNull
  @Override
  public W_ObservableBoolean propScrollable()
  {
    return this.scrollable;
  }

  /**
   * Size and location setters ignore their arguments; geometry is only ever read back from the
   * panel.
   */
  @Override
  public void setSize(int width, int height)
  {
  }

  @Override
  public void setWidth(int width)
  {

  }

  @Override
  public void setLocation(int width, int height)
  {

  }

  @NotNull
  @Override
  public Bounds getBounds()
  {
    // Swing reports the panel's x and y relative to its parent container, so these bounds are not
    // screen coordinates.
    return Bounds.valueOf(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight());
  }

  @Override
  public void requestFocus()
  {

  }

  @NotNull
  @Override
  public Set<UIWindow> getChildren()
  {
    return childrenHandler.getChildren();
  }

  @Override
  public void showChildren(@NotNull UISlaveWindow child)
  {
    childrenHandler.showChildren(child);
  }

  @Override
  public void hideChildren(@NotNull UISlaveWindow child)
  {
    childrenHandler.hideChildren(child);
  }

  @Override
  public void hideAllChildren()
  {
    childrenHandler.hideAll();
  }

  @NotNull
  @Override
  public UIWindowContext getWindowContext()
  {

    return windowContext;
  }

  @NotNull
  @Override
  public ObservableNotNull<DataFormatContext> getDataFormatContext()
  {
    return dataFormatSource;
  }

  @NotNull
  @Override
  public UIApplication getApplication()
  {
    return SarahClientUIController.getSarahClientUIController().getUIApplication();
  }

  @Nullable
  @Override
  public UIParentWindow getParent()
  {
    // An embedded window has no parent window.
    return null;
  }

  @Override
  public void pack()
  {

  }

  @NotNull
  @Override
  public FocusManager getFocusManager()
  {
    return this.focusManager;
  }

  @NotNull
  @Override
  public ObservableObject<UINode> getFocusOwner()
  {
    return this.focusManager.propFocusOwner();
  }

  @Override
  public boolean isShowing()
  {
    return this.showing.isTrue();
  }

  @Override
  public R_ObservableBoolean getShowing()
  {
    return this.showing;
  }

  @NotNull
  @Override
  public R_ObservableBoolean propFocused()
  {
    return this.focused;
  }

  @NotNull
  @Override
  public W_ObservableBoolean propEnable()
  {
    return this.enabled;
  }

  @Nullable
  @Override
  public UINodeIndicator getInspectionPane()
  {
    return null;
  }

  @NotNull
  @Override
  public ObjectProperty<UINode> propRoot()
  {
    return this.root;
  }

  @Override
  public void dataFormatContextChanged()
  {
    // Forwarded to the same invalidation path that locale changes use.
    this.dataFormatSource.localeChanged();
  }

  @Override
  public int getXCoordinate()
  {
    return panel.getX();
  }

  @Override
  public int getYCoordinate()
  {
    return panel.getY();
  }

  @Override
  public void setXCoordinate(int x)
  {

  }

  @Override
  public void setYCoordinate(int x)
  {

  }

  @Override
  public int getWindowHeight()
  {
    return panel.getHeight();
  }

  @Override
  public int getWindowWidth()
  {
    return panel.getWidth();
  }

  @NotNull
  @Override
  public ObservableDouble getZoomScale()
  {
    return this.zoomScale;
  }

  @NotNull
  @Override
  public EventHandler<KeyEvent> getEventHandler()
  {
    return eventHandler;
  }

  private static void onKeyEvent(KeyEvent event)
  {
    // Key events are ignored.
  }

  /**
   * Caches the locale's data format context: localeChanged marks the value invalid, and the next
   * read calls validateValue, which fetches the current context from BaseLocaleManager.
   */
  private static class LocaleDataFormatObservable extends AbstractObservableNotNull<DataFormatContext>
      implements Localizable
  {

    @Override
    public void localeChanged()
    {
      this.markInvalid();
    }

    @NotNull
    @Override
    protected DataFormatContext validateValue()
    {
      return BaseLocaleManager.get().getDataFormatContext();
    }
  }
}
