/*
 * Preview tab that shows the page at the section model's "webViewUrl" in a JavaFX WebView embedded
 * in Swing through a JFXPanel. Work crosses threads in both directions. Toolbar buttons post
 * navigation calls to the JavaFX thread with Platform.runLater, and the WebView's load-state and
 * history listeners post button and progress updates back to the Swing thread with
 * SwingUtilities.invokeLater. initDPSection() must run first to capture the model and build the
 * toolbar. activate() then creates the panel once and a new WebView per activation, and
 * deactivate() stops and blanks the page.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.util.ProgressIndicator;

import java.awt.Dimension;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

/**
 * This tab shows the contents of the webViewUrl in an embedded WebView component.
 * If no URL is set, the tab is hidden.
 */
public class HTMLPreviewTab extends DPSectionTab {

    /**
     * Captured in initDPSection(); activate() reads the URL from it, so it must be set before the
     * first activation.
     */
    private DPSectionModel sectionModel;

    /**
     * Created and used on the JavaFX thread; replaced by a new instance on each activate() that
     * finds a URL.
     */
    private WebView webView;

    private final LNButton backButton = LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_LEFT_16, UIText.DE("Zurück"));
    private final LNButton forwardButton = LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_RIGHT_16, UIText.DE("Vorwärts"));
    private final LNButton stopButton = LNButton.createToolbarButton(Text.NIL, Symbol.STOP_16, UIText.DE("Stop"));
    private final LNButton refreshButton = LNButton.createToolbarButton(Text.NIL, Symbol.REFRESH_16, UIText.DE("Update"));
    private final ProgressIndicator progressIndicator = new ProgressIndicator(2, 4, 8);

    /**
     * Created lazily, once, and placed in the content panel's second row below the toolbar.
     */
    private JFXPanel fxPanel;

    public HTMLPreviewTab() {
        super(UIText.DE("Vorschau"));
    }

    protected void initDPSection(DPSection section) {

        this.sectionModel = section.getDPSectionModel();

        progressIndicator.setVisible(true);

        InnerFormPanel toolbarPanel = new InnerFormPanel();
        HorizontalFormFlowLayout toolbarLayout = HorizontalFormFlowLayout.createForToolBarButtons(toolbarPanel);
        toolbarLayout.addColumn(backButton);
        toolbarLayout.addColumn(forwardButton);
        toolbarLayout.addColumn(stopButton);
        toolbarLayout.addColumn(refreshButton);
        progressIndicator.setPreferredSize(new Dimension(22, 22));
        toolbarLayout.addColumn(progressIndicator);

        // Each button only queues work on the JavaFX thread, because the WebView and its engine
        // are touched there.
        backButton.addActionListener(e -> Platform.runLater(() -> webView.getEngine().getHistory().go(-1)));
        forwardButton.addActionListener(e -> Platform.runLater(() -> webView.getEngine().getHistory().go(1)));
        stopButton.addActionListener(e -> Platform.runLater(() -> webView.getEngine().getLoadWorker().cancel()));
        refreshButton.addActionListener(e -> Platform.runLater(() -> webView.getEngine().reload()));

        getContentPanelLayout().add(0, 0, toolbarPanel);
    }

    @Override
    public boolean shouldSetUsable(Usable c, boolean usable) {
        // The four toolbar buttons keep the usable state that the WebView listeners set, so a
        // section-wide enable or disable does not override it; every other component follows the
        // requested value.
        if (c == backButton) {
            return backButton.isUsable();
        }
        if (c == forwardButton) {
            return forwardButton.isUsable();
        }
        if (c == stopButton) {
            return stopButton.isUsable();
        }
        if (c == refreshButton) {
            return refreshButton.isUsable();
        }
        return usable;
    }

    protected void initUI() {

    }

    protected void activate() {
        // A new WebView starts with empty history, so both history buttons stay disabled until the
        // history listener enables them.
        backButton.setUsable(false);
        forwardButton.setUsable(false);

        String webViewUrl = (String) sectionModel.get("webViewUrl");
        if (!StringUtil.isEmpty(webViewUrl)) {
            createFxPanel();
            setShow(true);
            // Platform.runLater runs tasks in posting order, so the WebView exists before the load
            // call below uses it.
            Platform.runLater(() -> initWebView(fxPanel));
            Platform.runLater(() -> webView.getEngine().load(webViewUrl));
        } else {
            // Without a URL the tab is hidden and no JavaFX work is queued.
            setShow(false);
        }
    }

    protected void deactivate() {
        // Only a shown tab has a WebView with a page to stop; loading null afterwards clears the
        // displayed page.
        if (isShow()) {
            Platform.runLater(() -> {
                webView.getEngine().getLoadWorker().cancel();
                webView.getEngine().load(null);
            });
        }
    }

    /**
     * Creates the AWT component which contains the JavaFX scene.
     */
    private void createFxPanel() {
        if (fxPanel == null) {
            fxPanel = new JFXPanel();
            FormLayout contentPanelLayout = getContentPanelLayout();
            contentPanelLayout.add(0, 1, fxPanel, BOTH_FILL);
            contentPanelLayout.addColumnToFillIfSpaceAvailable(fxPanel);
            contentPanelLayout.addRowToFillIfSpaceAvailable(fxPanel);
        }
    }

    /**
     * Initialises the webView in the JavaFX Panel and adds listeners that update the buttons.
     * Must be called from JavaFX Application Thread!
     */
    private void initWebView(JFXPanel fxPanel) {
        webView = new WebView();
        webView.getEngine().getLoadWorker().stateProperty().addListener((value, oldValue, newValue) -> {
            // Finished states (cancelled, succeeded, failed) hide the progress indicator, disable
            // Stop and enable Refresh; ready, scheduled and running do the opposite.
            switch (newValue) {
                case CANCELLED:
                case SUCCEEDED:
                case FAILED:
                    SwingUtilities.invokeLater(() -> {
                        progressIndicator.setVisible(false);
                        stopButton.setUsable(false);
                        refreshButton.setUsable(true);
                    });
                    break;
                case READY:
                case SCHEDULED:
                case RUNNING:
                    SwingUtilities.invokeLater(() -> {
                        progressIndicator.setVisible(true);
                        stopButton.setUsable(true);
                        refreshButton.setUsable(false);
                    });
                    break;
            }
        });
        webView.getEngine().getHistory().currentIndexProperty().addListener((value, oldValue, newValue) -> {
            // Both flags are computed on the JavaFX thread, where the history is read, and only
            // the booleans go to Swing. With three entries at index 1 both are true; at index 2
            // back stays true and forward becomes false.
            boolean back = newValue.intValue() > 0;
            boolean forward = newValue.intValue() < webView.getEngine().getHistory().getEntries().size() - 1;
            SwingUtilities.invokeLater(() -> {
                backButton.setUsable(back);
                forwardButton.setUsable(forward);
            });
        });
        StackPane root = new StackPane(webView);
        root.setBorder(new Border(new BorderStroke(
                Color.rgb(127, 157, 185),
                BorderStrokeStyle.SOLID,
                CornerRadii.EMPTY,
                new BorderWidths(1)))
        );
        // Setting the scene is what makes the bordered WebView appear inside the Swing panel.
        fxPanel.setScene(new Scene(root));
    }
}
