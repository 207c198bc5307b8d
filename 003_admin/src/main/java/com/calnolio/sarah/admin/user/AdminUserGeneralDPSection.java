/*
 * Edits a user's general properties (type, login name, e-mail address, blocked state with an
 * optional end time, e-mail notification) and hosts the permissions, password and
 * language-and-formatting tabs below them. Every widget is bound by key to the shared section
 * model, so edits go straight into that model. The order of calls matters: initDPSection creates
 * and binds the widgets, then createLayout builds the tab manager, and only then are the tabs
 * initialised. activate registers model listeners and deactivate removes them. While active, any
 * change to "activated" or "block_end" re-runs updateVisibility, which shows or hides the block
 * controls.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdminUserGeneralDPSection extends NonScrollingDPSection implements Usable.Callback {

	private static final UIText blockedText = UIText.DE("Benutzer ist gesperrt");
    
	private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true, this);
	private final LNLabel typeCaption = LNLabel.createCaption(UIText.DE("Typ:"));
	private PanelLabel typeValue;
	private final LNLabel usernameCaption = LNLabel.createCaption(UIName.DE("Benutzername:"));
	private PanelDataField loginNameField;
	private final LNLabel emailCaption = LNLabel.createCaption(UIName.DE("E-Mail-Adresse:"));
	private final PanelStringField emailField = new PanelStringField();
	private final LNCheckBox blockedCheckBox = new LNCheckBox(blockedText);
	private final LNRadioButton permanentRadio = new LNRadioButton(UIText.DE("permanent"));
	private final LNRadioButton untilRadio = new LNRadioButton(UIText.DE("bis"));
	private PanelDataField blockEndField;
	private final InnerFormPanel blockEndPanel = new InnerFormPanel();
	private final PropertyChangeListener modelChangeListener = event -> updateVisibility();
	private final PanelCheckBox emailNotificationCheckBox = new PanelCheckBox(UIText.DE("Benachrichtigung per E-Mail aktivieren"));

	private DPSectionTabManager tabManager;
	private AdminUserPasswordDPSectionTab passwordTab;
	private AdminUserLanguageAndFormattingConfigurationDPSectionTab languageAndFormattingTab;
	private AdminUserPermissionsDPSectionTab permissionsTab;

	@Override
	public void initDPSection() {
		typeValue = new PanelLabel(model, "key_type");
		loginNameField = new PanelDataField(context, Name.TYPE);
		passwordTab = new AdminUserPasswordDPSectionTab();
		permissionsTab = new AdminUserPermissionsDPSectionTab();
		languageAndFormattingTab = new AdminUserLanguageAndFormattingConfigurationDPSectionTab();
		// The end time is a DateTime limited to the range from the moment this line runs up to the
		// day before DateTime.LAST, at LAST's time of day, with both bound flags set to true. The
		// lower bound is fixed when the section is initialised and does not move later.
		blockEndField = new PanelDataField(getDetailPanelContext(), UserDefinedDataType.valueOf(DateTime.TYPE, new MinMaxDataConstraint<>(DateTime.now(), true, DateTime.valueOf(DateTime.LAST.getDate().previous(), DateTime.LAST.getTimeOfDay()), true)));

		blockEndField.setModelAndKey(model, "block_end");
		// This local variable hides the model field, which is why the bindings below use
		// this.model.
		final PanelCheckBoxModel model = new PanelCheckBoxModel();
		// Binds the blocked box to the "activated" key with Boolean.FALSE and Boolean.TRUE as its
		// two values, not to a key of its own.
		model.setModelAndKey(this.model, "activated", Boolean.FALSE, Boolean.TRUE);
		blockedCheckBox.setModel(model);
		emailNotificationCheckBox.setModelAndKey(this.model, "eMailNotification");
		emailField.setModelAndKey(this.model, "email_Address");
		loginNameField.setModelAndKey(this.model, "login_name");
		LNSwingUtilities.groupRadioButtons(permanentRadio, untilRadio);
		blockEndField.setModelAndKey(this.model, "block_end");
		// Selecting "bis" shows the date field. Selecting "permanent" hides it and writes
		// DateTime.NIL to "block_end", the value updateVisibility reads as a permanent block.
		untilRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", event -> {
			blockEndField.setVisible(untilRadio.isSelected());
			if (!untilRadio.isSelected()) {
				this.model.set("block_end", DateTime.NIL);
			}
		});
		// createLayout creates tabManager, so it must run before the next line, which would
		// otherwise dereference null.
		createLayout();

		tabManager.initDPSection(this);
	}

	@Override
	public void activate() {
		tabManager.activate();
		// Listeners live only between activate and deactivate, so an inactive section does not
		// react to model changes. The updateVisibility call then aligns the widgets with the
		// values already in the model.
		model.getPropertyChangeFacade().addPropertyChangeListener("activated", modelChangeListener);
		model.getPropertyChangeFacade().addPropertyChangeListener("block_end", modelChangeListener);
        updateVisibility();
	}

	@Override
	public void deactivate() {
		tabManager.deactivate();
		model.getPropertyChangeFacade().removePropertyChangeListener("activated", modelChangeListener);
		model.getPropertyChangeFacade().removePropertyChangeListener("block_end", modelChangeListener);
	}

	public DetailPanelTitleComponent[] getTitleComponents() {
		return new DetailPanelTitleComponent[]{new AdminClientChangeEventDetailPanelTitleComponent(context)};
	}

	@Override
	@NotNull
	public Data getTitle() {
		return UIName.DE("Eigenschaften");
	}

	@Override
	public void setUsableComponents(boolean usable) {
		generalPanel.setUsable(usable);
		tabManager.setUsable(usable);
		// Visibility is recomputed after usability changes, because the block controls depend on
		// model state as well.
		updateVisibility();
	}

	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("AdminUserPermissionsDPSection");
	}

	public Class getDPSectionModelClass() {
		return AdminUserDPSectionModel.class;
	}

	/**
	 * Passes the requested enabled state through unchanged for every component.
	 */
	public boolean shouldSetUsable(Usable usable, boolean enabled) {
		return enabled;
	}
	
	private void createLayout() {
		// Gives the radio at least the date field's height, so row 4 keeps its height when that
		// field is hidden.
		untilRadio.setMinimumHeightLike(blockEndField);
		typeValue.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		generalPanel.add(0, 0, typeCaption);
		// Captions sit in column 0, and the value widgets span columns 1 to 3.
		generalPanel.add(1, 0, 3, 1, typeValue);
		generalPanel.add(0, 1, usernameCaption);
		generalPanel.add(1, 1, 3, 1, loginNameField, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 2, emailCaption);
		generalPanel.add(1, 2, 3, 1, emailField, FormAlignment.HORIZONTAL_FILL);
		generalPanel.add(0, 3, blockedCheckBox);
		generalPanel.add(1, 3, 2, 1, permanentRadio);
		// Row 4 holds an inner panel that pairs the "bis" radio with the date field. It sits under
		// the "permanent" radio in row 3.
		FormLayout layout = FormLayout.createEmbeddedDefault(blockEndPanel);
		layout.add(0, 0, untilRadio, FormAlignment.LABEL_WEST);
		layout.add(1, 0, blockEndField);
		layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
		generalPanel.add(1, 4, 2, 1, blockEndPanel);
		generalPanel.add(0, 5, 4, 1, emailNotificationCheckBox);
		generalPanel.enableToggling("UserGeneralPanel");

		// The general panel is nested in a transparent wrapper that fills column 0. That wrapper
		// and the tab manager's component are stacked as rows on a blue panel, which in turn fills
		// this section.
		LNPanel wrapperPanel = new LNPanel();
		wrapperPanel.setOpaque(false);
		FormLayout wrapperLayout = FormLayout.createEmbeddedDefault(wrapperPanel);
		wrapperLayout.add(0, 0, generalPanel, FormAlignment.BOTH_FILL);
		wrapperLayout.addColumnToFillIfSpaceAvailable(0);

		LNPanel blueWrapperPanel = new LNPanel();
		blueWrapperPanel.setBackground(LookAndFeel.COLOR_APPLICATION_BACKGROUND_BLUE);
		final VerticalFormFlowLayout wrapperFlowLayout = VerticalFormFlowLayout.createForDetailPanel(blueWrapperPanel);
		wrapperFlowLayout.addRow(wrapperPanel);

		// The tabs appear in this order: permissions, password, language and formatting.
		tabManager = new DPSectionTabManager(permissionsTab, passwordTab, languageAndFormattingTab);
		tabManager.initUI();
		wrapperFlowLayout.addRow(tabManager.getUIComponent());

		VerticalFormFlowLayout secondRowFlowLayout = VerticalFormFlowLayout.createForDetailPanel(this);
		secondRowFlowLayout.addRow(blueWrapperPanel, FormAlignment.BOTH_FILL);
	}
	
	/**
	 * Expects non-null Boolean and DateTime values under these keys, since the cast and unboxing
	 * fail on null. For example, with activated false and block_end NIL, both radios and the inner
	 * panel are shown, "permanent" is selected and the date field is hidden. With a real
	 * block_end, "bis" is selected and the date field is shown. With activated true, all block
	 * controls are hidden.
	 */
	private void updateVisibility() {
		final boolean activated = (Boolean) model.getValue("activated");
		permanentRadio.setVisible(!activated);
		untilRadio.setVisible(!activated);
		blockEndPanel.setVisible(!activated);
		if (((DateTime) model.getValue("block_end")).isNIL()) {
			permanentRadio.setSelected(true);
		} else {
			untilRadio.setSelected(true);
		}
		blockEndField.setVisible(!activated && untilRadio.isSelected());
	}
}
