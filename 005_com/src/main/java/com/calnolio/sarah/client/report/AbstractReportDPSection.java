package com.calnolio.sarah.client.report;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.HTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletRequestAbortController;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.task.widgets.TaskableDetailPanelTitleComponent;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ReportServlet;
import com.calnolio.sarah.shared.container.report.ReportAdditionalParams;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DP-Section for report nodes.
 */
public abstract class AbstractReportDPSection extends NonScrollingDPSection implements Usable.Callback {
    /**
     * Maximum height in pixels of the common panel; buildLayout keeps the panel's current maximum
     * width and caps only its height at this value.
     */
    public static final int MAX_TOP_PANEL_HEIGHT = 400;
    public static final int MAX_MIDDLE_PANEL_HEIGHT = 300;

    private PanelDataField nameField = new PanelDataField(context, Name.TYPE);
    private PanelLabel typeLabel = new PanelLabel();
    private PanelLabel oidLabel = new PanelLabel();

    private FormPanel resultPanel = new FormPanel(DE("Ergebnis"), true, this);
    private SimpleMediaDocumentSource documentSource = new SimpleMediaDocumentSource();
    private FormPanel commonPanel;
    private HTMLEditor editor;

    protected boolean usable;
    protected LNButton generateReportButton = new LNButton(DE("Bericht erzeugen"), Symbol.CREATE_16);;
    protected LNLabel adviceLabel = new LNLabel(DE("Um den Bericht zu erzeugen, speichern Sie zunächst die Änderungen."));

    /**
     * Must run before activate() or setUsableComponents(), because validityChanged() uses the
     * editor and commonPanel created here. The editor must also exist before buildLayout(), which
     * adds it to the result layout.
     */
    @Override
    public void initDPSection() {
        // create editor
        editor = new EmbeddedHTMLEditor(context, documentSource, new ReadOnlyHTMLEditorConfig());

        // The "name" key bound here is the same one getTitle() reads.
        this.nameField.setModelAndKey(model, "name");
        this.typeLabel.setModelAndKey(model, "key_type");
        this.oidLabel.setModelAndKey(model, "oid");

        generateReportButton.addActionListener(generateReportListener);

        buildLayout();
    }

    @Override
    public void activate() {
        // Runs first so the model holds the loaded data before validityChanged() passes it to
        // validateConfig().
        super.activate();
        // update generate button state as data has been loaded
        validityChanged();
    }

    @NotNull
    @Override
    public Data getTitle() {
        // A Data value is returned as is, a missing name becomes Text.NIL, and any other object is
        // wrapped through its toString().
        Object title = model.get("name");
        if (title instanceof Data) {
            return ((Data) title);
        } else if (title == null) {
            return Text.NIL;
        }
        return Text.valueOf(title.toString());

    }

   @Override
    public void setUsableComponents(boolean usable) {
        // Stored before validityChanged() is called, because that method reads this flag.
        this.usable = usable;
        commonPanel.setUsable(usable);
        resultPanel.setUsable(usable);
        // update specific components
        validityChanged();
    }

    /**
     * Callback from the usable panels for each component. It returns the panel's default for
     * everything except the generate button, which is inverted.
     */
    public boolean shouldSetUsable(Usable component, boolean defaultValue) {
        if (component == generateReportButton) {
            // the generate report button is usable exactly when the other components are not
            return !defaultValue;
        }
        return defaultValue;
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[]{
                new TaskableDetailPanelTitleComponent(context, () -> model),
                new ChangeEventDetailPanelTitleComponent(context)
        };
    }

    public Class getDPSectionModelClass() {
        return DefaultDPSectionModel.class;
    }

    /**
     * This method can be used to add more components to the common panel.
     * Please note that the method should not assume the usage of the widget. Use marking
     * on initialization and the FormPanel to check usable state in validityChanged() instead.
     * validityChanged() is automatically called.
     *
     * @param commonLayout the layout of the common panel
     * @param firstFreeRow the first free row in the common panel.
     */
    protected abstract void fillCommonLayout(FormLayout commonLayout, int firstFreeRow);

    /**
     * Validates the given configuration and writes potential errors into the list.
     *
     * @param configFailures The list to which failures should be added.
     */
    protected abstract void validateConfig(List<Data> configFailures);

    /**
     * Adds additional panels for the Report like additional report filters.
     *
     * @param mainLayout The layout of the main panel
     */
    protected void addAdditionalPanels(VerticalFormFlowLayout mainLayout) {
    }

