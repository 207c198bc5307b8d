/*
 * Shows a list of navigation points from a panel model as a row of hyperlinks separated by arrows;
 * each link navigates the detail panel context to its point. init binds the model, key and
 * context, listens for changes to that key and builds the links at once. Each later change to the
 * key rebuilds them. The usable flag is only stored and reported.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.text.Text;

public class NavigationPointPathPanel extends InnerFormPanel implements Usable {

	private LNHyperlink[] pointLinks;

	private boolean usable;

	private DetailPanelContext context;
	private PanelModel model;
	private String key;

	public void init(PanelModel model, String key, DetailPanelContext context) {
		// When rebinding, the listener is taken off the previous model so that one panel does not
		// react to two models.
		if (this.model != null) {
			this.model.getPropertyChangeFacade().removePropertyChangeListener(propertyListener);
		}
		model.getPropertyChangeFacade().addPropertyChangeListener(key, propertyListener);

		this.model = model;
		this.key = key;
		this.context = context;

		// Runs last because refreshLinks reads model, key and context. Each new navigation
		// listener captures the context that is current at this moment.
		refreshLinks();
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	private PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals(key)) {
				refreshLinks();
			}
		}
	};

	private void refreshLinks() {
		List points = (List) model.get(key);
		// On a null or empty list nothing is rebuilt, and the links already laid out stay on
		// screen.
		if (points == null || points.size() == 0) {
			return;
		}

		pointLinks = new LNHyperlink[points.size()];
		for (int i = 0; i < points.size(); i++) {
			// Every element must be an ObjectIDNavigationPoint; anything else fails the cast with
			// a ClassCastException.
			ObjectIDNavigationPoint point = (ObjectIDNavigationPoint) points.get(i);
			pointLinks[i] = new LNHyperlink(point.getName());
			pointLinks[i].addActionListener(new PointNavigationListener(point, context));
		}

		// The old links and arrows are removed before the new row is laid out, otherwise they
		// would stay next to it.
		removeAll();
		layoutLinks();
	}

	private void layoutLinks() {
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createNoGap(this);
		// Every link except the last is followed by an arrow, so points A, B, C give A -> B -> C.
		// refreshLinks guarantees at least one link, so the last index is always valid.
		for (int i = 0; i < pointLinks.length - 1; i++) {
			layout.addColumn(pointLinks[i]);
			layout.addColumn(new LNLabel(Text.valueOf("->")));
		}
		layout.addColumn(pointLinks[pointLinks.length - 1]);
	}

	/**
	 * Listener which performs the point navigation; a task view sort type of 0
	 * is switched to 1 beforehand.
	 */
	private static class PointNavigationListener implements ActionListener {

		private ObjectIDNavigationPoint point;
		private DetailPanelContext context;

		public PointNavigationListener(ObjectIDNavigationPoint point, DetailPanelContext context) {
			this.point = point;
			this.context = context;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (context.getAppFrameViewConfig().getTaskViewConfig().getSortType() == 0) {
				context.getAppFrameViewConfig().setTaskViewConfigSortType((byte) 1);
			}
			context.navigateTo(point);
		}
	}

}
