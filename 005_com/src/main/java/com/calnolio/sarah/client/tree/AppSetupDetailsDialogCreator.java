/*
 * Shows an OK/Cancel dialog for editing one mixed list of program types ("all apps", "all
 * scripts") and individual blueprints, and returns that list as a
 * ProgramTypeAddableChildDetailsContainer. showDialog builds the creator, which fills the list
 * model, installs the row editor and formatter and lays out the panel, then wraps the panel in a
 * dialog, shows it and reads the model back. The inner list model is the only state the dialog and
 * its result share. Its insert and set methods keep a program type and the blueprints of that same
 * type from both staying in the list.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.shared.misc.ProgramTypeAddableChildDetailsContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_data.geom.Size;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

public final class AppSetupDetailsDialogCreator
		extends AbstractComplexDataDialogBuilder<ProgramTypeAddableChildDetailsContainer> {
	
	/**
	 * Labels shown in place of the two ProgramType constants, used by both the selection editor
	 * and the cell formatter.
	 */
	private static final UIText allAppsText = UIText.DE("Alle Anwendungen");
	private static final UIText allScriptsText = UIText.DE("Alle Skripte");

	private final FormPanel formPanel = new FormPanel(true);
	private final ListEditor listEditor = new ListEditor();
	/**
	 * Holds program types and blueprint views in one list; getData and setData both go through it.
	 */
	private final ProgramTypeListModel listModel;

	/**
	 * Displays a dialog that allows to edit data for program type and blueprint
	 * children.
	 * 
	 * @param uiContext
	 *            the ui context
	 * @param title
	 *            the dialog title
	 * @param initialBlueprints
	 *            the initial list of blueprints
	 * @return the result for the dialog
	 */
	public static ComplexDataResult<ProgramTypeAddableChildDetailsContainer> showDialog(UIContext uiContext,
			@NotNull Data title, Mode mode, List<Object> initialBlueprints) {
		// The constructor already loads the blueprint choices and builds the root panel, so
		// getBuilder receives a finished panel.
		AppSetupDetailsDialogCreator dialogCreator = new AppSetupDetailsDialogCreator(uiContext, mode, initialBlueprints);
		@SuppressWarnings("ConstantConditions")
		OKCancelDialogBuilder dialogBuilder = (OKCancelDialogBuilder) dialogCreator
				.getBuilder(uiContext, title, mode, true)
				.minimumSizeFunction(it -> Size.valueOf(200, 125));
		XOKCancelDialog dialog = dialogBuilder.create();
		dialog.show();

		// The list is read whether or not the dialog was canceled, so callers must check the
		// canceled flag before using the data.
		return new ComplexDataResult<>(dialog.isCanceled(), dialogCreator.getData());
	}

	private AppSetupDetailsDialogCreator(UIContext uiContext, Mode mode, List<Object> initialBlueprints) {
		super(uiContext, mode);

		LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		// Every row is edited through one selection field offering APP, SCRIPT and the loaded
		// blueprints, and is rendered with the custom formatter.
		cellFormat.setCellEditor(createTypeSelectionField());
		cellFormat.setCellContentFormatter(createCellContentFormatter());

		listModel = new ProgramTypeListModel((Data) UIText.DE("Elemente"), cellFormat, LNTableCellType.DATA_TYPE_CELL_TYPE);
		// addItem applies the exclusion rule without firing a change. For example, adding APP and
		// then a blueprint X of type APP gives [APP], then [APP, X], and finally [X] once APP is
		// removed.
		initialBlueprints.forEach(listModel::addItem);
		listEditor.setModel(listModel);

		layoutDialog();
	}

	@Override
	public ProgramTypeAddableChildDetailsContainer getData() {
		return listModel.toContainer();
	}

	@Override
	public void setData(ProgramTypeAddableChildDetailsContainer data) {
		// Contents are replaced as given, without the exclusion rule, so a container holding APP
		// together with an APP blueprint shows both.
		listModel.setContents(data);
		// Repacks only when the root panel already sits inside a dialog. Before the dialog exists,
		// nothing is resized.
		Optional
				.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(getRootPanel()))
				.ifPresent(XWindow::pack);
	}

	private void layoutDialog() {
		listEditor.setModel(listModel);
		// Each list edit repacks the enclosing dialog, so it grows or shrinks with the number of
		// rows.
		listEditor.addListViewModelEditorListener(() -> {
			Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(getRootPanel()))
					.ifPresent(XWindow::pack);
		});

		formPanel.add(0, 0, listEditor, FormPanel.HORIZONTAL_FILL);
		// In any mode other than WRITE, the list is shown read-only.
		formPanel.setUsable(getMode() == Mode.WRITE);

		FormLayout rootPanelLayout = FormLayout.createEmbeddedDefault(getRootPanel());
		rootPanelLayout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
		rootPanelLayout.addColumnToFillIfSpaceAvailable(0);
		rootPanelLayout.addRowToFillIfSpaceAvailable(0);
	}

	@NotNull
	private static ListSelectionField createTypeSelectionField() {
		List<Object> values = new ArrayList<>();
		values.add(ProgramType.APP);
		values.add(ProgramType.SCRIPT);
		// Blueprints are fetched through SarahClient each time a creator is built, after the two
		// fixed program types.
		loadBlueprints(values);

		ListSelectionField listSelectionField = new ListSelectionField(values);
		listSelectionField.addDisplayValueExtractor(AppSetupDetailsDialogCreator::displayText);
		return listSelectionField;
	}

	/**
	 * Returns the label for the two program types and null for anything else, such as a blueprint
	 * view.
	 */
	private static Object displayText(Object object) {
		if (object instanceof ProgramType) {
			switch ((ProgramType) object) {
				case APP:
					return allAppsText;
				case SCRIPT:
					return allScriptsText;
			}
		}

		return null;
	}

	@NotNull
	private static DefaultLNCellContentFormatter createCellContentFormatter() {
		return new DefaultLNCellContentFormatter() {
			@Override
			public String toString(Object value) {
				// Formats the label with the current UI locale's format context; every other value
				// uses the default formatting.
				if (value == ProgramType.APP) {
					return allAppsText.format(UILocaleManager.getInstance().getDataFormatContext()).stringValue();
				} else if (value == ProgramType.SCRIPT) {
					return allScriptsText.format(UILocaleManager.getInstance().getDataFormatContext()).stringValue();
				} else {
					return super.toString(value);
				}
			}
		};
	}

	private static void loadBlueprints(List<Object> target) {
		SarahClient sarahClient = SarahClient.getInstance();
		sarahClient.getBlueprintIterator(AppDeploymentClass.DIRECTORY_STRUCTURE).forEachRemaining(target::add);
	}

	/**
	 * After addItem, insertRow or setValue, a ProgramType and any blueprint whose programType user
	 * object equals it are not both kept. The entry added last stays.
	 */
	private static class ProgramTypeListModel extends SimpleListEditorModel<Object> {
		private ProgramTypeListModel(@NotNull Data title, LNCellFormat cellFormat, LNTableCellType tableCellType) {
			super(new ArrayList<>(), title, cellFormat, tableCellType);
		}

		void addItem(Object item) {
			getList().add(item);
			if (item instanceof ProgramType) {
				removeViewsOfType((ProgramType) item);
			} else if (item instanceof IdentifiableView) {
				removeTypeOf((IdentifiableView) item);
			}
		}

		@Override
		public void insertRow(int row, Object item) {
			getList().add(row, item);
			if (item instanceof ProgramType) {
				removeViewsOfType((ProgramType) item);
			} else if (item instanceof IdentifiableView) {
				removeTypeOf((IdentifiableView) item);
			}
			// Unlike addItem, edits made through the table notify listeners, which triggers the
			// repack listener.
			fireModelChanged();
		}

		@Override
		public void setValue(int row, int col, Object item) {
			// Removing matching entries can shift later rows, so row indices held from before this
			// call may no longer match.
			getList().set(row, item);
			if (item instanceof ProgramType) {
				removeViewsOfType((ProgramType) item);
			} else if (item instanceof IdentifiableView) {
				removeTypeOf((IdentifiableView) item);
			}
			fireModelChanged();
		}

		private void removeViewsOfType(ProgramType programType) {
			List<Object> list = getList();
			// Views are collected into a separate list first, so the backing list is not modified
			// while it is being traversed.
			List<IdentifiableView> views = filterByClass(IdentifiableView.class);
			for (IdentifiableView view : views) {
				ProgramType viewProgramType = getProgramType(view);
				if (viewProgramType == programType) {
					list.remove(view);
				}
			}
		}

		private void removeTypeOf(IdentifiableView view) {
			ProgramType programType = getProgramType(view);
			assert programType != null;
			// Only the first equal entry is removed.
			getList().remove(programType);
		}

		private void setContents(ProgramTypeAddableChildDetailsContainer data) {
			final List<Object> objects = getList();
			objects.clear();
			objects.addAll(data.getProgramTypes());
			objects.addAll(data.getAcceptedBlueprints());
			fireModelChanged();
		}

		private ProgramTypeAddableChildDetailsContainer toContainer() {
			// Splits the list by class while keeping the order within each group. Entries that are
			// neither a program type nor a view are dropped.
			List<ProgramType> programTypes = filterByClass(ProgramType.class);
			List<IdentifiableView> blueprints = filterByClass(IdentifiableView.class);
			return new ProgramTypeAddableChildDetailsContainer(programTypes, blueprints);
		}

		private <T> List<T> filterByClass(Class<T> targetClass) {
			return getList().stream()
							.filter(targetClass::isInstance)
							.map(targetClass::cast)
							.collect(Collectors.toList());
		}

		private ProgramType getProgramType(IdentifiableView view) {
			// Blueprint views carry their type in the programType user object. The assert checks
			// this only when assertions are enabled; otherwise a wrong object fails at the cast.
			Object userObject = view.getUserObject("programType");
			assert userObject instanceof ProgramType;
			return (ProgramType) userObject;
		}
	}
}
