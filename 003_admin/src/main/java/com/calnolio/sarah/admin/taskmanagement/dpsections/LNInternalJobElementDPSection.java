/*
 * Builds the detail-panel section for the internal job element. In detail-panel mode it adds a tab
 * at position 0 that describes the job and sets which databases it covers. Two radio buttons write
 * the model's "useAllDatabases" flag as true or false. A database list editor bound to "modelKeys"
 * is shown only while the individual option is selected.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.sarah.client.misc.DatabaseSelectionField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class LNInternalJobElementDPSection extends AbstractJobElementDPSection {
	
	/**
	 * Fills formPanel first and only then hands it to initConfigurationTab, so the configuration
	 * tab receives a finished layout.
	 */
	private final class DatabaseScopeTab extends AbstractJobConfigurationTab {
		private final InnerFormPanel formPanel = new InnerFormPanel();
		private final MultiLineLabel descriptionLabel = new MultiLineLabel(UIText.DE("Im Rahmen dieses Jobs werden zeitabhängig Berechnungslogiken wie z.B. die Aufgabensteuerung der Datenerfassungsmappe im Modul CalnoLio.Group Report innerhalb des CalnoLio.Financial OLAP Servers ausgeführt."));
		private final LNRadioButton allDatabasesRadio = new LNRadioButton(UIText.DE("Alle Datenbanken"));
		private final LNRadioButton individualRadio = new LNRadioButton(UIText.DE("Individuell"));
		private ListEditor databaseEditor;
		
		private DatabaseScopeTab() {
			buildLayout();
			initConfigurationTab(formPanel);
		}
		
		private void buildLayout() {
			FormLayout layout = FormLayout.createEmbeddedDefault(formPanel);

			// Both radios share the "useAllDatabases" key, and the button group added next keeps
			// exactly one of them selected.
			allDatabasesRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useAllDatabases", true));
			individualRadio.setModel(new PanelRadioButtonModel(getDPSectionModel(), "useAllDatabases", false));
            ButtonGroup radioGroup = new ButtonGroup();
            radioGroup.add(allDatabasesRadio);
            radioGroup.add(individualRadio);
			
			allDatabasesRadio.addItemListener(selectionListener);
			individualRadio.addItemListener(selectionListener);
			
			LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			// Each list cell is edited with a database selection field set on a cloned format.
			cellFormat.setCellEditor(new DatabaseSelectionField(null));
			DatabaseListEditorModel model = new DatabaseListEditorModel(getDPSectionModel(), "modelKeys", cellFormat);
			databaseEditor = new ListEditor(model);
			databaseEditor.setMoveAvailable(false);
			// Sets the starting visibility from the current model value, because selectionListener
			// only reacts to later changes.
			databaseEditor.setVisible(individualRadio.isSelected());

			// The description spans both columns of row 0, above the label and radio column.
			layout.add(0, 0, 2, 1, descriptionLabel, FormAlignment.HORIZONTAL_FILL);
			
			layout.add(0, 1, LNLabel.createCaption(UIText.DE("Datenbanken:")));
            layout.add(1, 1, allDatabasesRadio);
			layout.add(1, 2, individualRadio);
			layout.add(1, 3, databaseEditor);
			
			
            layout.setVerticalGapBefore(individualRadio, FormGap.MINOR_GAP);       
            
            // Column 1 takes any extra width, so the radios and the list editor stretch while the
            // caption column keeps its size.
            layout.addColumnToFillIfSpaceAvailable(1);			
		}
		
		/**
		 * Field initializers run before the constructor body, so this listener exists when
		 * buildLayout attaches it. It reads databaseEditor, which is assigned in buildLayout
		 * before any item event can fire.
		 */
		ItemListener selectionListener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// make list editor visible only if radio button with individual selection is checked
				databaseEditor.setVisible(individualRadio.isSelected());
			}
		};
	}
	
	
	public LNInternalJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode,
            DOMGUIController.Options... options) {
      super(uiContext, dpSectionModel, HelpID.create("TaskManagementDPSection.LNIntern"), mode, options);

      // The tab is added only in detail-panel mode, at position 0 ahead of any other tabs.
      if (mode.isDPSection()) {
	      insertTab(0, new DatabaseScopeTab());
      }
	}
}
