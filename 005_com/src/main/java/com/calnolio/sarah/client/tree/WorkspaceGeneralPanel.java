/*
 * Builds a detail form for a workspace whose rows are chosen by the caller: the order of
 * ComponentRow values given to initDPSection fixes which captions and widgets appear and on which
 * form row. initDPSection binds the chosen widgets to keys of the DPSectionModel and creates the
 * hyperlinks, then layoutForm places them, adds a margin column and hides the unused widgets.
 * After that, setVisible, activate and deactivate act only on configured rows, while
 * addAdditionalComponent and addMultiLineLabel append rows below them using rowCount. The panel is
 * its own Usable callback, so shouldSetUsable either passes the requested state through, inverts
 * it, replaces it with true, or hands it to a registered function.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.LocalizableNameField;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.sections.attribute.UILocaleLocalizableFieldModel;
import com.calnolio.sarah.client.tree.taskMarkerConfiguration.AutomaticTaskMarkerUserAction;
import com.calnolio.sarah.client.workspace.AppUpdateUserAction;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class WorkspaceGeneralPanel extends FormPanel implements Usable.Callback {

    private final LNLabel typeCaption = LNLabel.createCaption(UIText.DE("Typ:"));
    /**
     * Created only when TYPE is configured and null otherwise, which is why layoutForm checks it
     * before use.
     */
    private PanelTypeLabel typeLabel;
    private final LNLabel nameCaption = LNLabel.createCaption(UIText.DE("Name:"));
    /**
     * Built by every initDPSection call, even without a NAME row; layoutForm then hides it.
     */
    private LocalizableNameField nameField;
    private final LNLabel symbolCaption = LNLabel.createCaption(UIText.DE("Symbol:"));
    private final SymbolChooser symbolChooser = new SymbolChooser((byte) 3);
    private final LNLabel mnemonicCaption = LNLabel.createCaption(UIText.DE("Kürzel:"));
    private final PanelStringField mnemonicField = new PanelStringField();
    private final LNLabel descriptionCaption = LNLabel.createCaption(UIText.DE("Beschreibung:"));
    private final PanelStringArea descriptionArea = new PanelStringArea();
    private final LNLabel importCaption = LNLabel.createCaption(UIText.DE("Daten importieren:"));
    private final PanelCheckBox importCheckBox = new PanelCheckBox(UIText.DE("Dieser Arbeitsbereich kann als Ziel in der Zuordnungstabelle gewählt werden."));

    /**
     * Predicate-to-function pairs consulted by shouldSetUsable after its fixed checks; a HashMap
     * has no set iteration order, so if several predicates accept one component, which function
     * answers is not fixed, and putting an equal predicate again replaces its function.
     */
    private Map<Function<Usable, Boolean>, BiFunction<Usable, Boolean, Boolean>> callbackFunctions = new HashMap<>();

    /**
     * Created only for a TASK_MARKER_HYPERLINK row and null otherwise.
     */
    private LNHyperlink taskMarkerHyperlink;
    private LNLabel appUpdateCaption = LNLabel.createCaption(UIText.DE("Link:"));
    /**
     * Created only for an UPDATE_APP_HYPERLINK row; the property listener and setVisible both read
     * it.
     */
    private LNHyperlink appUpdateHyperlink;
    /**
     * Last known value of the model's showAppUpdateLink property; the app update caption and link
     * are shown only while it is true.
     */
    private boolean appUpdateLinkShown;

    // The list of rows that were configured via initDPSection. Subsequently, only
    // methods for rows that have been configured may be called.
    private List<ComponentRow> configuredRows;

    // number of form rows occupied.
    private int rowCount;

    /**
     * Each value names one caption and widget pair; the order passed to initDPSection decides the
     * form row, not the declaration order here.
     */
    public enum ComponentRow {
        TYPE,
        NAME,
        ICON,
        MNEMONIC,
        DESCRIPTION,
        IMPORT,
        TASK_MARKER_HYPERLINK,
        UPDATE_APP_HYPERLINK,
        OBJECT_TYPES,
    }

    public WorkspaceGeneralPanel() {
        super(UIText.DE("Allgemein"), true);
        setUsableCallback(this);
        setFormPanelType(FormPanelType.GENERAL_PANEL);
        enableToggling("WorkspaceGeneralPanel");
    }

    /**
     * Initialize the panels widgets, configuring and laying out the specified rows.
     */
    public void initDPSection(DPSectionModel model, DetailPanelContext context,
            ComponentRow firstConfiguredRow, ComponentRow... additionalConfiguredRows) {
        // Passes no object types component and a NIL caption, so an OBJECT_TYPES row given here is
        // never filled, yet its index still counts in rowCount and leaves an empty form row.
        initDPSection(model, context, null, Text.NIL, firstConfiguredRow, additionalConfiguredRows);
    }

    /**
     * Initialize the panels widgets, configuring and laying out the specified rows.
     * The object types row is only laid out if both its label text and its component
     * are given.
     * 
     * @param additionalObjectTypesLabel text of the label in object types form row,
     *      may be Text.NIL
     * @param additionalObjectTypesComponent component placed in the object types form row,
     *      may be null
     */
    public void initDPSection(DPSectionModel model, DetailPanelContext context,
            JComponent additionalObjectTypesComponent, @NotNull Data additionalObjectTypesLabel,
            ComponentRow firstConfiguredRow, ComponentRow... additionalConfiguredRows) {
        // Duplicate rows throw here, before any widget is bound; widgets for unconfigured rows are
        // not bound to the model, apart from the name field, which is always built on the name
        // key.
        this.configuredRows = buildRowList(firstConfiguredRow, additionalConfiguredRows);

        UILocaleLocalizableFieldModel localeModel = new UILocaleLocalizableFieldModel(model, "name");
        nameField = new LocalizableNameField(localeModel, context);
        if (configuredRows.contains(ComponentRow.TYPE)) {
            typeLabel = PanelTypeLabel.createForElementConfigurationWithURIPath(context);
            typeLabel.setModelAndKey(model, "key_type", "oid");
        }
        if (configuredRows.contains(ComponentRow.ICON)) {
            symbolChooser.initSelectionField(model, "symbol");
        }
        if (configuredRows.contains(ComponentRow.MNEMONIC)) {
            mnemonicField.setModelAndKey(model, "key_mnemonic");
        }
        if (configuredRows.contains(ComponentRow.DESCRIPTION)) {
            descriptionArea.setModelAndKey(model, "description");
        }
        if (configuredRows.contains(ComponentRow.IMPORT)) {
            importCheckBox.setModelAndKey(model, "key_import_target");
        }
        if (configuredRows.contains(ComponentRow.TASK_MARKER_HYPERLINK)) {
            taskMarkerHyperlink = AutomaticTaskMarkerUserAction.createHyperlink(context);
        }

        if (configuredRows.contains(ComponentRow.UPDATE_APP_HYPERLINK)) {
            // Show/hide the hyperlink if the model property changes
            model.getPropertyChangeFacade().addPropertyChangeListener("showAppUpdateLink", evt -> {
                // A null new value counts as false, so clearing the property hides the caption and
                // link; this runs whatever an earlier setVisible call chose for this row.
                appUpdateLinkShown = evt.getNewValue() != null ? (Boolean) evt.getNewValue() : false;
                appUpdateCaption.setVisible(appUpdateLinkShown);
                appUpdateHyperlink.setVisible(appUpdateLinkShown);
            });

            // The initial flag is read with an unboxing cast, so the model must hold a non-null
            // Boolean under this key when this runs.
            appUpdateLinkShown = (boolean) model.get("showAppUpdateLink");
            appUpdateHyperlink = AppUpdateUserAction.createHyperlink(context, model);
        }

        // Layout runs last because it places the widgets the steps above created.
        layoutForm(additionalObjectTypesLabel, additionalObjectTypesComponent);
    }

    /**
     * Activates the name field and the type label.
     */
    public void activate() {
        // Only the name field and type label take part in activation; calling this before
        // initDPSection fails because configuredRows is still null.
        if (configuredRows.contains(ComponentRow.NAME)) {
            nameField.activate();
        }
        if (configuredRows.contains(ComponentRow.TYPE)) {
            typeLabel.activate();
        }
    }

    /**
     * Deactivates the name field and the type label.
     */
    public void deactivate() {
        if (configuredRows.contains(ComponentRow.NAME)) {
            nameField.deactivate();
        }
        if (configuredRows.contains(ComponentRow.TYPE)) {
            typeLabel.deactivate();
        }
    }

    /**
     * Shows/Hides a component of the form panel.
     * 
     * @param row the row to act on
     * @param visible specifies whether the component is to be shown/hidden
     */
    public void setVisible(ComponentRow row, boolean visible) {
        // Rejecting unconfigured rows keeps calls away from widgets that were never created, such
        // as a null typeLabel.
        if (!configuredRows.contains(row)) {
            throw new RuntimeException("not configured "+row);
        }

        switch (row) {
            case TYPE:
                typeCaption.setVisible(visible);
                typeLabel.setVisible(visible);
                break;
            case NAME:
                nameCaption.setVisible(visible);
                nameField.setVisible(visible);
                break;
            case ICON:
                symbolCaption.setVisible(visible);
                symbolChooser.setVisible(visible);
                break;
            case MNEMONIC:
                mnemonicCaption.setVisible(visible);
                mnemonicField.setVisible(visible);
                break;
            case DESCRIPTION:
                descriptionCaption.setVisible(visible);
                descriptionArea.setVisible(visible);
                break;
            case IMPORT:
                importCaption.setVisible(visible);
                importCheckBox.setVisible(visible);
                break;
            // Showing takes effect only while the model flag is true, whereas hiding always works;
            // TASK_MARKER_HYPERLINK and OBJECT_TYPES have no case and are ignored.
            case UPDATE_APP_HYPERLINK:
                appUpdateCaption.setVisible(appUpdateLinkShown && visible);
                appUpdateHyperlink.setVisible(appUpdateLinkShown && visible);
                break;
        }
    }

    @Override
   public boolean shouldSetUsable(Usable component, boolean shouldSet) {
      // Both hyperlinks answer true whatever shouldSet is, and the type label answers the opposite
      // of the request; these checks return before any registered function is consulted, so no
      // registered function can change them.
      if (component == taskMarkerHyperlink) {
         return true;
      }
      if (component == appUpdateHyperlink) {
          return true;
      }
      if (component == typeLabel) {
         return !shouldSet;
      }
      // The first accepting predicate met in iteration decides; with no match the requested state
      // is returned unchanged.
      for (Map.Entry<Function<Usable, Boolean>, BiFunction<Usable, Boolean, Boolean>> entry : callbackFunctions
              .entrySet()) {
         if (entry.getKey().apply(component)) {
            return entry.getValue().apply(component, shouldSet);
         }
      }
      return shouldSet;
   }

   /**
    * Registers a predicate selecting components together with the function that computes their
    * answer from the component and the requested state.
    */
   public void addCallbackFunctions(Function<Usable, Boolean> acceptedComponents,
            BiFunction<Usable, Boolean, Boolean> setUsableFunction) {
        callbackFunctions.put(acceptedComponents, setUsableFunction);
    }

    /**
     * Appends a caption in column 0 and the component across columns 1 and 2 at row rowCount, then
     * advances it; the caption is returned so the caller can change or hide it. With three
     * configured rows, the first call fills row 3 and leaves rowCount at 4.
     */
    public LNLabel addAdditionalComponent(@NotNull Data caption, JComponent component) {
        FormLayout formLayout = getFormLayout();
        LNLabel label = LNLabel.createCaption(caption);
        formLayout.add(0, rowCount, label, FormLayout.LABEL_WEST);
        formLayout.add(1, rowCount, 2, 1, component);
        ++rowCount;
        return label;
    }

    /**
     * Appends a multiline label to the form.
     */
    public void addMultiLineLabel(MultiLineLabel label) {
        // The label spans columns 0 and 1 and fills horizontally, leaving column 2 free.
        getFormLayout().add(0, rowCount, 2, 1, label, FormLayout.HORIZONTAL_FILL);
        ++rowCount;
    }

    /**
     * Places each configured pair on the row equal to its index in configuredRows and raises
     * rowCount to the largest index seen; an unconfigured row gives indexOf -1, which adds nothing
     * and never lowers rowCount.
     */
    private void layoutForm(@NotNull Data objectTypeCaption, JComponent objectTypesVica) {
        if (typeLabel != null) {
            typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        }

        // Add configured components, each in the row given by its position in configuredRows.

        FormLayout formLayout = getFormLayout();

        // type
        int row = configuredRows.indexOf(ComponentRow.TYPE);
        if (row >= 0 && typeLabel != null) {
            formLayout.add(0, row, typeCaption, FormLayout.LABEL_WEST);
            formLayout.add(1, row, 3, 1, typeLabel, FormLayout.HORIZONTAL_FILL);
        }
        // rowCount only grows here; the increment at the end turns the highest used index into the
        // first free row.
        rowCount = Math.max(rowCount, row);

        // name, crunched
        row = configuredRows.indexOf(ComponentRow.NAME);
        if (row >= 0) {
            formLayout.add(0, row, nameCaption, FormLayout.LABEL_WEST);
            formLayout.add(1, row, 2, 1, nameField, FormLayout.HORIZONTAL_FILL);
            formLayout.setRowToCrunchIfNecessary(row, 20);
        }
        rowCount = Math.max(rowCount, row);

        // symbol
        row = configuredRows.indexOf(ComponentRow.ICON);
        if (row >= 0) {
            formLayout.add(0, row, symbolCaption, FormLayout.LABEL_WEST);
            formLayout.add(1, row, symbolChooser, FormLayout.HORIZONTAL_FILL);
        }
        rowCount = Math.max(rowCount, row);

        // mnemonic
        row = configuredRows.indexOf(ComponentRow.MNEMONIC);
        if (row >= 0) {
            formLayout.add(0, row, mnemonicCaption, FormLayout.LABEL_WEST);
            formLayout.add(1, row, mnemonicField, FormLayout.HORIZONTAL_FILL);
        }
        rowCount = Math.max(rowCount, row);

        // description
        row = configuredRows.indexOf(ComponentRow.DESCRIPTION);
        if (row >= 0) {
            formLayout.add(0, row, descriptionCaption, FormLayout.LABEL_WEST);
            formLayout.add(1, row, 2, 1, descriptionArea, FormLayout.HORIZONTAL_FILL);
        }
        rowCount = Math.max(rowCount, row);

        // Checkbox to make this workspace importable
        row = configuredRows.indexOf(ComponentRow.IMPORT);
        if (row >= 0) {
            // Unlike the rows above, the import pair is added without an anchor or fill
            // constraint.
            formLayout.add(0, row, importCaption);
            formLayout.add(1, row, 2, 1, importCheckBox);
        }
        rowCount = Math.max(rowCount, row);

        // task marker
        row = configuredRows.indexOf(ComponentRow.TASK_MARKER_HYPERLINK);
        if (row >= 0) {
            // The task marker link has no caption and spans three columns starting at column 0.
            formLayout.add(0, row, 3, 1, taskMarkerHyperlink);
        }
        rowCount = Math.max(rowCount, row);

        // app update link
        row = configuredRows.indexOf(ComponentRow.UPDATE_APP_HYPERLINK);
        if (row >= 0) {
            formLayout.add(0, row, appUpdateCaption);
            formLayout.add(1, row, appUpdateHyperlink);
        }
        rowCount = Math.max(rowCount, row);

        // object types
        row = configuredRows.indexOf(ComponentRow.OBJECT_TYPES);
        // Laid out only when the row is configured and both caption and component are given;
        // otherwise its index still raises rowCount below.
        if (row >= 0 && !objectTypeCaption.isNIL() && objectTypesVica != null) {
            LNLabel label = LNLabel.createCaption(objectTypeCaption);
            // The caption uses the NORTH constraint here instead of LABEL_WEST.
            formLayout.add(0, row, label, FormLayout.NORTH);
            formLayout.add(1, row, objectTypesVica);
            label.setVisible(true);
            objectTypesVica.setVisible(true);
        }
        rowCount = Math.max(rowCount, row);

        // margin on right side, width crunching, crunched
        InnerFormPanel marginPanel = new InnerFormPanel();
        // A panel one pixel wide and zero high gives column 2 an entry in the row just after the
        // configured ones, so the fill and crunch settings below have a column to act on.
        marginPanel.setPreferredSize(new Dimension(1, 0));
        formLayout.add(2, configuredRows.size(), marginPanel, FormLayout.HORIZONTAL_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(2);
        formLayout.setColumnToCrunchIfNecessary(2, 10);

        // set not-configured components invisible
        typeCaption.setVisible(configuredRows.contains(ComponentRow.TYPE));
        // typeLabel is the one widget here that may be null, since the others are final fields or
        // always built in initDPSection.
        if (typeLabel != null) {
            typeLabel.setVisible(configuredRows.contains(ComponentRow.TYPE));
        }
        nameCaption.setVisible(configuredRows.contains(ComponentRow.NAME));
        nameField.setVisible(configuredRows.contains(ComponentRow.NAME));
        symbolCaption.setVisible(configuredRows.contains(ComponentRow.ICON));
        symbolChooser.setVisible(configuredRows.contains(ComponentRow.ICON));
        mnemonicCaption.setVisible(configuredRows.contains(ComponentRow.MNEMONIC));
        mnemonicField.setVisible(configuredRows.contains(ComponentRow.MNEMONIC));
        descriptionCaption.setVisible(configuredRows.contains(ComponentRow.DESCRIPTION));
        descriptionArea.setVisible(configuredRows.contains(ComponentRow.DESCRIPTION));
        importCaption.setVisible(configuredRows.contains(ComponentRow.IMPORT));
        importCheckBox.setVisible(configuredRows.contains(ComponentRow.IMPORT));
        // The app update pair follows the model flag instead of the configuration and is left
        // alone when its row is not configured.
        if (configuredRows.contains(ComponentRow.UPDATE_APP_HYPERLINK)) {
            appUpdateCaption.setVisible(appUpdateLinkShown);
            appUpdateHyperlink.setVisible(appUpdateLinkShown);
        }

        // Rows TYPE, NAME, DESCRIPTION give indices 0, 1 and 2, so rowCount is 2 before this line
        // and 3 after, the first row free for addAdditionalComponent.
        ++rowCount;
    }

    /**
     * Keeps the caller's order with the first row at index 0, sizes the list for exactly the given
     * rows, and throws a RuntimeException naming any row that is given twice.
     */
    private List<ComponentRow> buildRowList(
            ComponentRow firstConfiguredRow, ComponentRow... additionalConfiguredRows) {
        List<ComponentRow> rows = new ArrayList<>(additionalConfiguredRows.length + 1);
        rows.add(firstConfiguredRow);
        for (ComponentRow row : additionalConfiguredRows) {
            if (rows.contains(row)) {
                throw new RuntimeException("already contains "+row);
            }
            rows.add(row);
        }
        return rows;
    }

}
