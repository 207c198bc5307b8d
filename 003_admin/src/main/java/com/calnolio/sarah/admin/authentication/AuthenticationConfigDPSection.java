/*
 * Lets the admin switch external authentication on and pick an ExternalAuthenticationType, with
 * one settings tab per type. initDPSection builds the tab manager and binds the checkbox and combo
 * box before buildUI adds them to the layout. activate registers, and deactivate removes, the
 * checkbox and property listeners as a pair. Both listeners run updateVisibility. It shows the
 * type selector only while the checkbox is ticked, and shows only the tab whose type equals the
 * selected one.
 */
package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthenticationConfigDPSection
		extends NonScrollingDPSection
		implements Usable.Callback {

	/**
	 * Unlike the form's usable callback in WebServicesConfigDPSection, this one is attached later,
	 * in buildUI.
	 */
	private final FormPanel form = new FormPanel(Text.NIL, true);
	private final PanelCheckBox enableCheckBox = new PanelCheckBox(UIText.DE("Externe Authentifizierung aktivieren"));
	private final LNLabel typeLabel = LNLabel.createCaption(UIText.DE("Authentifizierungsverfahren:"));
	private final ListSelectionField typeField = new ListSelectionField();

	/**
	 * The listeners are kept in fields so deactivate removes the same instances activate added.
	 * Writing the method reference again may yield a different object that removal would not
	 * match.
	 */
	private final ChangeListener changeListener = this::changeListener;
	private final PropertyChangeListener propertyListener = this::propertyListener;

	private PanelComboBoxModel typeModel;
	private DPSectionTabManager tabManager;

	//<editor-fold defaultstate="collapsed" desc="Interface definitions" >
	@Override
	public void setUsableComponents(boolean isUsable) {
		form.setUsable(isUsable);
		// tabManager exists only after initDPSection, so this must not run before it.
		tabManager.setUsable(isUsable);
	}

	@Override
	public boolean shouldSetUsable(Usable componentToSet, boolean setUsableToThis) {
		return setUsableToThis;
	}

	@Nullable
	@Override
	public HelpID getHelpID() {
		return HelpID.create("AuthenticationConfigDPSection");
	}

	@Override
	public void activate() {
		enableCheckBox.addChangeListener(changeListener);
		// Only type changes are observed on the model; the checkbox is watched through its
		// ChangeListener.
		model.getPropertyChangeFacade().addPropertyChangeListener("externalAuthenticationType", propertyListener);
		typeModel.activate();
		tabManager.activate();
	}

	@Override
	public void deactivate() {
		enableCheckBox.removeChangeListener(changeListener);
		model.getPropertyChangeFacade().removePropertyChangeListener("externalAuthenticationType", propertyListener);
		typeModel.deactivate();
		tabManager.deactivate();
	}

	@Override
	public void initDPSection() {
		super.initDPSection();
		// The Kerberos panel is passed on its own, ahead of the array holding the other three
		// tabs.
		tabManager = new DPSectionTabManager(
				new KerberosAuthPanel(UIText.DE("Kerberos")),
				new DPSectionTab[] {
					new JaasSsoAuthPanel(UIText.DE("JAAS (SSO-Token)")),
					new AzureAuthPanel(UIText.DE("Azure")),
					new Saml20AuthPanel(UIText.DE("SAML 2.0")),
				}
		);
		tabManager.initUI();
		// The tabs are initialised with this section, after their UI is built.
		tabManager.initDPSection(this);

		enableCheckBox.setModelAndKey(model, "useExternalAuthentication");
		typeModel = new PanelComboBoxModel(model, "externalAuthenticationType");
		// Every ExternalAuthenticationType value is offered.
		typeModel.setItemList(ExternalAuthenticationType.values());
		typeField.setModel(typeModel);
		// Runs last because the layout includes tabManager's component, created above.
		buildUI();
	}

	@Override
	public Class<?> getDPSectionModelClass() {
		return AuthenticationConfigDPSectionModel.class;
	}

	@NotNull
	@Override
	public Data<UIText> getTitle() {
		return UIText.DE("Externe Authentifizierung");
	}
	//</editor-fold>

	@Override
	public DetailPanelTitleComponent[] getTitleComponents() {
		ChangeEventDetailPanelTitleComponent component = new AdminClientChangeEventDetailPanelTitleComponent(super.context);
		// The title component is switched to show the change-event protocol.
		component.getTreeDataNode().setShowChangeEventProtocolEnabled();
		return new DetailPanelTitleComponent[] { component };
	}

	private void changeListener(@SuppressWarnings("unused") ChangeEvent changeEvent) {
		updateVisibility();
	}

	private void propertyListener(@SuppressWarnings("unused") PropertyChangeEvent changeEvent) {
		updateVisibility();
	}

	private void updateVisibility() {
		// Visibility follows the checkbox widget rather than the model value.
		boolean enabled = enableCheckBox.isSelected();
		typeLabel.setVisible(enabled);
		typeField.setVisible(enabled);

		ExternalAuthenticationType type = model.get("externalAuthenticationType");
		// Tab visibility depends only on the selected type, not on the checkbox. Each tab is cast
		// to AbstractExternalAuthenticationTab and shown when its type is the same enum constant
		// as the selected one.
		tabManager.getTabs().forEach(tab -> tab.setShow(((AbstractExternalAuthenticationTab) tab).getAuthenticationType() == type));
	}

	private void buildUI() {
		enableCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);

		// The checkbox spans both columns of row 0. The label and selector share row 1.
		form.add(0, 0, 2, 1, enableCheckBox, FormPanel.HORIZONTAL_FILL);
		form.add(0, 1, typeLabel, FormLayout.LABEL_WEST);
		form.add(1, 1, typeField);
		form.setUsableCallback(this);

		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
		layout.addRow(form);
		layout.addRow(tabManager.getUIComponent());
	}
}
