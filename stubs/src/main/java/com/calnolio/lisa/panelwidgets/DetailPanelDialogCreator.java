// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: an OK/Cancel dialog showing the detail panel sections of one node; OK commits the changed section models, Cancel can abort them; either releases the models' locks.
package com.calnolio.lisa.panelwidgets;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNPanel;

import ln.base_data.Data;
import ln.imdb.util.LockingException;
import ln.ui_data.geom.Size;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.XOKCancelDialog;

public class DetailPanelDialogCreator  {

	/**
	 * Builds the dialog; it is returned, not shown. The dialog key (under which the real widget remembers the
	 * bounds) is not used here; a dialog that is not resizable keeps the given size.
	 */
	public static XDialog create(String dialogKey, Config config, UIContext uiContext, DialogSizeConfig sizeConfig, boolean resizable) {
		List<DPSection> sections = new ArrayList<>();
		List<DPCommitListener> commitListeners = new ArrayList<>();
		XDialog[] dialog = new XDialog[1];
		DetailPanel detailPanel = new DetailPanel();
		DetailPanelContext<Object> context = new DetailPanelContext<Object>() {
			@Override
			public Object getCurrentExplorerNode() {
				return config.node;
			}

			@Override
			public DetailPanel getDetailPanel() {
				return detailPanel;
			}

			@Override
			public List getCurrentDPSections() {
				return sections;
			}

			@Override
			public void setCurrentDPSection(DPSection section) {
			}

			@Override
			public void addDPCommitListener(DPCommitListener listener) {
				commitListeners.add(listener);
			}

			@Override
			public void removeDPCommitListener(DPCommitListener listener) {
				commitListeners.remove(listener);
			}

			@Override
			public void refreshDetailPanel() {
				for (DPSection section : sections) {
					load(section.getDPSectionModel());
				}
			}

			@Override
			public XWindow getXWindow() {
				return dialog[0] != null ? dialog[0] : config.owner;
			}

			@Override
			public UIContainer getUiContainer() {
				return uiContext == null ? null : uiContext.getUiContainer();
			}

			@Override
			public AppFrameViewConfig getAppFrameViewConfig() {
				return config.viewConfig;
			}

			@Override
			public void navigateTo(NavigationPoint navigationPoint) {
				if (uiContext != null) {
					uiContext.navigateTo(navigationPoint);
				}
			}
		};
		detailPanel.setDetailPanelContext(context);
		LNPanel content = new LNPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		boolean writable = config.controller.hasWritePermission();
		for (Class<? extends DPSection> sectionClass : config.controller.getCurrentDPSectionClassList(config.node)) {
			DPSection section = newInstance(sectionClass);
			DPSectionModel model = (DPSectionModel) newInstance(section.getDPSectionModelClass());
			if (model instanceof AbstractDPSectionModel) {
				((AbstractDPSectionModel) model).setContext(context);
				if (!writable) {
					((AbstractDPSectionModel) model).setDPSectionMode(DPSectionModel.DPSectionMode.READ_ACCESS);
				}
			}
			config.controller.configureDPSectionModel(model, false);
			load(model);
			section.setDPSectionModel(model, context);
			section.initDPSection();
			boolean editing = config.enterEditModeOnStart && model.getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS;
			if (editing) {
				try {
					model.lockPanelData();
				} catch (LockingException e) {
					editing = false;
				}
			}
			section.setUsable(editing);
			section.activate();
			sections.add(section);
			content.add(section);
		}
		OKCancelDialogBuilder<?> builder = DialogBuilder.forOKCancel(uiContext).owner(config.owner).title(config.title).content(content).modal(config.modal)
				.preferredSize(Size.valueOf(sizeConfig.width, sizeConfig.height))
				.onCommit(closer -> {
					for (DPSection section : sections) {
						DPSectionModel model = section.getDPSectionModel();
						if (model.propHasChanged().isTrue()) {
							if (!model.commitChanges()) {
								return;
							}
							for (DPCommitListener l : new ArrayList<>(commitListeners)) {
								l.committed(model, true);
							}
						} else {
							// nothing to write: the model releases what the dialog locked
							model.abortChanges();
						}
					}
					closer.run();
				})
				.onCancel(closer -> {
					for (DPSection section : sections) {
						DPSectionModel model = section.getDPSectionModel();
						// kept changes keep their lock; else the model drops the changes and releases its lock
						if (config.abortChangesOnCancel || model.propHasChanged().isFalse()) {
							model.abortChanges();
							for (DPCommitListener l : new ArrayList<>(commitListeners)) {
								l.aborted(model);
							}
						}
					}
					closer.run();
				})
				.onClose(() -> sections.forEach(DPSection::deactivate));
		if (!resizable) {
			builder.disableResize();
		}
		XOKCancelDialog created = builder.create();
		if (config.closeOnEnterOption == null) {
			created.getRootPane().setDefaultButton(null);
		}
		dialog[0] = created;
		return created;
	}

	private static void load(DPSectionModel model) {
		try {
			model.loadData();
		} catch (LoadDataException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + type, e);
		}
	}

	public static class Config {

		/** What Enter does in the dialog. */
		public enum CloseOnEnterOption {
			/** Enter presses the OK button. */
			OK_BUTTON_DEFAULT_CAPABLE
		}

		private XWindow owner;
		private AppFrameViewConfig viewConfig;
		private DetailPanelController controller;
		private Object node;
		private Data<?> title;
		private boolean modal;
		private boolean enterEditModeOnStart;
		private boolean abortChangesOnCancel;
		private CloseOnEnterOption closeOnEnterOption;

		public static class ConfigBuilder {

			private final Config config = new Config();

			public ConfigBuilder(XWindow owner, UIContext uiContext, AppFrameViewConfig viewConfig, DetailPanelController controller, Object node, Data<?> title) {
				config.owner = owner != null ? owner : uiContext == null ? null : uiContext.getXWindow();
				config.viewConfig = viewConfig;
				config.controller = controller;
				config.node = node;
				config.title = title;
			}

			public ConfigBuilder modal(boolean modal) {
				config.modal = modal;
				return this;
			}

			public ConfigBuilder enterEditModeOnStart(boolean enterEditModeOnStart) {
				config.enterEditModeOnStart = enterEditModeOnStart;
				return this;
			}

			public ConfigBuilder abortChangesOnCancel(boolean abortChangesOnCancel) {
				config.abortChangesOnCancel = abortChangesOnCancel;
				return this;
			}

			public ConfigBuilder detailPanelDialogCapableProperty(CloseOnEnterOption option) {
				config.closeOnEnterOption = option;
				return this;
			}

			public Config buildConfig() {
				return config;
			}
		}
	}

	public static class DialogSizeConfig {

		private final int width;
		private final int height;

		private DialogSizeConfig(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public static DialogSizeConfig withSize(int width, int height) {
			return new DialogSizeConfig(width, height);
		}
	}
}
