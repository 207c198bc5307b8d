/*
 * Builds the configuration tab of a detail panel section that edits a connection element, binding
 * radio buttons, check boxes and text fields to section-model keys such as useCurrentServer,
 * server, proxyServerModeKey, databaseName, userName and password. Item listeners on the server
 * and proxy controls recompute which widgets are visible. The databaseName value is kept in step
 * between the model and either a free-text field or a database tree selector, depending on whether
 * the current server is chosen. A test link gathers the entered values, resolves the target host
 * and runs ConnectionTestTask behind a please-wait dialog. That task resolves a redirect host,
 * tries a password login, falls back to Kerberos when the server asks for it, and reports success
 * or the exception in a dialog.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelPasswordField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.security.PasswordProtection;
import com.calnolio.lisa.security.ProtectedPassword;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.misc.DatabaseSelectionField;
import com.calnolio.sarah.client.misc.KerberosUtil;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.SystemUtil;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel section for configuring a connection element: target server,
 * proxy settings, database and credentials, with a connection test.
 */
public class ConnectionElementDPSection extends DefaultDOMDPSection {

    public ConnectionElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(uiContext, model, HelpID.create("TaskManagementDPSection.Connection"), mode, options);
        // The configuration tab is only created in detail-panel-section mode, and it is inserted
        // at index 0 so it comes before any tabs the superclass adds.
        if (mode.isDPSection()) insertTab(0, new ConfigurationTab());
    }

    private static SarahAccessBridge sarahAccessBridge() {
        // Obtains the bridge singleton inside AccessController.doPrivileged, so the lookup runs
        // with this class's own permissions rather than those of every caller on the stack. Both
        // loadProxyConfig and the connection-test path reach the server through this helper.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Owns every widget of the tab. Most widgets write straight into the section model through
     * Panel* models, so the model, not the widgets, is the state that the test action and the
     * visibility logic read back.
     */
    private class ConfigurationTab extends DOMDPSectionTab {
        private final LNRadioButton currentServerRadio = new LNRadioButton(UIText.DE("Dieser ExampleSoft.Financial OLAP Server"));
        private final LNRadioButton otherServerRadio = new LNRadioButton(UIText.DE("Anderer ExampleSoft.Financial OLAP Server"));
        private final LNCheckBox useProxyCheck = new LNCheckBox(UIText.DE("Proxy-Server verwenden"));
        private final LNCheckBox proxyAuthCheck = new LNCheckBox(UIText.DE("Proxy-Authentifizierung"));
        private final LNRadioButton serverProxyRadio = new LNRadioButton(UIText.DE("Proxy-Einstellungen des Servers verwenden"));
        private final LNRadioButton browserProxyRadio = new LNRadioButton(UIText.DE("Browser-Einstellungen verwenden"));
        private final LNRadioButton manualProxyRadio = new LNRadioButton(UIText.DE("Manuelle Einstellungen verwenden"));
        private final InnerFormPanel proxyPanel = new InnerFormPanel();
        private final UIText userNameText = UIText.DE("Benutzer:");
        private final UIText passwordText = UIText.DE("Kennwort:");
        private final UIText serverText = UIText.DE("Server:");
        private final UIText portText = UIText.DE("Port:");
        private final LNLabel serverProxyLabel = LNLabel.createCaption(UIText.DE("kein Proxy-Server"));
        private final LNLabel browserProxyLabel = LNLabel.createCaption(UIText.DE("kein Proxy-Server"));
        private final LNLabel browserProxyDetailLabel = LNLabel.createCaption(UIText.DE("kein Proxy-Server"));
        private final LNLabel manualServerLabel = LNLabel.createCaption(serverText);
        private final LNLabel manualPortLabel = LNLabel.createCaption(portText);
        private final LNLabel userLabel = LNLabel.createCaption(userNameText);
        private final LNLabel passwordLabel = LNLabel.createCaption(passwordText);
        private final LNLabel serverHintLabel = LNLabel.createCaption(UIText.DE("Bitte geben Sie den Server mit Protokoll an."));
        private PanelStringField serverField;
        private PanelStringField customProxyServerField;
        private PanelNaturalFormattedNumberField customProxyPortField;
        private PanelStringField proxyUserNameField;
        private PanelPasswordField proxyPasswordField;
        private StringField databaseTextField;
        private PanelStringField userNameField;
        private PanelPasswordField passwordField;
        private DatabaseSelectionField databaseSelectionField;

        /**
         * Fires on both server radios and on the proxy check box. It first pushes the stored
         * database name into whichever database widget the new server choice activates, then
         * recomputes visibility, which in turn refreshes the proxy controls.
         */
        private ItemListener serverChangeListener = e -> {
            applyDatabaseName((String) getDPSectionModel().get("databaseName"));
            updateServerControls();
        };

        /**
         * Used by the three proxy-mode radios and the proxy-authentication check box, whose
         * changes only affect the proxy sub-panel.
         */
        private ItemListener proxyChangeListener = e -> updateProxyControls();

        /**
         * Reads the user and database name from the model on the event thread before the wait
         * dialog starts, so the background work uses the values as they were when the link was
         * clicked.
         */
        private ActionListener testConnectionListener = e -> {
            try {
                final String userName = (String) getDPSectionModel().get("userName");
                final String databaseName = (String) getDPSectionModel().get("databaseName");

                // An unsupported character in the password is reported with the exception's own
                // message, and the test stops before any host is built or any network call is
                // made.
                final char[] compatiblePassword;
                try {
                    compatiblePassword = passwordField.getCompatiblePassword();
                } catch (WrongCharacterException ex) {
                    LNOptionPane.showErrorMessage(getUiContext().getXWindow(), UIText.DE("Verbindung testen"), ex.getMessageData());
                    return;
                }

                final HTTPHost host;
                // With the current server selected, the host comes from the client configuration
                // and the server text field is ignored; otherwise the typed server text is parsed
                // into an HTTPHost.
                if (currentServerRadio.isSelected()) {
                    host = SarahClientConfig.getSarahClientConfigInstance().getHttpHost();
                } else {
                    host = new HTTPHost(serverField.getText());
                }

                PleaseWaitFactory.showDialog(getUiContext(),
                        UIText.DE("Die Verbindung wird hergestellt..."), () -> {
                            // The proxy configuration is read inside the wait dialog's runnable.
                            // When the model holds none, the server's own proxy configuration is
                            // fetched as a fallback, which is a remote call and therefore belongs
                            // behind the wait dialog.
                            ProxyConfig proxyConfig = (ProxyConfig) getDPSectionModel().get("proxyConfig");

                            if (proxyConfig == null) {
                                proxyConfig = loadProxyConfig();
                            }

                            // run() is called directly, so the test executes within the
                            // please-wait runnable rather than on a thread of its own.
                            new ConnectionTestTask(userName, databaseName, compatiblePassword, host, proxyConfig, ConnectionElementDPSection.this)
                                    .run();
                        }, null);
            } catch (WrongCharacterException ex) {
                // A WrongCharacterException that escapes past the password step is shown as an
                // invalid server URL. Among the steps in that range, only the HTTPHost built from
                // the typed server text takes user input.
                LNOptionPane.showErrorMessage(getUiContext().getXWindow(), UIText.DE("Verbindung testen"), UIText.DE("Die angegebene Server-URL ist ungültig."));
            }
        };

        /**
         * Order matters here. buildLayout must create databaseSelectionField and databaseTextField
         * before applyDatabaseName can write into them, and updateServerControls needs the radios
         * already bound to the model so that isSelected reflects the stored useCurrentServer
         * value.
         */
        private ConfigurationTab() {
            loadProxyConfig();
            getBrowserSettings();
            buildLayout();
            applyDatabaseName((String) getDPSectionModel().get("databaseName"));
            updateServerControls();
        }

        @NotNull
        @Override
        public Data getTabName() {
            return UIText.DE("Konfiguration");
        }

        @NotNull
        @Override
        public Symbol getSymbol() {
            // The tab shows no icon.
            return Symbol.NIL;
        }

        @NotNull
        @Override
        protected Data getTooltip() {
            // The tab has no tooltip.
            return Text.NIL;
        }

        @Override
        protected void kill() {
            // Deactivates the database selector that buildLayout activated, pairing the two calls
            // over the tab's lifetime.
            databaseSelectionField.deactivate();
        }

        private ProxyConfig loadProxyConfig() {
            // Asks the server, through the bridge's virtual socket, for its proxy configuration.
            // No caching happens here, so each call is a fresh request; updateProxyControls calls
            // this every time server-settings mode is shown.
            return (ProxyConfig) sarahAccessBridge().getVirtualSocket().getServerInfo("proxyServerConfig");
        }

        private BrowserSettings getBrowserSettings() {
            // Returns the browser proxy settings as currently reported by the platform utility;
            // updateProxyControls reads these each time browser mode is shown.
            return PlatformUtil.getInstance().currentBrowserSettings();
        }

        private void buildLayout() {
            // External changes to databaseName in the model, such as from another view of the same
            // element, are mirrored into whichever database widget is active.
            getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("databaseName", (event) -> {
                applyDatabaseName((String) event.getNewValue());
            });

            InnerFormPanel innerFormPanel = new InnerFormPanel();
            FormLayout layout = FormLayout.createEmbeddedDefault(innerFormPanel);
            // Both server radios share the key useCurrentServer, one standing for true and one for
            // false. Together with the ButtonGroup below, this means selecting one clears the
            // other, and the model always holds a single Boolean.
            this.currentServerRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useCurrentServer", true));
            this.otherServerRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useCurrentServer", false));
            this.currentServerRadio.addItemListener(this.serverChangeListener);
            this.otherServerRadio.addItemListener(this.serverChangeListener);
            this.serverField = new PanelStringField(getDPSectionModel(), "server", LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD);
            ButtonGroup serverGroup = new ButtonGroup();
            serverGroup.add(this.currentServerRadio);
            serverGroup.add(this.otherServerRadio);
            // The check box writes Boolean.TRUE or Boolean.FALSE into useProxyServer.
            this.useProxyCheck.setModel(new PanelCheckBoxModel(getDPSectionModel(), "useProxyServer", Boolean.TRUE, Boolean.FALSE));
            // The three proxy radios share proxyServerModeKey, and each stands for one
            // ConnectionElement.PROXY_MODE constant.
            this.serverProxyRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "proxyServerModeKey", ConnectionElement.PROXY_MODE.THIS_SERVERS_SETTINGS));
            this.browserProxyRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "proxyServerModeKey", ConnectionElement.PROXY_MODE.BROWSER_SETTINGS));
            this.manualProxyRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "proxyServerModeKey", ConnectionElement.PROXY_MODE.CUSTOM_SETTINGS));
            this.proxyAuthCheck.setModel(new PanelCheckBoxModel(getDPSectionModel(), "useProxySeverAuthentication", Boolean.TRUE, Boolean.FALSE));
            // The proxy check box uses the server listener rather than the proxy listener. Its
            // visibility depends on the server choice, and going through updateServerControls
            // still ends in updateProxyControls.
            this.useProxyCheck.addItemListener(this.serverChangeListener);
            this.serverProxyRadio.addItemListener(this.proxyChangeListener);
            this.browserProxyRadio.addItemListener(this.proxyChangeListener);
            this.manualProxyRadio.addItemListener(this.proxyChangeListener);
            this.proxyAuthCheck.addItemListener(this.proxyChangeListener);
            ButtonGroup proxyServerGroup = new ButtonGroup();
            proxyServerGroup.add(this.serverProxyRadio);
            proxyServerGroup.add(this.browserProxyRadio);
            proxyServerGroup.add(this.manualProxyRadio);
            this.serverProxyLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
            this.browserProxyLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
            this.browserProxyDetailLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
            this.customProxyServerField = new PanelStringField(getDPSectionModel(), "customProxyServer", LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD);
            // Unlike the other Panel fields, the port field is built first and then bound to
            // customProxyPort through setModelAndKey; it starts at 80.
            this.customProxyPortField = new PanelNaturalFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, new NaturalFormattedNumber(80L, false), 0.0D, 65536.0D);
            this.customProxyPortField.setModelAndKey(getDPSectionModel(), "customProxyPort");
            this.proxyUserNameField = new PanelStringField(getDPSectionModel(), "proxyUserName", LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD);
            this.proxyPasswordField = new PanelPasswordField(getDPSectionModel(), "proxyPassword");
            this.proxyPasswordField.setMinimumSize(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels(), 0);
            this.databaseTextField = new StringField(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD);
            // Typed database names reach the model only while another server is selected and only
            // for events raised by this field itself. In current-server mode, the tree selector
            // below is the sole writer of databaseName.
            this.databaseTextField.addPropertyChangeListener("value", e -> {
                if ((e.getSource() == this.databaseTextField) && !((Boolean) getDPSectionModel().get("useCurrentServer"))) {
                    getDPSectionModel().set("databaseName", e.getNewValue());
                }
            });

            // The selector is activated here and deactivated in kill().
            this.databaseSelectionField = new DatabaseSelectionField(null);
            this.databaseSelectionField.activate();
            // In current-server mode, the database name written to the model is the string form of
            // the last component of the selected tree path. An empty selection clears the name to
            // null instead of keeping the previous value.
            this.databaseSelectionField.getTreeSelectionFieldModel().addSelectionListener((oldSelection, newSelection) -> {
                if ((Boolean) getDPSectionModel().get("useCurrentServer")) {
                    if (!newSelection.isEmpty()) {
                        getDPSectionModel().set("databaseName", newSelection.getTreePath().getLastPathComponent().toString());
                    } else {
                        getDPSectionModel().set("databaseName", null);
                    }
                }
            });

            this.userNameField = new PanelStringField(getDPSectionModel(), "userName", LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD);
            this.passwordField = new PanelPasswordField(getDPSectionModel(), "password");
            this.passwordField.setMinimumSize(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels(), 0);
            LNHyperlink testConnection = new LNHyperlink(UIText.DE("Verbindung testen"));
            testConnection.addActionListener(this.testConnectionListener);
            // Form rows run from 0 to 9: server choice, server field and hint, proxy check box,
            // proxy sub-panel, database, user, password and the test link. Column 0 holds the
            // captions and column 1 holds the inputs.
            layout.add(0, 0, LNLabel.createCaption(serverText));
            layout.add(1, 0, this.currentServerRadio);
            layout.add(1, 1, this.otherServerRadio);
            layout.add(1, 2, this.serverField, FormAlignment.HORIZONTAL_FILL);
            layout.add(1, 3, this.serverHintLabel);
            layout.add(1, 4, this.useProxyCheck);
            FormLayout proxyPanelLayout = FormLayout.createEmbeddedDefault(this.proxyPanel);
            // Empty InnerFormPanels in column 0 act as indentation, so the proxy radios, which
            // span columns 1 and 2, sit to the right of the outer controls.
            proxyPanelLayout.add(0, 0, new InnerFormPanel());
            proxyPanelLayout.add(1, 0, 2, 1, this.serverProxyRadio, FormAlignment.NORTHWEST);
            proxyPanelLayout.add(3, 0, this.serverProxyLabel, FormAlignment.WEST);
            proxyPanelLayout.add(0, 1, new InnerFormPanel());
            proxyPanelLayout.add(1, 1, 2, 1, this.browserProxyRadio, FormAlignment.NORTHWEST);
            proxyPanelLayout.setVerticalGapBefore(this.browserProxyRadio, FormGap.MINOR_GAP);
            proxyPanelLayout.add(3, 1, this.browserProxyLabel, FormAlignment.WEST);
            proxyPanelLayout.add(4, 1, this.browserProxyDetailLabel, FormAlignment.WEST);
            proxyPanelLayout.add(1, 2, 2, 1, this.manualProxyRadio, FormAlignment.NORTHWEST);
            proxyPanelLayout.setVerticalGapBefore(this.manualProxyRadio, FormGap.MINOR_GAP);
            proxyPanelLayout.add(3, 2, this.manualServerLabel, FormAlignment.LABEL_WEST);
            proxyPanelLayout.add(4, 2, this.customProxyServerField, FormAlignment.WEST);
            proxyPanelLayout.add(5, 2, this.manualPortLabel, FormAlignment.LABEL_WEST);
            proxyPanelLayout.add(6, 2, this.customProxyPortField, FormAlignment.WEST);
            // The authentication check box starts in column 2, one step further in than the mode
            // radios, which marks it as belonging to the chosen mode.
            proxyPanelLayout.add(2, 3, this.proxyAuthCheck, FormAlignment.NORTHWEST);
            proxyPanelLayout.setVerticalGapBefore(this.proxyAuthCheck, FormGap.MINOR_GAP);
            proxyPanelLayout.add(3, 3, this.userLabel, FormAlignment.LABEL_WEST);
            proxyPanelLayout.add(4, 3, this.proxyUserNameField, FormAlignment.WEST);
            proxyPanelLayout.add(5, 3, this.passwordLabel, FormAlignment.LABEL_WEST);
            proxyPanelLayout.add(6, 3, this.proxyPasswordField, FormAlignment.WEST);
            layout.add(1, 5, 2, 1, this.proxyPanel, FormAlignment.NORTHWEST);
            layout.add(0, 6, LNLabel.createCaption(UIText.DE("Datenbank:")));
            layout.add(1, 6, 2, 1, this.databaseTextField);
            // Both database widgets occupy the same cell. updateServerControls keeps exactly one
            // of them visible, the text field for another server and the tree selector for the
            // current server.
            layout.add(1, 6, 2, 1, this.databaseSelectionField);
            layout.setVerticalGapBefore(this.databaseTextField, FormGap.BLOCK_GAP);
            layout.add(0, 7, LNLabel.createCaption(this.userNameText));
            layout.add(1, 7, 2, 1, this.userNameField);
            layout.add(0, 8, LNLabel.createCaption(this.passwordText));
            layout.add(1, 8, 2, 1, this.passwordField);
            layout.add(1, 9, testConnection);
            layout.addColumnToFillIfSpaceAvailable(1);
            layout.setVerticalGapBefore(this.otherServerRadio, FormGap.MINOR_GAP);
            LNScrollPane scrollPane = LNScrollPane.create(innerFormPanel);
            // The viewport and the scroll pane are made non-opaque and the viewport border is
            // removed, so the tab's background shows through the scrolled form.
            scrollPane.getViewport().setOpaque(false);
            scrollPane.setViewportBorder(null);
            scrollPane.setOpaque(false);
            this.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
            this.addRowToFillIfSpaceAvailable(0);
            this.addColToFillIfSpaceAvailable(0);
            this.updateServerControls();
        }

        /**
         * Every dependent control is driven from the radios' selection state: server entry, hint,
         * free-text database and the proxy check box appear only for another server, and the tree
         * selector only for the current server. The call at the end then refreshes the proxy
         * sub-panel, whose visibility depends on the proxy check box being visible.
         */
        private void updateServerControls() {
            this.serverField.setVisible(this.otherServerRadio.isSelected());
            this.serverHintLabel.setVisible(this.otherServerRadio.isSelected());
            this.databaseTextField.setVisible(this.otherServerRadio.isSelected());
            this.databaseSelectionField.setVisible(this.currentServerRadio.isSelected());
            this.useProxyCheck.setVisible(this.otherServerRadio.isSelected());
            this.updateProxyControls();
        }

        private void updateProxyControls() {
            // The proxy sub-panel needs the check box to be both selected and visible, so it stays
            // hidden in current-server mode even if useProxyServer is still true in the model.
            this.proxyPanel.setVisible(this.useProxyCheck.isSelected() && this.useProxyCheck.isVisible());
            boolean customProxy = this.useProxyCheck.isSelected();
            boolean proxyModeServerSettings = this.serverProxyRadio.isSelected() && customProxy;
            boolean proxyModeCustomSettings = this.manualProxyRadio.isSelected() && customProxy;
            boolean proxyModeAuthentication = this.proxyAuthCheck.isVisible() && this.proxyAuthCheck.isSelected();
            boolean proxyModeBrowserSettings = this.browserProxyRadio.isSelected() && customProxy;
            this.serverProxyRadio.setVisible(customProxy);
            this.browserProxyRadio.setVisible(customProxy);
            // Browser-settings mode can only be chosen on Windows; on other systems the radio is
            // shown but disabled.
            this.browserProxyRadio.setEnabled(SystemUtil.isWindows());
            this.manualProxyRadio.setVisible(customProxy);
            // The authentication check box is offered only for manual and browser modes, not when
            // the server's own proxy settings are used.
            this.proxyAuthCheck.setVisible(proxyModeCustomSettings || proxyModeBrowserSettings);
            this.browserProxyDetailLabel.setVisible(proxyModeBrowserSettings);
            this.browserProxyLabel.setVisible(proxyModeBrowserSettings);
            this.serverProxyLabel.setVisible(proxyModeServerSettings);
            this.manualServerLabel.setVisible(proxyModeCustomSettings);
            this.customProxyServerField.setVisible(proxyModeCustomSettings);
            this.manualPortLabel.setVisible(proxyModeCustomSettings);
            this.customProxyPortField.setVisible(proxyModeCustomSettings);
            this.userLabel.setVisible(proxyModeAuthentication);
            this.proxyUserNameField.setVisible(proxyModeAuthentication);
            this.passwordLabel.setVisible(proxyModeAuthentication);
            this.proxyPasswordField.setVisible(proxyModeAuthentication);
            if (proxyModeServerSettings) {
                // In server-settings mode, the label shows the server's proxy configuration,
                // fetched anew each time this runs.
                this.serverProxyLabel.setText(this.loadProxyConfig().getProxyConfigLabel());
            } else if (proxyModeBrowserSettings) {
                BrowserSettings browserSettings = this.getBrowserSettings();
                final UIText browserLabel;
                UIText exceptionLabel = UIText.NIL;
                UIText exceptionTooltip = UIText.NIL;
                // Picks the browser label in three cases: settings unavailable, no proxy enabled,
                // or a proxy shown as server and port joined by a colon. For example, server S
                // with port 8080 gives S:8080. Only in the proxy case can a non-NIL no-proxy host
                // list add an exception label with an explanatory tooltip. Otherwise, both stay
                // NIL, which clears any text left from an earlier call.
                if (browserSettings.isAvailable()) {
                    if (browserSettings.isProxyEnabled()) {
                        browserLabel = UIText.GLOBAL(browserSettings.getProxyServer() + ":" + browserSettings.getProxyPort());
                        Data noProxyForLabel = browserSettings.getNoProxyHostsLabel();
                        if (!noProxyForLabel.isNIL()) {
                            exceptionLabel = UIText.textDE("Ausnahme: %1").param("%1", noProxyForLabel).build();
                            exceptionTooltip = UIText.DE("Für Adressen, die entsprechend beginnen, wird kein Proxy-Server verwandt.");
                        }
                    } else {
                        browserLabel = UIText.DE("Kein Proxy-Server");
                    }
                } else {
                    browserLabel = UIText.DE("Einstellungen nicht verfügbar.");
                }
                this.browserProxyLabel.setText(browserLabel);
                this.browserProxyDetailLabel.setText(exceptionLabel);
                this.browserProxyDetailLabel.setToolTipText(exceptionTooltip);
            }
        }

        /**
         * Writes a database name into the active widget only, based on the model's
         * useCurrentServer value. In current-server mode, the name is turned into a tree path and
         * selected; otherwise it becomes the text field's value.
         */
        private void applyDatabaseName(String name) {
            if ((Boolean) getDPSectionModel().get("useCurrentServer")) {
                databaseSelectionField.getTreeSelectionFieldModel().setSelection(databaseSelectionField.getTreeSelectionFieldModel().toTreePath(name));
            } else {
                databaseTextField.setStringValue(name);
            }
        }
    }

    /**
     * Holds a snapshot of the values to test so it does not read the UI while running. The owning
     * section is used as the parent for the result dialogs and to reach the UI context.
     */
    private static final class ConnectionTestTask implements Runnable {
        private final String userName;
        private final String databaseName;
        private final char[] password;
        private final HTTPHost serverHost;
        private final ProxyConfig proxyConfig;
        private final ConnectionElementDPSection owner;

        private ConnectionTestTask(
                String userName,
                String databaseName,
                char[] password,
                HTTPHost serverHost,
                @NotNull ProxyConfig proxyConfig,
                ConnectionElementDPSection owner
        ) {
            this.userName = userName;
            this.databaseName = databaseName;
            this.password = password;
            this.serverHost = serverHost;
            this.proxyConfig = proxyConfig;
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                // The server is first asked to resolve a possible redirect for the given host and
                // database, and every later call goes to the host it returns.
                final HTTPHost redirectedHost = ServletAccess.get(TaskManagementPlainServlet.class)
                        .executeResolveRedirectHost(this.serverHost, this.databaseName, this.proxyConfig);

                try {
                    // Each call gets its own copy of the captured password array, so whatever the
                    // callee does with its array leaves this.password unchanged for the Kerberos
                    // fallback below.
                    final ProtectedPassword passwordBlueprint = PasswordProtection.protect(this.password.clone());
                    ServletAccess.get(TaskManagementPlainServlet.class)
                            .executeConnectionTest(redirectedHost, this.databaseName, this.userName, passwordBlueprint, this.proxyConfig);
                } catch (ServerAccessException e1) {
                    // The error code is compared as a string against ErrorType names. A Kerberos
                    // request is answered by fetching a Kerberos credential for the same user and
                    // password without forcing a cache reset, then repeating the test with that
                    // credential.
                    if (LNAuthenticateException.ErrorType.TYPE_USE_KERBEROS_AUTH.toString().equals(e1.getErrorCode())) {
                        final boolean forceCacheReset = false;
                        final String ticket = KerberosUtil.getKerberosTicket(forceCacheReset, this.userName, this.password.clone());
                        ServletAccess.get(TaskManagementPlainServlet.class)
                                .executeConnectionTestWithKerberos(redirectedHost, this.databaseName, ticket, this.proxyConfig);
                    } else if (LNAuthenticateException.ErrorType.USER_ALREADY_LOGGED_IN.toString().equals(e1.getErrorCode())) {
                        /* in this case we don't throw an exception. We assume, that everything is correct and connecting to this server works.
                         */
                    } else {
                        // Any other server error is rethrown and ends up in the outer catch, which
                        // shows the exception dialog instead of the success message.
                        throw e1;
                    }
                }

                // Reached after a password login, a Kerberos login or an already-logged-in reply,
                // all of which count as success.
                LNOptionPane.showInformationMessage(this.owner, UIText.DE("Verbindung testen"), UIText.DE("Die Verbindung wurde erfolgreich hergestellt."));
            } catch (Exception ex) {
                // Every exception from redirect resolution, either login attempt or Kerberos
                // credential retrieval is shown in one dialog, with its message data and the
                // throwable attached.
                LNExceptionDialogCreator.newDialog(owner.getUiContext())
                        .withTitle(UIText.DE("Verbindung testen"))
                        .withMessage(LNException.getMessageDataFrom(ex))
                        .withThrowable(ex).show();
            }
        }
    }
}
