/*
 * Combines a day range field with a "today" link that sets the bound range to the current day.
 * setModelAndKey must be called before the link is used, because the link writes straight into the
 * stored model under the stored key. Usability and activation are passed through to the inner
 * field.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.lisa.panelwidgets.PanelDayRangeField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ln.base_data.i18n.UIText;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

public class MaturityDayRangeField extends InnerFormPanel implements Usable {

	private final PanelDayRangeField dayRangeField = new PanelDayRangeField();

	private final LNHyperlink todayLink = new LNHyperlink(UIText.DE("Heute"));

	private final boolean limitToRange;

	private PanelModel model;
	private String key;

	public MaturityDayRangeField(boolean limitToRange) {
		this.limitToRange = limitToRange;

		// todayListener is declared further down, but as an instance field initializer it is
		// already assigned when this constructor body runs.
		todayLink.addActionListener(todayListener);

		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout
				.createEmbeddedDefault(this);
		layout.addColumn(dayRangeField);
		layout.addColumn(todayLink, HorizontalFormFlowLayout.LABEL_EAST);
	}

	public void setModelAndKey(PanelModel model, String key) {
		// With limitToRange, dates are held between 1970-01-01 and 2099-12-31. Otherwise the full
		// span from Date.FIRST to Date.LAST applies.
		DateInterval limitRange = limitToRange ? DateInterval.valueOf(Date.valueOf(1970, 1, 1), Date.valueOf(2099, 12, 31)) :
				DateInterval.valueOf(Date.FIRST, Date.LAST);
		dayRangeField.setModelAndKey(model, key, limitRange);

		this.model = model;
		this.key = key;
	}

	@Override
	public void setUsable(boolean usable) {
		dayRangeField.setUsable(usable);
		// The link is hidden rather than disabled, and isUsable reports only the inner field's
		// state.
		todayLink.setVisible(usable);
	}

	@Override
	public boolean isUsable() {
		return dayRangeField.isUsable();
	}

	public void activate() {
		dayRangeField.activate();
	}

	public void deactivate() {
		dayRangeField.deactivate();
	}

	private ActionListener todayListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Writes a single-day interval for today into the model. The model is null until
			// setModelAndKey has run.
			model.set(key, DateInterval.valueOf(Date.today()));
		}
	};

}
