/*
 * Builds a settings tab that holds a fixed, ordered set of e-mail warning rows and a help label,
 * stacked in one column inside a scroll pane. The tab passes its life cycle on to each row.
 * initDPSection lets each row attach itself to the section's shared model, setUsable passes the
 * usable flag down, and activate/deactivate start and stop each row's listening as a pair. On each
 * activation the help label is shown only while the server reports the mail account as not
 * activated.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.mail.MailAccountConfig;

final class EmailNotificationTab extends DPSectionTab {

	/**
	 * The list order is also the top-to-bottom order that initUI lays the rows out in. The first
	 * two rows are built with a notification type. The revision-stack row is a subclass built
	 * without a type argument. Only the first row supplies a second text; the other two pass
	 * UIText.NIL.
	 */
	private final List<EmailNotificationPanel> rows = List.of(
			new EmailNotificationPanel(
					EmailNotificationType.MEMORY,
					UIText.DE("RAM"),
					UIText.DE("Per E-Mail warnen, sobald der kalkulatorische Speicherverbrauch aller geladenen Datenbanken 45 % des für den Corvix.Financial OLAP Server konfigurierten Arbeitsspeichers überschritten hat."),
					UIText.DE("Um jederzeit performant und auch in Extremsituationen (z. B. sehr große Transaktionen) ordnungsgemäß arbeiten zu können, lädt der Corvix.Financial OLAP Server Datenbanken nur dann, wenn der kalkulatorische Speicherverbrauch aller geladenen Datenbanken maximal 50 % des für den Corvix.Financial OLAP Server konfigurierten Arbeitsspeichers beträgt.")
			),
			new EmailNotificationPanel(
					EmailNotificationType.TECHNICAL_ID,
					UIText.DE("Technische IDs"),
					UIText.DE("Per E-Mail warnen, sobald 80 % und 95 % der maximalen Anzahl der technischen IDs verbraucht sind."),
					UIText.NIL
			),
			new RevisionStackNotificationPanel(
					UIText.DE("Revision-Stack"),
					UIText.DE("Per E-Mail warnen, wenn eine bestimmte Anzahl an Revisionen innerhalb eines Revision-Stacks erreicht wurde. Geben Sie unten die gewünschte Anzahl der Revisionen an."),
					UIText.NIL
			)
	);

	/**
	 * One label per tab instance, since a component can sit in one layout only.
	 */
	private final MultiLineLabel helpLabel = new MultiLineLabel(
			UIText.DE("Um per E-Mail eine Warnung zu versenden, müssen Sie zunächst das Senden von E-Mails aktivieren."));

	EmailNotificationTab() {
		super(UIText.DE("E-Mail-Benachrichtigung"));
	}

	/**
	 * Calls super first and then hands the same flag to each row, so the rows follow the tab's
	 * usable state.
	 */
	@Override
	public void setUsable(boolean usable) {
		super.setUsable(usable);
		rows.forEach(row -> row.setUsable(usable));
	}

	/**
	 * All rows share the one model taken from the section, so the values they lay out end up under
	 * that model's keys.
	 */
	@Override
	protected void initDPSection(DPSection dpSection) {
		DPSectionModel model = dpSection.getDPSectionModel();
		rows.forEach(row -> row.layoutSection(model));
	}

	/**
	 * Each row goes into column 0 at its own grid row. After the loop, i equals the number of
	 * rows, so three rows take rows 0 to 2 and the help label lands in row 3.
	 */
	@Override
	protected void initUI() {
		InnerFormPanel formPanel = new InnerFormPanel();
		FormLayout l = FormLayout.createDefault(formPanel);
		int i = 0;
		for (EmailNotificationPanel row : rows) {
			row.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
			l.add(0, i++, row, FormLayout.HORIZONTAL_FILL);
		}
		l.add(0, i, helpLabel, FormLayout.HORIZONTAL_FILL);
		l.addColumnToFillIfSpaceAvailable(0);

		LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(formPanel);
		// The scroll pane is the flow layout's only row, so the whole form scrolls as one block
		// inside the detail panel.
		VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createForDetailPanel(this);

		flowLayout.addRow(scrollPane);
	}

	@Override
	protected void activate() {
		rows.forEach(EmailNotificationPanel::startListening);
		// This is re-read from the server on every activation, so a change to the mail account
		// shows up the next time the tab is activated.
		helpLabel.setVisible(!isMailActivated());
	}

	@Override
	protected void deactivate() {
		// Mirrors activate; each row that started listening there is stopped here.
		rows.forEach(EmailNotificationPanel::stopListening);
	}

	/**
	 * Fetches the access bridge inside a privileged action and casts the server info entry to
	 * MailAccountConfig. The result decides only whether the help label is visible.
	 */
	private boolean isMailActivated() {
		SarahAccessBridge accessBridge =
				AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
		var mailAccountConfig = (MailAccountConfig) accessBridge.getVirtualSocket().getServerInfo("eMailAccountConfig");
		return mailAccountConfig.isActivated();
	}

}
