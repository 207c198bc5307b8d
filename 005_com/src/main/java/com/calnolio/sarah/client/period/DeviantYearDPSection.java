/*
 * A detail-panel section that edits one configuration's name, mnemonic, first month, description
 * and a set of periodicity bytes from 2 to 6. Each is held in the section model under a key.
 * initDPSection builds the form and binds each field to its model key. One shared listener keeps
 * the five check boxes and the model's Set<Byte> in step in both directions. activate re-reads
 * that set into the boxes. localeChanged relabels the boxes, because the section registers itself
 * with UILocaleManager.
 */
package com.calnolio.sarah.client.period;

import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.UITimeFormat;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.time.DeviantYear;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

public class DeviantYearDPSection extends NonScrollingDPSection implements Localizable{

   private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);

   private final FormPanel periodicityPanel = new FormPanel(UIText.DE("Periodizitäten"), true);

   /**
    * Bound to the literal key "name", which must match the key the section model writes in
    * loadData.
    */
   private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);
   private final PanelStringField mnemonicField = new PanelStringField();
   private final PanelStringArea descriptionArea = new PanelStringArea();

   private final ListSelectionField firstMonthSelectionField = new ListSelectionField();
   private final PanelComboBoxModel firstMonthComboBoxModel = new PanelComboBoxModel();

   /**
    * Each box stands for the periodicity byte used in its label. The same byte values 2 to 6 must
    * appear in the listener's source checks and in updatePeriodicityCheckBoxes.
    */
   private final LNCheckBox periodicityCheckBoxTwo = new LNCheckBox(UITimeFormat.getPeriodicityName((byte) 2));
   private final LNCheckBox periodicityCheckBoxThree = new LNCheckBox(UITimeFormat.getPeriodicityName((byte) 3));
   private final LNCheckBox periodicityCheckBoxFour = new LNCheckBox(UITimeFormat.getPeriodicityName((byte) 4));
   private final LNCheckBox periodicityCheckBoxFive = new LNCheckBox(UITimeFormat.getPeriodicityName((byte) 5));
   private final LNCheckBox periodicityCheckBoxSix = new LNCheckBox(UITimeFormat.getPeriodicityName((byte) 6));

   /**
    * Serves two sources. A change of the model's periodicitiesKey refreshes the boxes, and a box's
    * "property/selected" change adds its byte to the model's set or removes it.
    */
   private final PropertyChangeListener periodicityListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent event) {
         // This is the model-side path: the whole set may have changed, so every box is re-read
         // from it.
         if (event.getPropertyName().equals(DeviantYearDPSectionModel.periodicitiesKey))
            updatePeriodicityCheckBoxes();
         else {
            // Changes the set object held in the model in place rather than storing a new one. For
            // that reason the change is announced explicitly at the end.
            Set<Byte> periodicities = (Set<Byte>) model.get(DeviantYearDPSectionModel.periodicitiesKey);
            // The event's new value is the box's selected state as a Boolean. For example,
            // checking the Four box with the set {2} turns the set into {2, 4}.
            boolean newSelected = (Boolean) event.getNewValue();
            Byte periodicityToAddOrRemove;
            if (event.getSource() == periodicityCheckBoxTwo)
               periodicityToAddOrRemove = (byte) 2;
            else if (event.getSource() == periodicityCheckBoxThree)
               periodicityToAddOrRemove = (byte) 3;
            else if (event.getSource() == periodicityCheckBoxFour)
               periodicityToAddOrRemove = (byte) 4;
            else if (event.getSource() == periodicityCheckBoxFive)
               periodicityToAddOrRemove = (byte) 5;
            else if (event.getSource() == periodicityCheckBoxSix)
               periodicityToAddOrRemove = (byte) 6;
            else
               throw new IllegalStateException();

            if (newSelected)
               periodicities.add(periodicityToAddOrRemove);
            else
               periodicities.remove(periodicityToAddOrRemove);
            // Fires periodicitiesKey by hand because the set reference is unchanged. This listener
            // then receives that event and re-reads the set into the boxes.
            model.firePropertyChange(DeviantYearDPSectionModel.periodicitiesKey);
         }
      }
   };

   @Override
   public void initDPSection() {
      // Registers the section with UILocaleManager so that localeChanged runs when the UI locale
      // changes.
      UILocaleManager.getInstance().addLocalizableWeakReference(this);
      // The combo box gets its items first. layoutForm then attaches the check box listeners and
      // places the fields, and the fields are bound to their model keys after that.
      initFirstMonthField();
      layoutForm();

      nameField.setModelAndKey(model, "name");
      mnemonicField.setModelAndKey(model, DeviantYearDPSectionModel.mnemonicKey);
      firstMonthComboBoxModel.setModelAndKey(model, DeviantYearDPSectionModel.firstMonthKey);
      descriptionArea.setModelAndKey(model, DeviantYearDPSectionModel.descriptionKey);

      // Listens to the model only for the periodicity key. The other fields stay in sync through
      // their own setModelAndKey bindings.
      model.getPropertyChangeFacade().addPropertyChangeListener(DeviantYearDPSectionModel.periodicitiesKey, periodicityListener);
   }

   @Override
   public void activate() {
      firstMonthComboBoxModel.activate();
      // Refreshes the boxes from the model's current set, which loadData may have replaced since
      // the last activation.
      updatePeriodicityCheckBoxes();
   }

   @Override
   public void deactivate() {
      firstMonthComboBoxModel.deactivate();
   }

   @Override
   public Data getTitle() {
      return UIText.DE("Konfiguration");
   }

   @Nullable
   public HelpID getHelpID() {
      return HelpID.create("DeviantYearDPSection");
   }

   public Data getTooltip() {
      return getTitle();
   }

   @Override
   public void setUsableComponents(final boolean newUsableState) {
      // Enables or disables every control at once by toggling both panels.
      generalPanel.setUsable(newUsableState);
      periodicityPanel.setUsable(newUsableState);
   }

   public Class getDPSectionModelClass() {
      return DeviantYearDPSectionModel.class;
   }

   /**
    * Re-reads each periodicity name for the new locale, using the same byte as the box's
    * constructor.
    */
   public void localeChanged() {
      periodicityCheckBoxTwo.setText(UITimeFormat.getPeriodicityName((byte) 2));
      periodicityCheckBoxThree.setText(UITimeFormat.getPeriodicityName((byte) 3));
      periodicityCheckBoxFour.setText(UITimeFormat.getPeriodicityName((byte) 4));
      periodicityCheckBoxFive.setText(UITimeFormat.getPeriodicityName((byte) 5));
      periodicityCheckBoxSix.setText(UITimeFormat.getPeriodicityName((byte) 6));
   }

   private void initFirstMonthField() {
      // The items are DeviantYear values, the same type that the section model stores under
      // firstMonthKey.
      firstMonthComboBoxModel.setItemList(DeviantYear.createDeviantYearList());
      firstMonthSelectionField.setModel(firstMonthComboBoxModel);
   }

   private void layoutForm() {
      // Routes every box's selection change to the shared listener, which tells the boxes apart by
      // event source.
      periodicityCheckBoxTwo.getPropertyChangeFacade().addPropertyChangeListener("property/selected", periodicityListener);
      periodicityCheckBoxThree.getPropertyChangeFacade().addPropertyChangeListener("property/selected", periodicityListener);
      periodicityCheckBoxFour.getPropertyChangeFacade().addPropertyChangeListener("property/selected", periodicityListener);
      periodicityCheckBoxFive.getPropertyChangeFacade().addPropertyChangeListener("property/selected", periodicityListener);
      periodicityCheckBoxSix.getPropertyChangeFacade().addPropertyChangeListener("property/selected", periodicityListener);

      PanelTypeLabel panelTypeLabel = PanelTypeLabel.createForElementConfiguration();
      // The type label shows the values stored under the model's type and oid keys.
      panelTypeLabel.setModelAndKey(model, DeviantYearDPSectionModel.typeKey, DeviantYearDPSectionModel.oidKey);

      generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);

      // Column 0 holds the captions and column 1 holds the editors, one row each for type, name,
      // mnemonic, first month and description.
      generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
      generalPanel.add(1, 0, panelTypeLabel, FormAlignment.HORIZONTAL_FILL);
      generalPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Name:")), FormPanel.LABEL_WEST);
      generalPanel.add(1, 1, nameField, FormPanel.HORIZONTAL_FILL);
      generalPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Kürzel:")), FormPanel.LABEL_WEST);
      generalPanel.add(1, 2, mnemonicField);
      generalPanel.add(0, 3, LNLabel.createCaption(UIText.DE("Startmonat:")), FormPanel.LABEL_WEST);
      generalPanel.add(1, 3, firstMonthSelectionField);
      generalPanel.add(0, 4, LNLabel.createCaption(UIText.DE("Beschreibung:")), FormPanel.LABEL_WEST);
      generalPanel.add(1, 4, descriptionArea, FormPanel.NORTH_FILL);
      // Column 1 takes the spare width and is also the column that is shrunk when space runs
      // short.
      generalPanel.addColToFillIfSpaceAvailable(1);
      generalPanel.setColToCrunchIfNecessary(1, 20);

      periodicityPanel.add(0, 0, periodicityCheckBoxTwo);
      periodicityPanel.add(0, 1, periodicityCheckBoxThree);
      periodicityPanel.add(0, 2, periodicityCheckBoxFour);
      periodicityPanel.add(0, 3, periodicityCheckBoxFive);
      periodicityPanel.add(0, 4, periodicityCheckBoxSix);

      // Stacks the general panel above the periodicity panel in the detail panel.
      VerticalFormFlowLayout verticalFormFlowLayout = VerticalFormFlowLayout.createForDetailPanel(this);
      verticalFormFlowLayout.addRow(generalPanel);
      verticalFormFlowLayout.addRow(periodicityPanel);

   }

   private void updatePeriodicityCheckBoxes() {
      // A box is selected exactly when its byte is in the set. For example, {3, 6} checks only the
      // Three and Six boxes.
      Set<Byte> periodicities = (Set<Byte>) model.get(DeviantYearDPSectionModel.periodicitiesKey);
      periodicityCheckBoxTwo.setSelected(periodicities.contains((byte) 2));
      periodicityCheckBoxThree.setSelected(periodicities.contains((byte) 3));
      periodicityCheckBoxFour.setSelected(periodicities.contains((byte) 4));
      periodicityCheckBoxFive.setSelected(periodicities.contains((byte) 5));
      periodicityCheckBoxSix.setSelected(periodicities.contains((byte) 6));
   }
}
