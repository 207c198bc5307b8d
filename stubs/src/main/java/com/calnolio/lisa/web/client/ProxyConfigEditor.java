// Stand-in for the maker's library com.calnolio.lisa.web: a panel to edit a ProxyConfig (no proxy, browser, manual host/port with optional login); it can keep its value in a panel model under a key.
package com.calnolio.lisa.web.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lisa.panelwidgets.PanelModel;

public class ProxyConfigEditor extends JPanel {

	private final BrowserSettings browserSettings;
	private final JRadioButton noProxy = new JRadioButton("Keinen Proxy verwenden");
	private final JRadioButton browser = new JRadioButton("Proxy-Einstellungen des Browsers verwenden");
	private final JRadioButton manual = new JRadioButton("Proxy manuell einstellen");
	private final JRadioButton softwareManager = new JRadioButton("Proxy-Einstellungen des Software-Managers verwenden");
	private final JTextField host = new JTextField(20);
	private final JTextField port = new JTextField(6);
	private final JCheckBox authentication = new JCheckBox("Proxy erfordert Anmeldung");
	private final JTextField userName = new JTextField(15);
	private final JPasswordField password = new JPasswordField(15);
	private PanelModel model;
	private String key;
	private boolean usable = true;
	private boolean updating;
	private final PropertyChangeListener modelListener = e -> {
		if (key != null && key.equals(e.getPropertyName()) && !updating) {
			setProxyConfig((ProxyConfig) e.getNewValue());
		}
	};

	protected ProxyConfigEditor(BrowserSettings browserSettings) {
		super(new GridBagLayout());
		this.browserSettings = browserSettings;
		ButtonGroup group = new ButtonGroup();
		group.add(noProxy);
		group.add(browser);
		group.add(manual);
		group.add(softwareManager);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy = 0;
		add(noProxy, c);
		c.gridy++;
		if (browserSettings != null && browserSettings.isAvailable()) {
			add(browser, c);
			c.gridy++;
		}
		add(manual, c);
		c.gridy++;
		add(softwareManager, c);
		softwareManager.setVisible(false);
		c.gridwidth = 1;
		c.gridy++;
		addRow("Host:", host, c);
		addRow("Port:", port, c);
		c.gridx = 0;
		c.gridwidth = 2;
		add(authentication, c);
		c.gridwidth = 1;
		c.gridy++;
		addRow("Benutzername:", userName, c);
		addRow("Kennwort:", password, c);
		Runnable changed = this::editorChanged;
		noProxy.addActionListener(e -> changed.run());
		browser.addActionListener(e -> changed.run());
		manual.addActionListener(e -> changed.run());
		softwareManager.addActionListener(e -> changed.run());
		authentication.addActionListener(e -> changed.run());
		DocumentListener dl = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed.run();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed.run();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changed.run();
			}
		};
		host.getDocument().addDocumentListener(dl);
		port.getDocument().addDocumentListener(dl);
		userName.getDocument().addDocumentListener(dl);
		password.getDocument().addDocumentListener(dl);
		setProxyConfig(new ProxyConfig());
	}

	private void addRow(String label, java.awt.Component field, GridBagConstraints c) {
		c.gridx = 0;
		add(new JLabel(label), c);
		c.gridx = 1;
		add(field, c);
		c.gridy++;
	}

	/** An editor for a detail panel section; the value lives in the section model (see setModelAndKey). */
	public static ProxyConfigEditor createProxyConfigEditorForDPSection(BrowserSettings browserSettings) {
		return new ProxyConfigEditor(browserSettings);
	}

	/** An editor for a dialog, starting from the given config. */
	public static ProxyConfigEditor createProxyConfigEditor(BrowserSettings browserSettings, ProxyConfig proxyConfig) {
		ProxyConfigEditor editor = new ProxyConfigEditor(browserSettings);
		editor.setProxyConfig(proxyConfig);
		return editor;
	}

	public BrowserSettings getBrowserSettings() {
		return browserSettings;
	}

	/** Binds the editor to the ProxyConfig under {@code key} in the model; edits are written back there. */
	public void setModelAndKey(PanelModel model, String key) {
		if (this.model != null && this.model.getPropertyChangeFacade() != null) {
			this.model.getPropertyChangeFacade().removePropertyChangeListener(modelListener);
		}
		this.model = model;
		this.key = key;
		if (model != null) {
			if (model.getPropertyChangeFacade() != null) {
				model.getPropertyChangeFacade().addPropertyChangeListener(modelListener);
			}
			Object value = model.get(key);
			setProxyConfig(value instanceof ProxyConfig ? (ProxyConfig) value : new ProxyConfig());
		}
	}

	public void setProxyConfig(ProxyConfig config) {
		ProxyConfig cfg = config == null ? new ProxyConfig() : config;
		updating = true;
		try {
			switch (cfg.getUseMode()) {
				case ProxyConfig.MODE_MANUAL:
					manual.setSelected(true);
					break;
				case ProxyConfig.MODE_BROWSER:
					browser.setSelected(true);
					break;
				case ProxyConfig.MODE_SOFTWARE_MANAGER:
					softwareManager.setVisible(true);
					softwareManager.setSelected(true);
					break;
				default:
					noProxy.setSelected(true);
			}
			host.setText(cfg.getManualProxyHost() == null ? "" : cfg.getManualProxyHost());
			port.setText(cfg.getManualProxyPort() > 0 ? Integer.toString(cfg.getManualProxyPort()) : "");
			authentication.setSelected(cfg.isUseProxyAuthentication());
			userName.setText(cfg.getUserName() == null ? "" : cfg.getUserName());
			password.setText(cfg.getPassword() == null ? "" : cfg.getPassword());
		} finally {
			updating = false;
		}
		updateEnabled();
	}

	/** The config as now entered; an unreadable port counts as 0 (ProxyConfig.validate refuses it for a manual proxy). */
	public ProxyConfig getProxyConfig() {
		byte mode = manual.isSelected() ? ProxyConfig.MODE_MANUAL
				: browser.isSelected() ? ProxyConfig.MODE_BROWSER
						: softwareManager.isSelected() ? ProxyConfig.MODE_SOFTWARE_MANAGER : ProxyConfig.MODE_NO_PROXY;
		int p;
		try {
			p = Integer.parseInt(port.getText().trim());
		} catch (NumberFormatException e) {
			p = 0;
		}
		char[] pw = password.getPassword();
		byte[] pwBytes = pw.length == 0 ? null : new String(pw).getBytes(StandardCharsets.UTF_8);
		java.util.Arrays.fill(pw, '\0');
		String h = host.getText().trim();
		String u = userName.getText().trim();
		return new ProxyConfig(mode, h.isEmpty() ? null : h, p, authentication.isSelected(), u.isEmpty() ? null : u, pwBytes);
	}

	private void editorChanged() {
		updateEnabled();
		if (updating || model == null || key == null) {
			return;
		}
		ProxyConfig now = getProxyConfig();
		if (!Objects.equals(now, model.get(key))) {
			updating = true;
			try {
				model.set(key, now);
			} finally {
				updating = false;
			}
		}
	}

	private void updateEnabled() {
		noProxy.setEnabled(usable);
		browser.setEnabled(usable);
		manual.setEnabled(usable);
		softwareManager.setEnabled(usable);
		boolean m = usable && manual.isSelected();
		host.setEnabled(m);
		port.setEnabled(m);
		authentication.setEnabled(m);
		userName.setEnabled(m && authentication.isSelected());
		password.setEnabled(m && authentication.isSelected());
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
		updateEnabled();
	}

	public boolean isUsable() {
		return usable;
	}
}
