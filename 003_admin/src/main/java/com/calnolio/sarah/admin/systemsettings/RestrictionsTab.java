/*
 * Provides the restrictions tab of the system settings section. It lets an administrator choose,
 * for RQL read access, RQL write access and logged-in users per database, between a default limit
 * and an individual one. Each choice is a radio pair bound to a boolean model key, plus a number
 * field bound to a limit key that is shown only while the individual option is selected. The
 * framework must call initDPSection before initUI, because initUI reads the model. Visibility
 * listeners are attached in activate and detached in deactivate. They assume initUI has already
 * created the number fields.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RestrictionsTab extends DPSectionTab {

	/**
	 * Bounds for the individual RQL read and write limits. The login limit below allows values
	 * from 1 upward.
	 */
	private static final int MIN_LIMIT = 30;
	private static final int MAX_LIMIT = 1_000_000_000;
	private static final int MIN_LOGIN_COUNT = 1;
	private static final int MAX_LOGIN_COUNT = 1_000_000_000;

	/**
	 * Null until initDPSection stores the section's model. initUI enforces that order.
	 */
	@Nullable
	private DPSectionModel model;

	private final FormPanel formPanel = new FormPanel(true);
	private final LNRadioButton readDefaultButton = new LNRadioButton();
	private final LNRadioButton readIndividualButton = new LNRadioButton(UIText.DE("Individuell"));
	private final LNRadioButton writeDefaultButton = new LNRadioButton();
	private final LNRadioButton writeIndividualButton = new LNRadioButton(UIText.DE("Individuell"));
	@Nullable
	private PanelNaturalFormattedNumberField readLimitField;
	@Nullable
	private PanelNaturalFormattedNumberField writeLimitField;

	/**
	 * Each listener toggles its number field on every selection change of the corresponding
	 * individual button. Selection shows the field and deselection hides it.
	 */
	private final ItemListener readLimitListener = e -> readLimitField
			.setVisible(e.getStateChange() == ItemEvent.SELECTED);
	private final ItemListener writeLimitListener = e -> writeLimitField
			.setVisible(e.getStateChange() == ItemEvent.SELECTED);

	private final LNRadioButton loginDefaultButton = new LNRadioButton();
	private final LNRadioButton loginIndividualButton = new LNRadioButton(UIText.DE("Individuell"));
	@Nullable
	private PanelNaturalFormattedNumberField loginLimitField;
	private final ItemListener loginLimitListener = e -> loginLimitField
			.setVisible(e.getStateChange() == ItemEvent.SELECTED);

	RestrictionsTab() {
		super(UIText.DE("Restriktionen"));
	}

	@Override
	protected void initDPSection(@NotNull DPSection dpSection) {
		this.model = dpSection.getDPSectionModel();
	}

	/**
	 * Detaching here keeps hidden tabs from reacting to selection changes. activate re-attaches
	 * the same listener instances, so the add and remove calls stay paired.
	 */
	@Override
	protected void deactivate() {
		readIndividualButton.removeItemListener(readLimitListener);
		writeIndividualButton.removeItemListener(writeLimitListener);
		loginIndividualButton.removeItemListener(loginLimitListener);
	}

	@Override
	protected void activate() {
		readIndividualButton.addItemListener(readLimitListener);
		writeIndividualButton.addItemListener(writeLimitListener);
		loginIndividualButton.addItemListener(loginLimitListener);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initUI() {
		Objects.requireNonNull(model);

		InnerFormPanel ifp = new InnerFormPanel();
		FormLayout layout = FormLayout.createDefault(ifp);

		// Both buttons of a pair share one boolean key: the default button stands for true and the
		// individual button for false. Selecting either one writes that value.
		readDefaultButton
				.setModel(new PanelRadioButtonModel(model, "rqlUseDefaultReadLimit", true));
		readIndividualButton
				.setModel(new PanelRadioButtonModel(model, "rqlUseDefaultReadLimit", false));
		writeDefaultButton
				.setModel(new PanelRadioButtonModel(model, "rqlUseDefaultWriteLimit", true));
		writeIndividualButton
				.setModel(new PanelRadioButtonModel(model, "rqlUseDefaultWriteLimit", false));

		// a limit of -1 stands for "unlimited"
		Integer defaultReadLimit = (Integer) model.get("rqlDefaultReadLimit");
		// A default of 500 renders as "Standard (500)". The sentinel -1 renders the symbol text
		// instead of a number.
		readDefaultButton.setText(UIText.textDE("Standard (%1)").param("%1", defaultReadLimit.intValue() == -1
				? (Data) Text.valueOf("\u221E") : (Data) Int32.valueOf(defaultReadLimit.intValue())).build());

		Integer defaultWriteLimit = (Integer) model.get("rqlDefaultWriteLimit");
		writeDefaultButton.setText(UIText.textDE("Standard (%1)").param("%1", defaultWriteLimit.intValue() == -1
				? (Data) Text.valueOf("\u221E") : (Data) Int32.valueOf(defaultWriteLimit.intValue())).build());

		readLimitField = new PanelNaturalFormattedNumberField(model, "rqlReadLimit");
		readLimitField.setMinValue(MIN_LIMIT);
		readLimitField.setMaxValue(MAX_LIMIT);
		// The listeners only fire on later changes, so the initial visibility is taken from the
		// model-backed selection state here.
		readLimitField.setVisible(readIndividualButton.isSelected());

		writeLimitField = new PanelNaturalFormattedNumberField(model, "rqlWriteLimit");
		writeLimitField.setMinValue(MIN_LIMIT);
		writeLimitField.setMaxValue(MAX_LIMIT);
		writeLimitField.setVisible(writeIndividualButton.isSelected());

		int row = 0;
		// The grid uses three columns. Captions sit in column 0, radio buttons in column 1, and
		// each number field spans from column 2 beside its individual button. Full-width texts
		// span all three.
		layout.add(0, row, 3, 1, new MultiLineLabel(UIText.DE("Um den Acme.Financial OLAP Server vor Überlastung zu schützen, kann die maximale Anzahl von Zugriffen per RQL in einer vorgeschriebenen Zeit konfiguriert werden.")), FormAlignment.HORIZONTAL_FILL);

		row++;
		layout.add(0, row, 3, 1, LNLabel.createInnerHeadline(UIText.DE("RQL-Zugriffe")));

		row++;
		layout.add(0, row, 3, 1, LNLabel.createText(UIText.DE("Anzahl erlaubter RQL-Zugriffe innerhalb von 30 Sekunden")));

		row++;
		layout.add(0, row, LNLabel.createCaption(UIText.DE("Lesend:")));
		layout.add(1, row, 2, 1, readDefaultButton);

		row++;
		layout.add(1, row, readIndividualButton);
		layout.add(2, row, 2, 1, readLimitField);

		row++;
		layout.add(0, row, LNLabel.createCaption(UIText.DE("Schreibend:")));
		layout.add(1, row, 2, 1, writeDefaultButton);

		row++;
		layout.add(1, row, writeIndividualButton);
		layout.add(2, row, 2, 1, writeLimitField);

		// Swing's ButtonGroup registers itself on each button's current model, so the panel models
		// must already be set. Reusing the variable still creates a separate group, keeping the
		// read and write choices independent.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(readDefaultButton);
		buttonGroup.add(readIndividualButton);

		buttonGroup = new ButtonGroup();
		buttonGroup.add(writeDefaultButton);
		buttonGroup.add(writeIndividualButton);

		// Unlike the RQL defaults, the login default label is fixed text and is not read from the
		// model.
		loginDefaultButton.setText(UIText.DE("Standard (\u221E)"));
		loginDefaultButton
				.setModel(new PanelRadioButtonModel(model, "useDefaultMaxCountLimit", true));
		loginIndividualButton
				.setModel(new PanelRadioButtonModel(model, "useDefaultMaxCountLimit", false));

		// Bound to its own key, with a lower bound of 1 instead of the RQL minimum.
		loginLimitField = new PanelNaturalFormattedNumberField(model, "maxLoginCountLimit");
		loginLimitField.setMinValue(MIN_LOGIN_COUNT);
		loginLimitField.setMaxValue(MAX_LOGIN_COUNT);
		loginLimitField.setVisible(loginIndividualButton.isSelected());

		row++;
		layout.add(0, row, 3, 1, LNLabel.createInnerHeadline(UIText.DE("Angemeldete Benutzer")));

		row++;
		layout.add(0, row, 3, 1, LNLabel.createText(UIText.DE("Anzahl angemeldeter Benutzer je Datenbank")));

		row++;
		layout.add(0, row, LNLabel.createCaption(UIText.DE("Angemeldete Benutzer:")));
		layout.add(1, row, 2, 1, loginDefaultButton);

		row++;
		layout.add(1, row, loginIndividualButton);
		layout.add(2, row, 2, 1, loginLimitField);

		ButtonGroup bg = new ButtonGroup();
		bg.add(loginDefaultButton);
		bg.add(loginIndividualButton);

		// Wraps the whole form in a scroll pane that fills the tab, with row and column 0 taking
		// any spare space.
		add(0, 0, LNScrollPane.createForInnerFormPanel(ifp), FormAlignment.BOTH_FILL);
		addRowToFillIfSpaceAvailable(0);
		addColToFillIfSpaceAvailable(0);
	}
}
