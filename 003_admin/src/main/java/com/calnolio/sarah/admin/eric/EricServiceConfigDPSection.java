/*
 * Shows the ERiC service settings as one form: a check box bound to ericServiceEnabled and, below
 * it, the plugin panel, which is visible only while the box is ticked. initDPSection creates the
 * plugin panel and builds the layout. activate starts listening for changes of ericServiceEnabled
 * and deactivate stops, so visibility follows the check box only while the section is active.
 */
package com.calnolio.sarah.admin.eric;

import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EricServiceConfigDPSection extends NonScrollingDPSection {
   private final PanelCheckBoxModel enabledModel = new PanelCheckBoxModel();
   private final LNCheckBox enableCheckBox;
   private final FormPanel formPanel;
   /**
    * Created in initDPSection, so it is null until then; setUsableComponents relies on that having
    * run.
    */
   private EricPluginConfigPanel pluginPanel;

   private PropertyChangeListener visibilityListener;

   public EricServiceConfigDPSection() {
      enableCheckBox = new LNCheckBox(UIText.DE("eigenen ERiC-Service aktivieren"));
      formPanel = new FormPanel(UIText.DE("ERiC-Service"), true);

      // Kept in a field so that deactivate removes the same listener instance that activate added.
      this.visibilityListener = event -> updateVisibility();

      enableCheckBox.setModel(enabledModel);
   }

   @Override
   public void initDPSection() {
      pluginPanel = new EricPluginConfigPanel(model);

      buildLayout();
   }

   @Override
   public void activate() {
      super.activate();
      model.getPropertyChangeFacade().addPropertyChangeListener("ericServiceEnabled",
            visibilityListener);

      // Applies the current value at once, since the listener reacts only to later changes.
      updateVisibility();
   }

   @Override
   public void deactivate() {
      super.deactivate();
      model.getPropertyChangeFacade().removePropertyChangeListener("ericServiceEnabled",
            visibilityListener);
   }

   @NotNull
   @Override
   public Data getTitle() {
      return UIText.DE("ERiC-Service");
   }

   @Override
   public void setUsableComponents(boolean usable) {
      formPanel.setUsable(usable);
      pluginPanel.applyUsableState(usable);
   }

   @Override
   public Class getDPSectionModelClass() {
      return EricServiceConfigDPSectionModel.class;
   }

   @Nullable
   @Override
   public HelpID getHelpID() {
      return HelpID.create("EricServiceConfigDPSection");
   }

   // builds the form layout
   private void buildLayout() {
      pluginPanel.initComponents();

      // Ticking stores Boolean.TRUE and unticking stores Boolean.FALSE under ericServiceEnabled.
      enabledModel.setModelAndKey(model, "ericServiceEnabled", Boolean.TRUE, Boolean.FALSE);

      FormLayout form = FormLayout.createDefault(formPanel);

      form.add(0, 0, enableCheckBox);
      // Row 1 and column 0 absorb spare space, so the plugin panel grows with the section.
      form.add(0, 1, pluginPanel, FormAlignment.BOTH_FILL);

      form.addColumnToFillIfSpaceAvailable(0);
      form.addRowToFillIfSpaceAvailable(1);

      VerticalFormFlowLayout.createForDetailPanel(this).addRow(formPanel);
   }

   /**
    * Hiding the plugin panel makes it reset its editors from the model; the check box is bold
    * while the panel is shown.
    */
   private void updateVisibility() {
      // do the inner panel visibility change
      pluginPanel.setVisible(enabledModel.isSelected());

      // change font of the checkbox
      enableCheckBox.setFont(pluginPanel.isVisible() ? LookAndFeel.FONT_STANDARD_BOLD :
            LookAndFeel.FONT_STANDARD);
   }
}