    /**
     * Adds additional components like export buttons to the result panel.
     *
     * @param resultLayout the result panel
     */
    protected void addAdditionalResultComponents(VerticalFormFlowLayout resultLayout) {
    }

    /**
     * The message dialog displayed by the waiter in the ActionListener.
     * Should be properly translated.
     *
     * @return The message displayed in the dialog showing that the report is created.
     */
    @NotNull
    protected Data getGenerateReportWaitingMsg() {
        return DE("Bitte warten");
    }

    /**
     * The status listener key of the operation.
     * Should be identical between server and client in subclasses.
     *
     * @return The status listener key identifying the status listener of the operation.
     */
    @Nullable
    protected String getStatusListenerKey() {
        return null;
    }

    /**
     * While the section is usable, only the advice label is shown. Otherwise exactly one of the
     * error editor and the generate button is visible: the editor when validation found errors,
     * the button when it found none.
     */
    protected void validityChanged() {
        // display appropriate widgets
        adviceLabel.setVisible(usable);
        if (usable) {
            editor.setVisible(false);
            generateReportButton.setVisible(false);
            return;
        }
        // no general incompatibilities yet
        List<Data> validationErrors = new ArrayList<>();
        validateConfig(validationErrors);
        // The document is replaced on every call. With no errors it is empty, so errors from an
        // earlier check never linger.
        documentSource.setMediaDocument(buildConfigErrorDocument(validationErrors));
        editor.setVisible(!validationErrors.isEmpty());
        generateReportButton.setVisible(validationErrors.isEmpty());
    }

    /**
     * For an empty list this returns an empty document. Otherwise it holds a headline paragraph
     * followed by one bullet per error, in list order.
     */
    private MediaDocument buildConfigErrorDocument(List<Data> configErrors) {
        MediaDocument doc = new MediaDocument();
        if (configErrors.isEmpty()) {
            return doc;
        }
        ListBlock list = new ListBlock(false);
        for (Data error : configErrors) {
            list.addBullet(new ListBulletBlock(error));
        }
        doc.addBlock(new ParagraphBlock("p_headline_paragraph", new TextContent(DE("Die Konfiguration ist unvollständig:"))));
        doc.addBlock(list);
        return doc;
    }

    /**
     * Called when the generate report button is pressed, before the report is generated
     * and passed to {@link #handleResultContainer(ReportResultContainer)}.
     * Can be overridden for e.g. validations before executing the server call.
     *
     * @return true if the ActionListener should do the server call itself.
     */
    protected boolean buttonAction() {
        return true;
    }

    /**
     * Returns the additional parameters for the report generation.
     *
     * @return The additional parameters of the report.
     */
    protected ReportAdditionalParams getAdditionalParameters() {
        return null;
    }

    /**
     * Override this method to handle the result.
     * Will not be called if {@link #buttonAction()} returned {@code false}.
     * Null values of the result are not handled by the surrounding ActionListener.
     *
     * @param result The result of the server call or {@code null} in case of no result.
     */
    protected void handleResultContainer(ReportResultContainer result) {
    }


    /**
     * If buttonAction() returns false, neither the server call nor handleResultContainer runs. If
     * generateReport() throws after a server error, handleResultContainer is not reached either.
     */
    private ActionListener generateReportListener = event -> {
        if (!buttonAction()) {
            return;
        }
        ReportResultContainer resultContainer = generateReport();

        // Handle the report generation result
        handleResultContainer(resultContainer);
    };

