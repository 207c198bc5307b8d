/*
 * Builds a modal yes/no confirmation dialog that warns when the server's configured working memory
 * exceeds the recommended maximum. The model says whether the limit is relative; that picks either
 * the relative (percent) or the absolute (MB) recommendation. The choice drives both the warning
 * text and the value written back. The caller creates it with create(model), then calls show(),
 * which blocks until a button closes the dialog. The result tells whether the user went ahead.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.util.UnitNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.shared.SarahKeys;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.ui_x.dialog.DefaultDialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;

public class RecommendationDialog {

	/**
	 * All setup happens in the constructor, so the returned dialog is fully built and ready for
	 * show().
	 */
	public static RecommendationDialog create(DPSectionModel model) {
		return new RecommendationDialog(model);
	}

	/**
	 * Assigned only at the end of the constructor. The button listeners read it lazily when
	 * clicked, which is after creation.
	 */
	private XDialog dialog;

	private LNButton okButton, cancelButton, applyRecommendationButton;

	private RecommendationDialog(DPSectionModel model) {
		okButton = LNButton.createButton(UIText.DE("Ja"), Symbol.NIL, true);
		cancelButton = LNButton.createButton(UIText.DE("Nein"), Symbol.NIL, true);
		applyRecommendationButton = LNButton.createButton(UIText.DE("Empfehlung \u00fcbernehmen"), Symbol.NIL, true);
		// The model must hold non-null Boolean and Integer values under these keys, or the
		// unboxing casts throw.
		boolean percent = (Boolean) model.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY_IS_RELATIVE);
		int absoluteRecommendation = (Integer) model.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.RECOMMENDED_MAX_MEMORY);
		int relativeRecommendation = (Integer) model.get(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.RECOMMENDED_RELATIVE_MAX_MEMORY);
		// For example, a relative limit with a relative recommendation of 80 yields 80 and "%". An
		// absolute limit with 4096 yields 4096 and "MB".
		int memoryRecommendation = percent ? relativeRecommendation : absoluteRecommendation;
		UIText percentString = percent ? UIText.DE("%") : UIText.DE("MB");

		FormPanel fpanel = new FormPanel(false);
		FormLayout.createDefault(fpanel);
		fpanel.add(0, 0, messagePanel(memoryRecommendation, percentString));
		fpanel.add(0, 1, buttonPanel(), FormAlignment.EAST);

		// OK and Cancel only close the dialog, leaving the model's maximum memory as the user
		// entered it.
		okButton.addActionListener(e -> dialog.commit());
		cancelButton.addActionListener(e -> dialog.cancel());

		// Overwrites the model's maximum memory with the recommendation, in the same unit shown in
		// the message. It then commits, so show() reports true just as for OK.
		applyRecommendationButton.addActionListener(e -> {
			model.set(SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY,
					new UnitNumber(memoryRecommendation, 0, true, DisplayDataFormatContextManager.toDisplayString(percentString)));
			dialog.commit();
		});

		DefaultDialogBuilder builder = OKCancelDialogBuilder.forSimple(model.getContext());
		builder = builder.title(UIText.DE("Arbeitsspeichervolumen \u00e4ndern"));
		builder = builder.owner(model.getContext().getXWindow());
		builder = builder.content(fpanel);
		builder = builder.disableResize();
		// The apply button is the default, not OK, so the dialog's default action adopts the
		// recommendation.
		builder = builder.defaultButton(applyRecommendationButton);
		dialog = builder.create();
	}

	/**
	 * Blocks until the dialog closes. It returns true for both OK and apply-recommendation, and
	 * false only when the dialog ends canceled.
	 */
	public boolean show() {
		dialog.show();
		return !dialog.isCanceled();
	}

	private FormPanel buttonPanel() {
		FormPanel fpanel = new FormPanel(false);
		fpanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
		fpanel.add(0, 0, applyRecommendationButton, FormAlignment.EAST);
		fpanel.add(1, 0, okButton, FormAlignment.EAST);
		fpanel.add(2, 0, cancelButton, FormAlignment.EAST);
		return fpanel;
	}

	private FormPanel messagePanel(int memoryRecommendation, UIText percentString) {
		FormPanel fpanel = new FormPanel(false);
		fpanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
		// The placeholders %1 and %2 receive the recommended number and its unit, matching the
		// value the apply button would write.
		fpanel.add(0, 0,
				LNLabel.createText(UIText.textDE(
						"Der eingestellte Arbeitsspeicher des Acme.Financial OLAP Server überschreitet den von Acme empfohlenen Maximalwert von %1 %2.")
						.param("%1", memoryRecommendation).param("%2", percentString).build()));
		fpanel.add(0, 1, LNLabel.createText(UIText.DE("Sind Sie sicher, dass Sie fortfahren möchten?")));
		return fpanel;
	}

}
