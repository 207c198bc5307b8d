package com.calnolio.sarah.client.sections.attribute;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;
import com.calnolio.sarah.shared.datamodel.attribute.ReservedAttribute;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creator for the Dialog to create new Attribute.
 * 
 */
public final class NewAttributeDialogCreator implements HelpIDHolder, SymbolOwner {
	/**
	 * Panel of the dialog.
	 */
	private final FormPanel formPanel = new FormPanel(true);

	/**
	 * UIContext.
	 */
	private final UIContext uiContext;

	/**
	 * Label for name field.
	 */
	private final LNLabel nameLabel = LNLabel.createCaption(DE("Name:"));

	/**
	 * Label for type field.
	 */
	private final LNLabel typeLabel = LNLabel.createCaption(DE("Typ:"));

	/**
	 * Label for key field.
	 */
	private final LNLabel keyLabel = LNLabel.createCaption(DE("Schlüssel:"));

	/**
	 * Label for symbol.
	 */
	private final LNLabel symbolLabel = LNLabel.createCaption(DE("Symbol:"));

	/**
	 * LNComboBoxModel holding the selectable attribute types.
	 */
	private final LNComboBoxModel typeModel = new DefaultLNComboBoxModel(
			new Byte[] { (byte) 1, (byte) 2, (byte) 3,
					(byte) 4, (byte) 5 });

	/**
	 * Dropdown field for the type.
	 */
	private final ListSelectionField typeField = new ListSelectionField(typeModel);

	/**
	 * The check box for selection of a created UILocale attribute in user selection.
	 */
	private final LNCheckBox localeCheckBox =
			new LNCheckBox(DE("Attribut ist als Anzeigesprache wählbar"), false);

	/**
	 * Symbol chooser to assign a symbol.
	 */
	private final SymbolChooser symbolChooser = new SymbolChooser((byte) 3);

	/**
	 * StringField for the name.
	 */
	private final StringField nameField = new StringField();

	/**
	 * StringField for the key.
	 */
	private final StringField keyField = new StringField();