    /**
     * commonPanel is created here rather than at field initialisation, so it is null until
     * initDPSection() has run.
     */
    private void buildLayout() {
        typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        commonPanel = new FormPanel(DE("Allgemein"), true, this);
        commonPanel.enableToggling("StatusReportNode_commonPanel");
        commonPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
        // build first row
        InnerFormPanel innerFormPanel = new InnerFormPanel();
        FormLayout innerFormLayout = FormLayout.createEmbeddedDefault(innerFormPanel);
        innerFormLayout.add(0, 0, LNLabel.createCaption(DE("OID:")), FormAlignment.EAST);
        innerFormLayout.add(1, 0, this.oidLabel);
        innerFormLayout.addColumnToFillIfSpaceAvailable(0);

        InnerFormPanel innerFormPanel2 = new InnerFormPanel();
        FormLayout innerFormLayout2 = FormLayout.createEmbeddedDefault(innerFormPanel2);
        innerFormLayout2.add(0, 0, LNLabel.createCaption(DE("Typ:")), FormPanel.LABEL_WEST);

        innerFormLayout2.add(1, 0, this.typeLabel, FormPanel.HORIZONTAL_FILL);
        // The OID sub-panel sits in column 2 of the type row, so the grid has three columns (0 to
        // 2).
        innerFormLayout2.add(2, 0, innerFormPanel, FormAlignment.HORIZONTAL_FILL);

        // build second row
        innerFormLayout2.add(0, 1, LNLabel.createCaption(DE("Name:")), FormPanel.LABEL_WEST);
        // The name field spans columns 1 and 2, so rows 0 and 1 are taken.
        innerFormLayout2.add(1, 1, 2, 1, nameField, FormPanel.HORIZONTAL_FILL);
        // Subclasses receive row 2 as their first free row and may use all three columns.
        fillCommonLayout(innerFormLayout2, 2);
        innerFormLayout2.addColumnToFillIfSpaceAvailable(2);

        commonPanel.add(0, 0, LNScrollPane.createForInnerFormPanel(innerFormPanel2), FormPanel.BOTH_FILL);
        commonPanel.addRowToFillIfSpaceAvailable(0);
        // Caps the height at 400 pixels and leaves the width as it was.
        commonPanel.setMaximumSize(new Dimension(commonPanel.getMaximumSize().width, MAX_TOP_PANEL_HEIGHT));
        commonPanel.setColToCrunchIfNecessary(0, 20);
        commonPanel.addColToFillIfSpaceAvailable(0);

        //Second flow layout
        VerticalFormFlowLayout resultLayout = VerticalFormFlowLayout.createDefault(resultPanel);
        // Vertical order: advice label, generate button, error editor, then any result components
        // a subclass adds.
        resultLayout.addFillableRow(this.adviceLabel, 1.0, VerticalFormFlowLayout.CENTER);
        resultLayout.addFillableRow(this.generateReportButton, 1.0, VerticalFormFlowLayout.CENTER);
        resultLayout.addFillableRow(this.editor, 1, VerticalFormFlowLayout.CENTER);
        addAdditionalResultComponents(resultLayout);

        // The common panel goes on top, subclass panels in the middle, and the result panel last.
        VerticalFormFlowLayout mainLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        mainLayout.addRow(this.commonPanel, VerticalFormFlowLayout.BOTH_FILL);
        addAdditionalPanels(mainLayout);
        mainLayout.addRow(this.resultPanel);
    }

    protected ReportResultContainer generateReport() {
        // The cast relies on getDPSectionModelClass() returning DefaultDPSectionModel or a
        // subclass of it.
        long explorerNodeID = ((DefaultDPSectionModel) model).getCurrentExplorerNode().getObjectID();

        /* server call to ReportServlet to generate the report */
        ReportResultContainer reportResultContainer = null;

        // The same controller goes to the servlet call and to the waiting dialog, so aborting the
        // dialog can abort the request.
        ServletRequestAbortController ABORT_CONTROL = new ServletRequestAbortController(context);

        try {
            ServerAccessCall<ReportResultContainer> SAC_CREATE_REPORT = () -> {
                // getAdditionalParameters() is evaluated only when the call executes, and by
                // default it returns null.
                return ServletAccess.get(ReportServlet.class, ABORT_CONTROL).executeReadingCreateReport(explorerNodeID, getAdditionalParameters());
            };

            assert context != null;

            String statusListenerKey = getStatusListenerKey();
            Data msgDialogText = getGenerateReportWaitingMsg();

            // Without a status listener key, a plain please-wait dialog is shown. With a key,
            // status updates are shown, and the key must match the server's.
            if(statusListenerKey == null){
                reportResultContainer = ServerAccessUIUtil.executeAbortableServerAccessDisplayingPleaseWaitDialog(context,
                        msgDialogText, SAC_CREATE_REPORT, ABORT_CONTROL);
            }else {
                reportResultContainer = ServerAccessUIUtil.executeServerAccessLambdaDisplayingStatusUpdates(context, SAC_CREATE_REPORT, msgDialogText, statusListenerKey, ABORT_CONTROL);
            }

        } catch (ServerAccessException e1) {
            // The error is shown to the user and then rethrown unchecked, which stops the button
            // listener.
            ServerAccessUIUtil.showErrorMessage(context, e1);

            throw new RuntimeException(e1);
        }
        return reportResultContainer;
    }
}
