/*
 * A form row for choosing the data model's language from a combo box tied to the panel model key
 * "modelLocaleKey". init must run first, because it creates the combo box model that
 * dataModelChanged later refills. While the row is active, it listens to the attribute data model
 * and reloads the locale list on each tree event. deactivate removes that listener and deactivates
 * the selection field.
 */
package com.calnolio.sarah.client.misc.uilanguageformatting;

import com.calnolio.lisa.locale.uilangueandformatting.AbstractUILanguageAndFormattingRow;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.locale.LocaleUtil;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Chooser of the model language.
 */
public final class ModelLocaleChooserRow extends AbstractUILanguageAndFormattingRow implements DataModelListener {
   private final ListSelectionField localeSelectionField = new ListSelectionField();
   /**
    * Stays null until init runs, so init must come before activate, which starts the events that
    * refill this model.
    */
   private PanelComboBoxModel localeComboBoxModel;

   protected ModelLocaleChooserRow(@NotNull final Data label, @NotNull final String key) {
      super(label, key);
   }

   @Override
   public void setLabel(@NotNull UIText label) {
      super.setLabel(label);
   }

   public ModelLocaleChooserRow() {
      // The default key "modelLocaleKey" is the same key that init binds the combo box model to.
      super(UIText.DE("Sprache des Datenmodells:"), "modelLocaleKey");
   }

   @Override
   public void dataModelChanged(final DataModelEvent dataModelEvent) {
      // Only tree events reload the list. Any other data model event leaves the choices unchanged.
      if (dataModelEvent instanceof TreeDataModelEvent)
         localeComboBoxModel.setItemList(LocaleUtil.getAllModelLocales());
   }

   public Component getSelectionComponent() {
      return localeSelectionField;
   }

   public void activate() {
      // Registers with the data model obtained for AttributeDataModelGenerator. deactivate must
      // remove the listener from that same model.
      DataModelAccess.addDataModelListener(DataModelAccess.get(AttributeDataModelGenerator.class), this);
      localeSelectionField.activate();
   }

   public void deactivate() {
      DataModelAccess.removeDataModelListener(DataModelAccess.get(AttributeDataModelGenerator.class), this);
      localeSelectionField.deactivate();
   }

   public void setUsable(final boolean newUsableState) {
      localeSelectionField.setUsable(newUsableState);
   }

   public boolean isUsable() {
      return localeSelectionField.isUsable();
   }

   public void init(@NotNull PanelModel model) {
      localeComboBoxModel = new PanelComboBoxModel(model, "modelLocaleKey");
      // Fills the list once at init, so the field has its choices before any data model event
      // arrives.
      localeComboBoxModel.setItemList(LocaleUtil.getAllModelLocales());
      localeSelectionField.setLNComboBoxModel(localeComboBoxModel);
   }
}
