/*
 * Shows and edits the settings for starting a job by calling a URL, binding a URL label, user,
 * password, start date and optional end date to the model keys "url", "user", "password",
 * "startDate", "useEndDay" and "endDate". The URL is built from the configured HTTP host, the path
 * "/job/", the URL-encoded UUID and a random long, and is written to the model key "url". A new
 * URL is generated whenever the label is NIL, both when the layout is built and when the panel is
 * shown. The copy button puts the label's display text on the clipboard, the link forces a new
 * URL, and the end-date field is only visible while its checkbox is ticked.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelPasswordField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.SecureRandom;
import java.util.Random;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.EncodingUtil;

/**
 * UrlExecutionConfigPanel uses
 * - PanelPasswordField
 * - PanelLabel
 * - PanelStringField
 * 
 */
public class UrlExecutionConfigPanel extends InnerFormPanel
{
	/**
	 * Toolbar button with an icon and tooltip but no text, handled by the shared actionListener.
	 */
	private final LNButton copyButton = LNButton.createToolbarButton(Text.NIL, Symbol.COPY_16, UIText.DE("In die Zwischenablage kopieren"));
	private final LNHyperlink newUrlLink = new LNHyperlink(UIText.DE("Neue URL erzeugen"));
	private final PanelLabel urlLabel = new PanelLabel();
	private final PanelCheckBox endDateCheckBox = new PanelCheckBox(UIText.DE("Enddatum"));
	private final PanelDayField startDateField = new PanelDayField();
	private final PanelDayField endDateField = new PanelDayField();
	
	private final DOMDPSectionModel model;
	private final FormLayout.ColumnWidthController columnWidthController;
	private final UUID uuid;
	
	/**
	 * SecureRandom supplies the trailing number of each URL; nextLong can be negative, so the
	 * suffix may read like "_-42".
	 */
	private final Random random = new SecureRandom();
	
	/**
	 * One listener serves both the copy button and the new-URL link, choosing the branch by
	 * comparing the event source by identity.
	 */
	private ActionListener actionListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if ( e.getSource() == copyButton )
			{
				// Copies what the label currently holds, converted to its display string, rather
				// than reading the model key directly.
				StringClipboardContent content = new StringClipboardContent(DisplayDataFormatContextManager.toDisplayString(urlLabel.getTextAsData()));
				content.toClipboard();
			}
			else if ( e.getSource() == newUrlLink )
			{
				generateUrl();
			}
		}
	};
	
	/**
	 * Keeps the end-date field visible only while the end-date checkbox is selected.
	 */
	private ItemListener endDateToggleListener = new ItemListener()
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			endDateField.setVisible(endDateCheckBox.isSelected());
		}
	};
	
	/**
	 * Construct a UrlExecutionConfigPanel
	 * 
	 * @param model the model to use, not NIL
	 * @param columnWidthController the controller to control the column width with, not NIL
	 * @param uuid the {@link UUID} to construct the URL from, not NIL
	 */
	public UrlExecutionConfigPanel(DOMDPSectionModel model, FormLayout.ColumnWidthController columnWidthController, UUID uuid)
	{
		this.model = model;
		this.columnWidthController = columnWidthController;
		this.uuid = uuid;
		
		buildLayout();
	}
	
	/**
	 * Calls {@link #generateUrl()} whenever the component is displayed and
	 * the URL is still NIL
	 */
	@Override
	public void setVisible(boolean aFlag)
	{
		super.setVisible(aFlag);
		// Only becoming visible with no URL yet triggers generation, so an existing URL survives
		// hiding and reshowing the panel.
		if ( aFlag && urlLabel.getTextAsData().isNIL() )
			generateUrl();
	}
	
	/**
	 * Builds the layout and adds it to the panel
	 */
	private void buildLayout()
	{
		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		layout.setColumnWidthController(0, columnWidthController);
		
		// Binding comes before the NIL check so a URL already stored in the model is kept, and a
		// new one is only generated when none exists.
		urlLabel.setModelAndKey(model, "url");
		if ( urlLabel.getTextAsData().isNIL() )
			generateUrl();
		
		copyButton.addActionListener(actionListener);
		newUrlLink.addActionListener(actionListener);
		
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("URL:")));
		layout.add(1, 0, urlLabel);
		layout.add(2, 0, copyButton);
		layout.add(3, 0, newUrlLink);
		// Marks the URL column (1) as the one to crunch, with value 50, when the row does not fit.
		layout.setColumnToCrunchIfNecessary(1, 50);
		
		PanelStringField userField = new PanelStringField(model, "user", LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD);
		layout.add(0, 1, LNLabel.createCaption(UIText.DE("Benutzer:")));
		layout.add(1, 1, userField);
		
		PanelPasswordField passwordField = new PanelPasswordField(model, "password");
		// Gives the password field the same minimum width in pixels as the large user text field,
		// so both rows line up.
		passwordField.setMinimumSize(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels(), 0);
		layout.add(0, 2, LNLabel.createCaption(UIText.DE("Kennwort:")));
		layout.add(1, 2, passwordField);
		
		startDateField.setModelAndKey(model, "startDate");
		layout.add(0, 3, LNLabel.createCaption(UIText.DE("Startdatum:")));
		layout.add(1, 3, startDateField);
		
		endDateCheckBox.setModelAndKey(model, "useEndDay");
		endDateCheckBox.addItemListener(endDateToggleListener);
		endDateField.setModelAndKey(model, "endDate");
		// Sets the initial visibility from the bound checkbox state, since the item listener only
		// reacts to later changes.
		endDateField.setVisible(endDateCheckBox.isSelected());
		layout.add(0, 4, endDateCheckBox);
		layout.add(1, 4, endDateField);
	}
	
	/**
	 * Enforces that the endDateCheckBox has the same minimal height as the
	 * endDateField
	 */
	@Override
	public void uiScaleContextChanged(UIScaleContext newContext)
	{
		super.uiScaleContextChanged(newContext);
		// Runs after the superclass has rescaled, so it copies the end-date field's already
		// updated height.
		endDateCheckBox.setMinimumHeightLike(endDateField);
	}
	
	/**
	 * Generates a new URL and sets the model's url to it. It's constructed
	 * from the host URL, the job path, the encoded UUID and a random number
	 */
	private void generateUrl()
	{
		String url = SarahClientConfig.getSarahClientConfigInstance().getHttpHost().getURL() + "/job/"
				+ EncodingUtil.tokenToURLEncodedUTF8(uuid.encode()) + "_" + random.nextLong();
		
		// Writes through the model, which also backs urlLabel's "url" key, so the label's NIL
		// check no longer triggers generation afterwards.
		model.set("url", url);
	}
}
