/*
 * Builds and shows an OK/Cancel dialog that collects the shared properties of one or more new
 * tasks: name, project folder, priority, an optional due-date range with milestones, assignees,
 * watchers and a rich-text description. The static factory methods create a creator. The creator
 * builds a DialogModel that holds every value under a string key, binds each widget to its key and
 * lays out the panels. Commit goes through validation first. The caller gets a CreateResult that
 * keeps the creator and reads the entered values from the model after the dialog closes, while a
 * property listener keeps the due-date widgets, milestone tab and folder path label in step with
 * the model.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelModelSupport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.task.widgets.MaturityDayRangeField;
import com.calnolio.sarah.client.task.widgets.PriorityComboBox;
import com.calnolio.sarah.client.task.widgets.TaskMilestoneConfigurationPanel;
import com.calnolio.sarah.client.task.widgets.TaskSelectionField;
import com.calnolio.sarah.client.task.widgets.TaskSelectionFieldConfig;
import com.calnolio.sarah.client.task.widgets.UserSelectionListEditorPanel;
import com.calnolio.sarah.client.tree.DefaultSarahHTMLEditorConfig;
import com.calnolio.sarah.client.tree.DefaultSarahMediaDocumentSource;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;
import ln.base_util.Util;
import ln.ui_data.ColorStore;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances come only from the static factory methods, and each one serves a single dialog;
 * implementing HelpIDHolder lets the help button added in buildLayout look up this dialog's help
 * page.
 */
