/*
 * Extends the exception dialog with an extra row holding a hyperlink that opens the web proxy
 * settings editor. The static helpers build that link and open the editor. showEditDialog prefills
 * the editor with the platform's current browser settings and the client config's stored proxy
 * config. It writes the result back to the client config only when the editor was not cancelled.
 * showErrorWithAppendedProxyLink is the entry point for showing such an error dialog.
 */
package com.calnolio.sarah.client.proxy;

import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.client.ProxyConfigEditorDialogCreator;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.config.SarahClientConfig;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebProxyDialogCreator extends LNExceptionDialogCreator {

	static public LNHyperlink createHyperLink(@NotNull Data text, UIContext uiContext) {
		final LNHyperlink hyperlink = new LNHyperlink(text);
		// Each click opens the editor with the UI context captured when the link was created.
		hyperlink.addActionListener((anActionEvent) -> showEditDialog(uiContext));
		return hyperlink;
	}

	public static void showErrorWithAppendedProxyLink(UIContext uiContext, @NotNull Data title,
			@NotNull Data message, Exception exception) {

		WebProxyDialogCreator dialog = new WebProxyDialogCreator(uiContext, title, message,
				exception);
		// The UI context must be non-null here because its window is read, even though the
		// constructor accepts null.
		dialog.showXDialog(uiContext.getXWindow(), uiContext);
	}

	static void showEditDialog(UIContext uiContext) {
		ResultMap proxyConfigEditorDialogCreator = ProxyConfigEditorDialogCreator.showDialog(
				uiContext.getUiContainer(), uiContext, PlatformUtil.getInstance().currentBrowserSettings(),
				SarahClientConfig.getSarahClientConfigInstance().getWebProxyConfig());

		// On cancel the stored proxy config stays unchanged; otherwise the "proxyConfig" entry is
		// cast to ProxyConfig and saved.
		if (!proxyConfigEditorDialogCreator.wasDialogCanceled()) {
			SarahClientConfig.getSarahClientConfigInstance()
					.setWebProxyConfig((ProxyConfig) proxyConfigEditorDialogCreator.get("proxyConfig"));
		}
	}

	private WebProxyDialogCreator(@Nullable UIContext uiContext,
			@NotNull Data title,
			@NotNull Data message, @Nullable Throwable exception) {
		super(uiContext, title, message, exception);
	}

	/**
	 * Adds a row with the proxy link, which uses this dialog's own UI context.
	 */
	protected void addAdditionalMessageRow(VerticalFormFlowLayout aContentLayout) {
		aContentLayout.addRow(createHyperLink(UIText.DE("Proxy-Einstellungen bearbeiten"), getUiContext()));
	}
}
