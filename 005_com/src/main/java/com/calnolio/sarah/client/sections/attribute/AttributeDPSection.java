/*
 * Detail panel for one attribute. Its fields bind to the section model's "name", "key", "symbol"
 * and "isModelLocale" entries, and a fixed-structure list editor shows the dimension types from
 * "assignedDimensions" with one editable checkbox each. initDPSection must run before the panel is
 * used: it binds fields, registers the type listener, builds the layout and calls
 * refreshTypeDisplay. refreshTypeDisplay derives the type label and the locale checkbox visibility
 * from the model's "type" byte. The nested DimensionAssignmentListModel adapts the assignment
 * containers to a two-column table: an assigned checkbox and the dimension type.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionAssignmentContainer;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeDPSection extends NonScrollingDPSection
{
   // panels
   private FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
   private FormPanel usagePanel = new FormPanel(UIText.DE("Verwendungen"), true);

   // general panel elements
   private PanelDataField nameField = new PanelDataField(context, Name.TYPE);
   private LNLabel typeLabel = new LNLabel();
   private PanelStringField keyField = new PanelStringField();
   private SymbolChooser symbolChooser = new SymbolChooser((byte) 3);
   private PanelCheckBox localeCheckBox = new PanelCheckBox(UIText.DE("Attribut ist als Anzeigesprache wählbar"));

   // usage panel elements
   private ListEditor dimensionEditor = new ListEditor();

   /**
    * Keeps the type label and the locale checkbox visibility in step with later changes to the
    * model's type. The name check makes it ignore events for any other property.
    */
   private PropertyChangeListener typeListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
         if (evt.getPropertyName().equals("type"))
         {
            refreshTypeDisplay();
         }
      }
   };

   @Override
   public void initDPSection()
   {
      this.nameField.setModelAndKey(this.model, "name");
      // The listener goes on the model's property change facade, not on a widget, so it fires for
      // type changes from any source.
      this.model.getPropertyChangeFacade().addPropertyChangeListener("type", this.typeListener);
      this.keyField.setModelAndKey(this.model, "key");
      this.symbolChooser.initSelectionField(this.model, "symbol");
      this.localeCheckBox.setModelAndKey(this.model, "isModelLocale");
      DimensionAssignmentListModel dimensionModel = new DimensionAssignmentListModel(this.model, "assignedDimensions");
      this.dimensionEditor.setModel(dimensionModel);
      // Rows can't be added, removed or moved. The table shape comes from the loaded list, and
      // only the checkbox column is edited through setValue.
      this.dimensionEditor.setAddAndRemoveAvailable(false);
      this.dimensionEditor.setMoveAvailable(false);
      this.dimensionEditor.setUseAlternatingBackground(false);

      this.initLayout();

      // The listener only reacts to later changes, so this first call fills the label and sets
      // checkbox visibility from the loaded type.
      this.refreshTypeDisplay();
   }

   @Override
   public Data getTitle()
   {
      // A Data value is returned as is, null becomes Text.NIL, and any other object is converted
      // through toString. For example, a plain String "Color" becomes Text.valueOf("Color").
      Object name = this.model.get("name");
      if (name instanceof Data)
      {
         return (Data) name;
      }
      else if (name == null)
      {
         return Text.NIL;
      }
      else
      {
         return Text.valueOf(name.toString());
      }
   }

   public @Nullable HelpID getHelpID()
   {
      return HelpID.create("AttributeDPSection");
   }

   @Override
   public void setUsableComponents(boolean usable)
   {
      LNSwingUtilities.updateUsability(this, null, usable);
   }

   public Class getDPSectionModelClass()
   {
      return AttributeDPSectionModel.class;
   }

   public DetailPanelTitleComponent[] getTitleComponents()
   {
      return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(this.context) };
   }

   private void initLayout()
   {
      this.typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

      this.generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
      this.generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormLayout.LABEL_WEST);
      this.generalPanel.add(1, 0, this.typeLabel, FormLayout.HORIZONTAL_FILL);
      this.generalPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Schlüssel:")), FormLayout.LABEL_WEST);
      this.generalPanel.add(1, 1, this.keyField, FormLayout.HORIZONTAL_FILL);
      this.generalPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Name:")), FormLayout.LABEL_WEST);
      this.generalPanel.add(1, 2, this.nameField, FormLayout.HORIZONTAL_FILL);
      this.generalPanel.add(0, 3, LNLabel.createCaption(UIText.DE("Symbol:")), FormLayout.LABEL_WEST);
      this.generalPanel.add(1, 3, this.symbolChooser);
      // The checkbox spans both columns of row 4 because it carries its own label text.
      this.generalPanel.add(0, 4, 2, 1, this.localeCheckBox);
      this.generalPanel.addColToFillIfSpaceAvailable(this.nameField);

      this.usagePanel.add(0, 0, LNLabel.createCaption(UIText.DE("Dieses Attribut wird in den folgenden Dimensionen genutzt:")));
      this.usagePanel.add(0, 1, this.dimensionEditor);
      // Column 0 is the only column, so the dimension list and its caption take all extra width.
      this.usagePanel.addColToFillIfSpaceAvailable(0);

      FormLayout attributeLayout = FormLayout.createEmbeddedDefault(this);
      attributeLayout.add(0, 0, this.generalPanel, FormLayout.HORIZONTAL_FILL);
      attributeLayout.add(0, 1, this.usagePanel, FormLayout.BOTH_FILL);
      attributeLayout.addColumnToFillIfSpaceAvailable(0);
      // Row 1 holds the usage panel, so extra vertical space goes to the dimension list, not the
      // general panel.
      attributeLayout.addRowToFillIfSpaceAvailable(1);
   }

   private void refreshTypeDisplay()
   {
      // Casting the Object to byte unboxes a Byte. A null value throws NullPointerException, and
      // any other wrapper type throws ClassCastException.
      byte type = (byte) this.model.get("type");
      this.typeLabel.setText(AttributeDataModel.getNameForType(type));
      // The locale checkbox shows only for type 1; for any other type it is hidden while staying
      // bound to "isModelLocale".
      this.localeCheckBox.setVisible(type == 1);
   }

   /**
    * Each row is one AttributableDimensionAssignmentContainer from the list under the given key.
    * Column 0 is its assigned flag and column 1 its dimension type.
    */
   private static final class DimensionAssignmentListModel extends AbstractPanelModelListEditorModel<AttributableDimensionAssignmentContainer>
   {
      private final LNTableCellType checkBoxCellType;
      private final LNCellFormat assignedCellFormat;
      private final LNCellFormat labelCellFormat;

      public DimensionAssignmentListModel(PanelModel model, String key)
      {
         super(model, 0, 2, LNTableCellType.NO_COPY_PASTE_SUPPORTED, key);

         // The two factory formats are cloned before initCheckBoxEditor sets a renderer and editor
         // on the right-aligned one.
         this.checkBoxCellType = new LNTableCellType("checkbox");
         this.assignedCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
         this.labelCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

         this.initCheckBoxEditor();
      }

      /**
       * No row is removable and insertRow always throws, matching the editor's disabled add,
       * remove and move actions.
       */
      public boolean isRowRemovable(int rowIndex)
      {
         return false;
      }

      public void insertRow(int rowIndex, Object newEntry)
      {
         throw new UnsupportedOperationException("snh: no row-insert supported!");
      }

      /**
       * Column 0 returns the container's isAssigned value and column 1 its dimension type. Any
       * other column leaves the switch and ends in the exception at the bottom.
       */
      public Object getValue(int rowIndex, int columnIndex)
      {
         try
         {
            switch (columnIndex)
            {
               case 0:
                  return this.getList().get(rowIndex).isAssigned();
               case 1:
                  return this.getList().get(rowIndex).getAttributableDimensionType();
            }
         }
         catch (UnsupportedOperationException e)
         {
            // asUnsupported returns its argument, so this rethrows the original exception
            // unchanged.
            throw asUnsupported(e);
         }

         throw new UnsupportedOperationException("snh: ");
      }

      public void setValue(int rowIndex, int columnIndex, Object newValue)
      {
         try
         {
            switch (columnIndex)
            {
               case 0:
                  // Only column 0 is writable. newValue is cast to Boolean, so a value of another
                  // type throws ClassCastException before anything changes.
                  this.getList().get(rowIndex).setAssigned((Boolean) newValue);
                  break;
               default:
                  throw new IllegalStateException("snh - unhandle columnIndex!");
            }
         }
         catch (UnsupportedOperationException e)
         {
            throw asUnsupported(e);
         }

         // Listeners are notified only after a successful write. An invalid column throws before
         // this point, so no change event is fired.
         this.fireModelChanged();
      }

      public LNCellFormat getCellFormat(int rowIndex, int columnIndex)
      {
         try
         {
            switch (columnIndex)
            {
               case 0:
                  return this.assignedCellFormat;
               case 1:
                  return this.labelCellFormat;
               default:
                  throw new IllegalArgumentException("snh: invalid column-index!");
            }
         }
         catch (UnsupportedOperationException e)
         {
            throw asUnsupported(e);
         }
      }

      /**
       * No row can be inserted, so an empty insert row never needs a format.
       */
      public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
      {
         throw new UnsupportedOperationException("snh: no row-insert supported!");
      }

      /**
       * Column 0 uses the checkbox cell type; every other column falls back to the string cell
       * type.
       */
      public LNTableCellType getCellType(int rowIndex, int columnIndex)
      {
         try
         {
            switch (columnIndex)
            {
               case 0:
                  return this.checkBoxCellType;
               default:
                  return LNTableCellType.STRING_CELL_TYPE;
            }
         }
         catch (UnsupportedOperationException e)
         {
            throw asUnsupported(e);
         }
      }

      /**
       * Only label row 0, column 0 spans two columns. Row 0 with any other column falls through to
       * the default and returns 1, as do all other rows. For example, (0,0) gives 2, (0,1) gives 1
       * and (1,0) gives 1.
       */
      public int getColumnLabelCellSpanning(int labelRowIndex, int columnIndex)
      {
         try
         {
            switch (labelRowIndex)
            {
               case 0:
                  if (columnIndex == 0)
                  {
                     return 2;
                  }
               default:
                  return 1;
            }
         }
         catch (UnsupportedOperationException e)
         {
            // raise exception to higher level
            throw asUnsupported(e);
         }
      }

      @NotNull
      public Data getColumnLabel(int labelRowIndex, int columnIndex)
      {
         try
         {
            // The label depends only on labelRowIndex: row 0 reads "Dimension", row 1 is empty,
            // and any other row throws.
            switch (labelRowIndex)
            {
               case 0:
                  return UIText.DE("Dimension");
               case 1:
                  return  Text.NIL;
               default:
                  throw new IllegalArgumentException("snh: invalid column-index!");
            }
         }
         catch (UnsupportedOperationException e)
         {
            throw asUnsupported(e);
         }
      }

      @NotNull
      public Data getRowLabel(int rowIndex, int columnIndex)
      {
         return Text.NIL;
      }

      /**
       * One LNCheckBox supplies both the renderer and the editor for the assigned column's format.
       */
      private void initCheckBoxEditor()
      {
         LNCheckBox assignedCellCheckBox = new LNCheckBox();
         this.assignedCellFormat.setCellRenderer(assignedCellCheckBox.getCellRenderer());
         this.assignedCellFormat.setCellEditor(assignedCellCheckBox);
      }

      private static UnsupportedOperationException asUnsupported(UnsupportedOperationException e)
      {
         return e;
      }
   }
}