public final class CreateTaskNodeDialogCreator implements HelpIDHolder {
  /**
   * Every widget, the change listener and the getters reach their value in DialogModel through one
   * of these keys, so a key must match across setModelAndKey, the DialogModel defaults and the
   * getters.
   */
  private static final String KEY_NAME = "key_name";
  private static final String KEY_PROJECT_FOLDER = "key_projectFolder";
  private static final String KEY_PRIORITY = "key_priority";
  private static final String KEY_MATURITY_DAY_RANGE = "key_maturityDayRange";
  private static final String KEY_HAS_MATURITY_DAY_RANGE = "key_hasMaturityDayRange";
  private static final String KEY_ASSIGNED_USER_LIST = "key_assignedUserList";
  private static final String KEY_WATCHER_LIST = "key_WatcherList";
  private static final String KEY_MILESTONE_LIST = "key_milestoneList";
  private final UIContext context;
  /**
   * Not final because it is created in setupModels, after the constructor has built the widgets
   * that get bound to it.
   */
  private PanelModel model;
  /**
   * The milestone tab is inserted into and removed from this model at runtime by
   * updateMaturityVisibility; the other two tabs stay fixed.
   */
  private final DefaultLNTabbedPaneModel tabbedPaneModel = new DefaultLNTabbedPaneModel();
  private final LNTabbedPane tabbedPane = new LNTabbedPane(tabbedPaneModel);
  private final FormPanel descriptionPanel = new FormPanel(UIText.DE("Beschreibung"), true);
  private final FormPanel assigneePanel = new FormPanel(UIText.DE("Bearbeiter und Beobachter"), true);
  private final LNScrollPane assigneeScrollPane = LNScrollPane.create(assigneePanel);
  private final FormPanel milestonePanel = new FormPanel(UIText.DE("Meilensteine"), true);
  private final LNLabel nameLabel = LNLabel.createCaption(UIText.DE("Name:"));
  private final LNLabel selectionInfoLabel = LNLabel.createEmptyText();
  private final LNLabel projectFolderLabel = LNLabel.createCaption(UIText.DE("Projektordner:"));
  private final TaskSelectionField folderField = new TaskSelectionField();
  private final LNLabel folderPathLabel = LNLabel.createEmptyText();
  private final PanelDataField nameField;
  private final PanelComboBoxModel priorityModel = new PanelComboBoxModel();
  private final PriorityComboBox priorityBox = new PriorityComboBox(priorityModel);
  private final PanelCheckBox maturityCheckBox = new PanelCheckBox(UIText.DE("Laufzeit:"));
  /**
   * Occupies the same layout cell as maturityDayRangeField; only one of the two is visible,
   * depending on the due-date flag.
   */
  private final LNLabel noDueDateLabel = new LNLabel(UIText.DE("Diese Aufgabe hat keine F\u00e4lligkeit."));
  private final MaturityDayRangeField maturityDayRangeField = new MaturityDayRangeField(true);
  private final TaskMilestoneConfigurationPanel milestoneConfigPanel =
      new TaskMilestoneConfigurationPanel();
  private final UserSelectionListEditorPanel assigneeEditor;
  private final UserSelectionListEditorPanel watcherEditor;
  private EditableHTMLEditor descriptionEditor;
  /**
   * Kept as a field so isPleaseWaitShown can query the editor's media source after the dialog
   * closes.
   */
  private DefaultSarahMediaDocumentSource mediaSource;
  private final LNPanel contentPanel = new LNPanel();
  private final UIText title = UIText.DE("Element anlegen");
  /**
   * Registered only for the due-date flag and the project folder keys, so it reacts to exactly
   * those two changes.
   */
  private PropertyChangeListener changeListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if (KEY_HAS_MATURITY_DAY_RANGE.equals(evt.getPropertyName())) {
        updateMaturityVisibility();

        // Clearing the set changes it in place without going through set(), so the change event is
        // fired by hand to let the milestone panel see that the list is now empty.
        if (!((Boolean) model.get(KEY_HAS_MATURITY_DAY_RANGE))) {
          getMilestones().clear();
          model.firePropertyChange(KEY_MILESTONE_LIST);
        }
      } else if (KEY_PROJECT_FOLDER.equals(evt.getPropertyName())) {
        updateFolderPath();
      }
    }
  };

  /**
   * The view becomes the initial project folder, and defaultRole decides whether the current user
   * is preset as assignee or watcher; the name starts as Name.NIL.
   */
  static CreateResult createForView(XComponent parent, UIContext context, IdentifiableView view,
                                    byte defaultRole) {
    return createEmpty(parent, context, view, defaultRole);
  }

  /**
   * A count of -1 keeps the name row visible and the selection info hidden, and the given NameData
   * is translated into a Name that becomes the initial name.
   */
  static CreateResult createWithName(XComponent parent, UIContext context, NameData defaultName) {
    CreateResult result = showDialog(parent, context, null, (byte) 0,
        defaultName.translateToName(), -1);
    result.setName(result.getName());
    return result;
  }

  /**
   * For a count above zero the name field is hidden and the count is shown instead; no folder is
   * preset, so validation makes the user pick one.
   */
  static CreateResult createWithCount(XComponent parent, UIContext context, int count) {
    return showDialog(parent, context, null, (byte) 0, null, count);
  }

  /**
   * Builds the creator, applies the optional default name and the selection info, shows the
   * dialog, and builds the result from dialog.isCanceled() after show() returns.
   */
  private static CreateResult showDialog(XComponent parent, UIContext context, IdentifiableView view,
                                         byte defaultRole, @Nullable Data defaultName, int selectionCount) {
    CreateTaskNodeDialogCreator creator = new CreateTaskNodeDialogCreator(context, view,
        defaultRole);

    // With a null name the model keeps the Name.NIL set by the DialogModel constructor.
    if (defaultName != null) {
      creator.model.set(KEY_NAME, defaultName);
    }

    // Example: a count of 3 shows the info label and hides the name row; a count of -1 or 0 hides
    // the label and shows the name row.
    creator.updateSelectionInfo(selectionCount > 0, selectionCount);

    // runIfValid wraps the commit, so the dialog's commit runnable runs only after validate()
    // returns NIL.
    XOKCancelDialog dialog = DialogBuilder.forOKCancel(context).title(creator.title)
        .content(creator.contentPanel).owner(parent.getXWindowOrNull()).onCommit(creator::runIfValid)
        .create();
    dialog.show();

    // The result holds the creator itself, so its getters read the model's final state rather than
    // a snapshot.
    return new CreateResult(dialog.isCanceled(), creator);
  }

  private static CreateResult createEmpty(XComponent component, UIContext context, IdentifiableView folder,
                                          byte defaultRole) {
    // Passing Name.NIL matches the model's default, so DialogModel.set sees an equal value and
    // fires no change.
    return showDialog(component, context, folder, defaultRole, Name.NIL, -1);
  }

  /**
   * The editors and nameField are created first because setupModels binds them to the model, and
   * buildLayout runs last because it places those widgets and reads their sizes.
   */
  private CreateTaskNodeDialogCreator(UIContext context, IdentifiableView view, byte defaultRole) {
    this.context = context;

    assigneeEditor = new UserSelectionListEditorPanel(context,
        UIText.DE("Die folgenden Personen d\u00fcrfen diese Aufgabe bearbeiten:"),
        UIText.DE("Ich m\u00f6chte diese Aufgabe bearbeiten"),
        UIText.DE("Ich m\u00f6chte diese Aufgabe nicht mehr bearbeiten"));
    watcherEditor = new UserSelectionListEditorPanel(context,
        UIText.DE("Die folgenden Personen beobachten diese Aufgabe:"),
        UIText.DE("Ich m\u00f6chte diese Aufgabe beobachten"),
        UIText.DE("Ich m\u00f6chte die Aufgabe nicht mehr beobachten"));

    nameField = new PanelDataField(context, Name.TYPE);

    setupModels(view, defaultRole);
    buildLayout();
  }

  @Override
  @Nullable
  public HelpID getHelpID() {
    return HelpID.create("CreateTaskNodeDialog");
  }

  /**
   * Copies the description editor's HTML document into a new media document, lets a
   * TaskLogMediaDocumentSource load the changed files into it, and returns that source's document.
   */
  private MediaDocument buildMediaDocument() {
    TaskLogMediaDocumentSource source = new TaskLogMediaDocumentSource();
    source.setMediaDocument(descriptionEditor.getHTMLEditor().getHTMLEditorDocument()
        .createMediaDocument(false));
    source.loadChangedFiles();
    return source.getMediaDocument();
  }

  private boolean isPleaseWaitShown() {
    return mediaSource.isShowPleaseWaitMessage();
  }

  private IdentifiableView getProjectFolder() {
    return (IdentifiableView) model.get(KEY_PROJECT_FOLDER);
  }

  /**
   * On failure the error text is shown in a message box over the dialog window, and the commit
   * runnable is not run.
   */
  private void runIfValid(Runnable runnable) {
    Data error = validate();
    if (error.isNIL()) {
      runnable.run();
    } else {
      LNOptionPane.showErrorMessage(contentPanel.getXWindow(), title, error);
    }
  }

  /**
   * Checks run in order and the first failure's message is returned; UIText.NIL means every check
   * passed.
   */
  private Data validate() {
    // The name is required only while the name field is visible, that is, when a single task is
    // being created; with a selection count the check is skipped.
    if (nameField.isVisible() && (model.get(KEY_NAME) == null || ((NameData) model.get(KEY_NAME)).isNIL())) {
      return UIText.DE("Bitte geben Sie einen Namen ein!");
    }

    if (model.get(KEY_PROJECT_FOLDER) == null) {
      return UIText.DE("Bitte w\u00e4hlen Sie einen Projektordner aus!");
    }

    if (hasIncompleteMilestone()) {
      return UIText.DE("Bitte geben Sie f\u00fcr alle Meilensteine eine Bezeichnung ein!");
    }

    return UIText.NIL;
  }

  private NameData getName() {
    return (NameData) model.get(KEY_NAME);
  }

  private Byte getPriority() {
    return (Byte) model.get(KEY_PRIORITY);
  }

  @NotNull
  private DateInterval getMaturityDayRange() {
    // The flag is always set by the DialogModel constructor, so unboxing it here does not meet a
    // null.
    if ((Boolean) model.get(KEY_HAS_MATURITY_DAY_RANGE)) {
      return (DateInterval) model.get(KEY_MATURITY_DAY_RANGE);
    } else {
      return DateInterval.NIL;
    }
  }

  /**
   * Keeps only IdentifiableView entries in the list the model returns, removing any other element
   * type before the list is handed to the caller.
   */
  private List getAssignedUsers() {
    @SuppressWarnings("unchecked")
    List<Object> assignedUserList = (List<Object>) model.getValue(KEY_ASSIGNED_USER_LIST);
    assignedUserList.removeIf(e -> !(e instanceof IdentifiableView));
    return assignedUserList;
  }

  /**
   * Applies the same IdentifiableView-only filtering as getAssignedUsers, to the watcher list.
   */
  private List getWatchers() {
    @SuppressWarnings("unchecked")
    List<Object> watcherList = (List<Object>) model.getValue(KEY_WATCHER_LIST);
    watcherList.removeIf(e -> !(e instanceof IdentifiableView));
    return watcherList;
  }

  /**
   * Returns the set held in the model; the change listener clears this same set in place when the
   * due date is switched off.
   */
  private Set<TaskMilestoneContainer> getMilestones() {
    return (Set<TaskMilestoneContainer>) model.getValue(KEY_MILESTONE_LIST);
  }

  /**
   * A milestone counts as incomplete when its description is NIL or has a display length of 0, so
   * a single blank milestone blocks the commit.
   */
  private boolean hasIncompleteMilestone() {
    for (TaskMilestoneContainer milestone : getMilestones()) {
      if (milestone.getDescription().isNIL()
          || DisplayDataFormatContextManager.length(milestone.getDescription()) == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * The model must exist before any widget is bound to it, and the listeners are added after
   * binding, so binding triggers neither update method.
   */
  private void setupModels(IdentifiableView view, byte defaultRole) {
    model = new DialogModel(view, defaultRole);

    nameField.setModelAndKey(model, KEY_NAME);
    priorityModel.setModelAndKey(model, KEY_PRIORITY);

    maturityDayRangeField.setModelAndKey(model, KEY_MATURITY_DAY_RANGE);
    maturityCheckBox.setModelAndKey(model, KEY_HAS_MATURITY_DAY_RANGE);

    assigneeEditor.setModelAndKey(model, KEY_ASSIGNED_USER_LIST);
    // Both editors are made usable right after binding so the user can edit the lists.
    assigneeEditor.setUsable(true);
    watcherEditor.setModelAndKey(model, KEY_WATCHER_LIST);
    watcherEditor.setUsable(true);

    model.getPropertyChangeFacade().addPropertyChangeListener(KEY_HAS_MATURITY_DAY_RANGE, changeListener);
    model.getPropertyChangeFacade().addPropertyChangeListener(KEY_PROJECT_FOLDER, changeListener);

    mediaSource = new DefaultSarahMediaDocumentSource();
    descriptionEditor =
        new EditableHTMLEditor(context, mediaSource, new DefaultSarahHTMLEditorConfig());
    descriptionEditor.setUsable(true);

    priorityModel.activate();
    maturityDayRangeField.activate();

    folderField.initSelectionField(context, TaskSelectionFieldConfig.FOLDERS_OR_NULL,
        model, KEY_PROJECT_FOLDER);
    folderField.activate();

    // The listener fires only on changes, so these two calls bring the folder label, due-date
    // widgets and milestone tab in line with the initial model values.
    updateFolderPath();
    updateMaturityVisibility();

    // The milestone panel gets the list, range and flag keys so it can read the due-date settings
    // from the same model.
    milestoneConfigPanel.initForEditor(model, KEY_MILESTONE_LIST,
        KEY_MATURITY_DAY_RANGE, KEY_HAS_MATURITY_DAY_RANGE, null);
    milestoneConfigPanel.setUsable(true);
    milestoneConfigPanel.activate();
  }

  private void buildLayout() {
    contentPanel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));

    selectionInfoLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
    // Giving the label the range field's preferred height keeps the due-date row the same height
    // when the two swap visibility.
    noDueDateLabel.setMinimumSize(new Dimension(0, maturityDayRangeField.getPreferredSize().height));
    maturityCheckBox.setForeground(LookAndFeel.COLOR_CAPTION_LABEL);

    InnerFormPanel folderPanel = new InnerFormPanel();
    HorizontalFormFlowLayout folderPanelLayout = HorizontalFormFlowLayout.createEmbeddedDefault(folderPanel);
    folderPanelLayout.addColumn(folderField);
    folderPanelLayout.addColumn(folderPathLabel, HorizontalFormFlowLayout.LABEL_EAST);

    FormPanel dataPanel = new FormPanel(UIText.DE("Allgemein"), true);
    {
      // add caption of static model field
      dataPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")));
      // add label to show static model field
      dataPanel.add(1, 0, LNLabel.createMessageLabel(UIText.DE("Aufgabe")));

      // add help button
      HelpManager.addNewElementHelpButton(this, context, dataPanel.getFormLayout(), dataPanel, 2, 0);

      // nameLabel, nameField and selectionInfoLabel all occupy row 1; updateSelectionInfo shows
      // either the name pair or the info label.
      dataPanel.add(0, 1, nameLabel, FormPanel.LABEL_WEST);
      dataPanel.add(1, 1, 2, 1, nameField, FormPanel.HORIZONTAL_FILL);
      dataPanel.add(0, 1, 3, 1, selectionInfoLabel);
      dataPanel.add(0, 2, projectFolderLabel, FormPanel.LABEL_WEST);
      dataPanel.add(1, 2, 4, 1, folderPanel);
      dataPanel.add(0, 3, LNLabel.createCaption(UIText.DE("Priorit\u00e4t:")), FormPanel.LABEL_WEST);
      dataPanel.add(1, 3, 2, 1, priorityBox);
      dataPanel.add(0, 4, maturityCheckBox);
      // The range field and noDueDateLabel share this cell, and updateMaturityVisibility toggles
      // which one is visible.
      dataPanel.add(1, 4, 4, 1, maturityDayRangeField);
      dataPanel.add(1, 4, 4, 1, noDueDateLabel);
    }

    milestonePanel.add(0, 0, milestoneConfigPanel, FormPanel.BOTH_FILL);
    milestonePanel.addRowToFillIfSpaceAvailable(0);
    milestonePanel.addColToFillIfSpaceAvailable(0);

    FormPanel assigneeEditorPanel = new FormPanel(UIText.DE("Bearbeiter:"), false);
    assigneeEditorPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
    assigneeEditorPanel.add(0, 0, assigneeEditor, FormPanel.BOTH_FILL);
    assigneeEditorPanel.addColToFillIfSpaceAvailable(0);
    assigneeEditorPanel.addRowToFillIfSpaceAvailable(0);

    FormPanel watcherEditorPanel = new FormPanel(UIText.DE("Beobachter:"), false);
    watcherEditorPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
    watcherEditorPanel.add(0, 0, watcherEditor, FormPanel.BOTH_FILL);
    watcherEditorPanel.addColToFillIfSpaceAvailable(0);
    watcherEditorPanel.addRowToFillIfSpaceAvailable(0);

    assigneePanel.add(0, 0, assigneeEditorPanel, FormPanel.BOTH_FILL);
    assigneePanel.add(0, 1, watcherEditorPanel, FormPanel.BOTH_FILL);
    assigneePanel.setVerticalGapBefore(watcherEditorPanel, FormGap.GAP_BETWEEN_ROWS);

    assigneeScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
    assigneeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    descriptionPanel.add(0, 0, descriptionEditor, FormPanel.BOTH_FILL);
    descriptionPanel.addColToFillIfSpaceAvailable(0);
    descriptionPanel.addRowToFillIfSpaceAvailable(0);

    tabbedPane.setTabPlacement(SwingConstants.TOP);
    // Only these two tabs are added here; the milestone tab is inserted between them at index 1
    // once a due date is enabled.
    tabbedPaneModel.addTab(descriptionPanel, UIText.DE("Beschreibung"));
    tabbedPaneModel.addTab(assigneeScrollPane, UIText.DE("Bearbeiter und Beobachter"));

    VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(contentPanel);
    layout.addRow(dataPanel);
    layout.addRow(tabbedPane);

    nameField.requestFocus();

    // Fixes the content height at 550 while keeping the preferred width.
    contentPanel.setSize(contentPanel.getPreferredSize().width, 550);
  }

  /**
   * The count fills both %1 placeholders; for 3 the text speaks of 3 selected objects and 3 new
   * tasks. Showing the label hides the name row.
   */
  private void updateSelectionInfo(boolean visible, int selectionCount) {
    selectionInfoLabel.setVisible(visible);
    selectionInfoLabel.setText(UIText.textDE("Sie haben %1 Objekte gew\u00e4hlt. Bitte legen Sie die gemeinsamen " +
            "Eigenschaften der %1 neuen Aufgaben fest:")
        .param("%1", selectionCount)
        .build());

    nameLabel.setVisible(!visible);
    nameField.setVisible(!visible);

    // Resets the height to 550 once the info label is shown, keeping the current width.
    if (visible) {
      contentPanel.setSize(contentPanel.getSize().width, 550);
    }
  }

  /**
   * Called from setupModels and from the change listener, so it must work both when the milestone
   * tab is present and when it is absent.
   */
  private void updateMaturityVisibility() {
    boolean hasDueDate = (Boolean) model.get(KEY_HAS_MATURITY_DAY_RANGE);
    noDueDateLabel.setVisible(!hasDueDate);
    maturityDayRangeField.setVisible(hasDueDate);

    if (hasDueDate) {
      // The index check avoids inserting the milestone tab twice when the flag is set again.
      if (tabbedPaneModel.indexOf(milestonePanel) < 0) {
        tabbedPaneModel.insertTab(1, milestonePanel, UIText.DE("Meilensteine"), Symbol.NIL, Text.NIL);
      }
    } else {
      // After insertion the milestone tab sits at index 1, so a positive index means it is present
      // and must be removed.
      if (tabbedPaneModel.indexOf(milestonePanel) > 0) {
        tabbedPaneModel.removeTab(milestonePanel);
      }

      // Resets the range to today's single-day interval, so re-enabling the due date starts from
      // today rather than from the last entered range.
      model.set(KEY_MATURITY_DAY_RANGE, DateInterval.valueOf(Date.today()));
    }
  }

  /**
   * Shows the name of the ancestor found by findNamedAncestor in parentheses next to the folder
   * field, or clears the label when there is none.
   */
  private void updateFolderPath() {
    TreeDataNode namedAncestor = findNamedAncestor();
    if (namedAncestor != null) {
      folderPathLabel.setText(UIText.textGlobal("(%1)")
          .param("%1", namedAncestor.getNameData())
          .build());
    } else {
      folderPathLabel.setText(Text.NIL);
    }
  }

  /**
   * Returns null when no folder is set or there is no path; otherwise returns the first node in
   * getPathToRoot's order whose object ID is positive.
   */
  private TreeDataNode findNamedAncestor() {
    TreeDataNode folder = (TreeDataNode) model.get(KEY_PROJECT_FOLDER);
    TreeDataNode[] pathToRoot = folder == null ? null : folder.getPathToRoot();
    if (pathToRoot == null) {
      return null;
    }
    for (TreeDataNode ancestor : pathToRoot) {
      if (ancestor.getObjectID() > 0) {
        return ancestor;
      }
    }
    return null;
  }

  /**
   * Fetches the SarahAccessBridge singleton inside AccessController.doPrivileged.
   */
  private static SarahAccessBridge getAccessBridge() {
    return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
  }

  /**
   * Stores values in a PanelModelSupport. The constructor writes through support.set directly, so
   * no change events fire while the defaults are filled in.
   */
  private static class DialogModel extends AbstractPanelModel {
    PanelModelSupport support = new PanelModelSupport(this);

    private DialogModel(IdentifiableView view, byte defaultRole) {
      ArrayList<IdentifiableView> assignees = new ArrayList<>();
      ArrayList<IdentifiableView> watchers = new ArrayList<>();

      // role 1 adds the current user as assignee, role 2 as watcher
      if (defaultRole == 1) {
        assignees.add(getAccessBridge().getUser());
      } else if (defaultRole == 2) {
        watchers.add(getAccessBridge().getUser());
      }

      support.set(KEY_NAME, Name.NIL);
      support.set(KEY_PRIORITY, (byte) 1);
      support.set(KEY_HAS_MATURITY_DAY_RANGE, false);
      support.set(KEY_MATURITY_DAY_RANGE, DateInterval.valueOf(Date.today()));
      support.set(KEY_ASSIGNED_USER_LIST, assignees);
      support.set(KEY_WATCHER_LIST, watchers);
      support.set(KEY_PROJECT_FOLDER, view);
      support.set(KEY_MILESTONE_LIST, new TreeSet<>());
    }

    @Override
    public void set(String key, Object value) {
      // When the new value is equal to the current one, the method returns early, so no event
      // fires and listeners are not re-triggered.
      if (Util.equals(get(key), value))
        return;

      support.set(key, value);
      firePropertyChange(key);
    }

    @Override
    public Object get(String key) {
      return support.get(key);
    }
  }

  /**
   * Every getter forwards to the creator and reads the model at call time, so the values reflect
   * the state in which the dialog was closed.
   */
  static final class CreateResult extends DialogResult {
    private final CreateTaskNodeDialogCreator creator;

    private CreateResult(boolean canceled, CreateTaskNodeDialogCreator creator) {
      super(canceled);
      this.creator = creator;
    }

    /**
     * Goes through the model's set, so an equal name is ignored and a different one fires a
     * KEY_NAME change.
     */
    private void setName(NameData name) {
      creator.model.set(KEY_NAME, name);
    }

    private void updateSelectionInfo(boolean visible, int selectionCount) {
      creator.updateSelectionInfo(visible, selectionCount);
    }

    boolean isPleaseWaitShown() {
      return creator.isPleaseWaitShown();
    }

    IdentifiableView getProjectFolder() {
      return creator.getProjectFolder();
    }

    NameData getName() {
      return creator.getName();
    }

    Byte getPriority() {
      return creator.getPriority();
    }

    DateInterval getMaturityDayRange() {
      return creator.getMaturityDayRange();
    }

    Set<TaskMilestoneContainer> getMilestones() {
      return creator.getMilestones();
    }

    List getAssignedUsers() {
      return creator.getAssignedUsers();
    }

    List getWatchers() {
      return creator.getWatchers();
    }

    MediaDocument buildMediaDocument() {
      return creator.buildMediaDocument();
    }
  }
}