	/**
	 * Renderer for the combobox for selecting the type.
	 */
	private final ListCellRenderer typeRenderer = new DefaultListCellRenderer() {

		// The super call applies the list's selection and focus styling; only the text is replaced
		// afterwards. The cast relies on the model holding only Byte items.
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus);
			setText(DisplayDataFormatContextManager.toDisplayString(
					AttributeDataModel.getNameForType((Byte) value)));
			return this;
		}
	};

	/**
	 * create a dialog and validate this dialog and the input of the user.
	 * 
	 * @param uiContext
	 *            is the UIcontext of the dialog.
	 * @return result of the dialog.
	 */
	static NewAttributeResult showDialog(final @NotNull UIContext uiContext) {
		// The creator is built first so its panel and key field exist when they are handed to the
		// builder.
		NewAttributeDialogCreator creator = new NewAttributeDialogCreator(uiContext);
		OKCancelDialogBuilder<String> dialogBuilder =
				DialogBuilder.forOKCancel(uiContext);
		// The builder's commit callback runs only when validation passes. Otherwise an error popup
		// is shown and the callback is not run.
		XOKCancelDialog dialog = dialogBuilder.owner(uiContext)
				.content(creator.formPanel)
				.title(DE("Element anlegen"))
				.focusedComponentOnShow(creator.keyField)
				.okayButtonText(DE("Anlegen"))
				.onCommit(creator::validateAndRun)
				.create();
		dialog.show();
		// The result is built from the fields' state right after show(), even when canceled. In
		// that case the values are unvalidated and may be blank.
		return new NewAttributeResult(dialog.isCanceled(), creator.getSelectedType(),
				creator.getKey2(), creator.getName(), creator.getSymbol(),
				creator.isLocaleSelected());
	}

	/**
	 * create a new Instance.
	 * 
	 * @param uiContext
	 *            is the UIContext for translations.
	 */
	private NewAttributeDialogCreator(final @NotNull UIContext uiContext) {
		// Must be set before buildLayout(), which passes uiContext to the help button.
		this.uiContext = uiContext;
		buildLayout();
	}

	/**
	 * Build the dialog panel layout.
	 */
	private void buildLayout() {
		typeField.setRenderer(typeRenderer);
		// The locale checkbox only reacts to changes of the type selection; see
		// updateLocaleCheckBox().
		typeModel.getPropertyChangeFacade()
				.addPropertyChangeListener("selectionChanged",
						this::onSelectionChanged);
		nameField.setMinimumSize(400, 0);
		// Each ++row starts a new form row: type 0, key 1, name 2, symbol 3, checkbox 4.
		int row = 0;
		formPanel.add(0, row, typeLabel, FormPanel.LABEL_WEST);
		formPanel.add(1, row, typeField);
		// The help button takes column 2 of row 0. This is why the later fields span columns 1 and
		// 2.
		HelpManager.addNewElementHelpButton(this, uiContext,
				formPanel.getFormLayout(), formPanel, 2, row);
		formPanel.add(0, ++row, keyLabel, FormPanel.LABEL_WEST);
		formPanel.add(1, row, 2, 1, keyField, FormPanel.HORIZONTAL_FILL);
		formPanel.add(0, ++row, nameLabel, FormPanel.LABEL_WEST);
		formPanel.add(1, row, 2, 1, nameField, FormPanel.HORIZONTAL_FILL);
		formPanel.add(0, ++row, symbolLabel, FormPanel.LABEL_WEST);
		formPanel.add(1, row, 2, 1, symbolChooser);
		formPanel.add(0, ++row, 2, 1, localeCheckBox);
		formPanel.setColToCrunchIfNecessary(1, 0);
	}

	/**
	 * Validates the input and runs the callback if it is valid, otherwise shows the error.
	 * 
	 * @param callback
	 *            Runnable.
	 */
	private void validateAndRun(final Runnable callback) {
		// A NIL result means no error was found.
		@NotNull Data error = validate();
		if (error.isNIL()) {
			callback.run();
		} else {
			showError(error);
		}
	}

	/**
	 * Validate the input of the dialog.
	 * 
	 * @return {@link Data} the error String
	 */
	private @NotNull Data validate() {
		// Null, empty and whitespace-only keys are rejected. The key is not trimmed for the later
		// checks or for the result.
		if (keyField.getText() == null || keyField.getText().trim().length() == 0) {
			return DE("Bitte geben Sie einen Schlüssel ein!");
		}
		// This is an exact, case-sensitive match against the reserved keys. The in-use check below
		// ignores case.
		for (ReservedAttribute key : ReservedAttribute.values()) {
			if (keyField.getText().equals(key.getKey())) {
				return UIText.textDE(
						"Der Schlüssel '%1' ist reserviert, bitte geben Sie einen anderen Schlüssel ein!")
						.param("%1", Text.valueOf(key.getKey())).build();
			}
		}
		// The locale code builds UI locale attribute keys as "uilocale_" plus the locale key, so
		// user keys with this prefix are refused.
		if (keyField.getText().startsWith("uilocale_")) {
			return UIText.textDE(
					"Alle Schlüssel, die mit '%1' beginnen sind reserviert, bitte geben Sie einen anderen Schlüssel ein!")
					.param("%1", Text.valueOf("uilocale_")).build();
		}
		// The checks run in a fixed order, and only the first failing one is reported.
		if (isKeyInUse(keyField.getText())) {
			return DE("Bitte geben Sie einen Schlüssel ein, der noch nicht verwendet wird!");
		}
		if (nameField.getText() == null || nameField.getText().trim().length() == 0) {
			return DE("Bitte geben Sie einen Namen ein!");
		}
		if (symbolChooser.getSelectedSymbol().isNIL()) {
			return DE("Bitte wählen Sie ein Symbol!");
		}
		return UIText.NIL;
	}

	/**
	 * Show an error popup.
	 * 
	 * @param error
	 *            the text as {@link Data} to show in the popup.
	 */
	private void showError(final @NotNull Data error) {
		// The popup is owned by the enclosing dialog and uses its title.
		XDialog parent = LNSwingUtilities.getXDialogAncestor(formPanel);
		LNOptionPane.showErrorMessage(parent, parent.getTitleData(), error);
	}

	/**
	 * check if the key is already used.
	 * 
	 * @param key
	 *            string value of the key field..
	 * @return true if the key is already used by the existing {@link AttributeNode} -> Tree of the
	 *         {@link AttributeDataModel}.
	 */
	private boolean isKeyInUse(final String key) {
		// Searches the client-side attribute tree starting at its root.
		return hasKeyInTree(DataModelAccess.get(AttributeDataModelGenerator.class)
				.getAttributeTreeDataModel().getRoot(), key);
	}

	/**
	 * go deep in the Tree to check if the given key is in use.
	 * 
	 * @param node
	 *            TreeDataNode where the search starts.
	 * @param key
	 *            to check if it is in use
	 * @return true if the key is already used by the existing {@link AttributeNode} -> Tree of the
	 *         {@link AttributeDataModel}
	 */
	private boolean hasKeyInTree(final TreeDataNode node, final String key) {
		// An AttributeNode ends the search on this branch; its children are not visited. The
		// comparison ignores case, so "Abc" counts as used if "abc" exists.
		if (node instanceof AttributeNode) {
			return (key.equalsIgnoreCase(((AttributeNode) node).getKey()));
		}
		// Other nodes recurse into their children and stop at the first match. A node without
		// children yields false.
		for (TreeDataNode tdn : node.getChildren()) {
			if (hasKeyInTree(tdn, key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * get the selected type from the dialog.
	 * 
	 * @return the attributeNode type as byte.
	 */
	private byte getSelectedType() {
		// Unboxes the selection, so this throws if nothing is selected.
		return (Byte) typeModel.getSelectedItem();
	}

	/**
	 * get the selected key from the dialog.
	 * 
	 * @return the key as string.
	 */
	private String getKey2() {
		return keyField.getText();
	}

	/**
	 * get the selected name from the dialog.
	 * 
	 * @return the name as string.
	 */
	private String getName() {
		return nameField.getText();
	}

	/**
	 * get the selected symbol from the dialog.
	 * 
	 * @return the {@link Symbol} from the dialog.
	 */
	@Override
	public @NotNull Symbol getSymbol() {
		return symbolChooser.getSelectedSymbol();
	}

	/**
	 * checks if the selected locale should be selectable for user.
	 * 
	 * @return TRUE if the value should be shown in UI
	 */
	private boolean isLocaleSelected() {
		return localeCheckBox.isSelected();
	}

	@Override
	public @Nullable HelpID getHelpID() {
		return HelpID.create("AttributeDPSection");
	}

	/**
	 * Handles the {@code PropertyChangeEvent} if the selection of the combo box changes. Updates
	 * the visibility and value of the locale checkbox.
	 * 
	 * @param event
	 *            PropertyChangeEvent.
	 */
	private void onSelectionChanged(final PropertyChangeEvent event) {
		if (!event.getPropertyName().equals("selectionChanged")) {
			return;
		}
		updateLocaleCheckBox();
	}

	/**
	 * Updates the checkbox for UILocales.
	 */
	private void updateLocaleCheckBox() {
		// Only type 1 shows the checkbox. For any other type it is cleared before it is hidden, so
		// a hidden checkbox never reports true in the result.
		if ((Byte) typeModel.getSelectedItem() == 1) {
			localeCheckBox.setVisible(true);
		} else {
			localeCheckBox.setSelected(false);
			localeCheckBox.setVisible(false);
		}
	}

	/**
	 * Result of {@link NewAttributeDialogCreator}.
	 * 
	 */
	static class NewAttributeResult extends DialogResult implements SymbolOwner {

		/**
		 * Byte value of the attribute type.
		 */
		private final byte type;

		/**
		 * String value of the attribute key.
		 */
		private final String key;

		/**
		 * String value of the attribute name.
		 */
		private final String name;

		/**
		 * The symbol.
		 */
		private final Symbol symbol;

		/**
		 * TRUE if the value should be shown in UI.
		 */
		private final boolean localeSelectable;

		/**
		 * Creates an Instance of {@link NewAttributeResult}.
		 * 
		 * @param canceled
		 *            true if this dialog was canceled.
		 * @param type
		 *            byte value of the attribute type.
		 * @param key
		 *            string value of the attribute key.
		 * @param name
		 *            string value of the attribute name.
		 * @param symbol
		 *            Symbol value of the attribute symbol.
		 * @param localeSelectable
		 *            TRUE if the value should be shown in UI
		 */
		private NewAttributeResult(
				final boolean canceled, final byte type, final @Nullable String key,
				final @NotNull String name, final @NotNull Symbol symbol,
				final boolean localeSelectable) {
			// The canceled flag is kept by DialogResult.
			super(canceled);
			this.type = type;
			this.key = key;
			this.name = name;
			this.symbol = symbol;
			this.localeSelectable = localeSelectable;
		}

		/**
		 * Returns the type of the new attribute.
		 * 
		 * @return the type.
		 */
		byte getType() {
			return type;
		}

		/**
		 * Returns the key of the new attribute, may be {@code null}.
		 * 
		 * @return the key.
		 */
		@Nullable
		String getKey3() {
			return key;
		}

		/**
		 * Returns the name of the new attribute.
		 * 
		 * @return the name.
		 */
		@NotNull
		Name getName() {
			// A new Name is created from the stored string on every call.
			return Name.safeValueOf(name);
		}

		@Override
		public @NotNull Symbol getSymbol() {
			return symbol;
		}

		/**
		 * Returns whether or not the attribute should be shown in UI.
		 * 
		 * @return TRUE if the value should be shown in UI
		 */
		boolean isLocaleSelectable() {
			return localeSelectable;
		}

	}

}
