/*
 * Detail-panel tab titled "Attribute" that hosts an AttributeEditPanel for one dimension type. It
 * passes usability, content checks, property listeners and activation through to that panel.
 * initDPSection initializes the panel from the section's model. In auto-hide mode, each activation
 * shows the tab only if the panel reports content. The two factory methods choose the mode, and
 * the constructor is private.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.borders.EmptyFormPanelBorder;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public final class AttributeEditpanelDPSectionTab extends DPSectionTab
{
   private final AttributeEditPanel editPanel;

   private final AttributableDimensionType dimensionType;

   private final boolean autoHide;

   public static AttributeEditpanelDPSectionTab createWithAutoHide(AttributableDimensionType dimensionType)
   {
      return new AttributeEditpanelDPSectionTab(dimensionType, true);
   }

   public static AttributeEditpanelDPSectionTab createWithoutAutoHide(AttributableDimensionType dimensionType)
   {
      return new AttributeEditpanelDPSectionTab(dimensionType, false);
   }

   private AttributeEditpanelDPSectionTab(AttributableDimensionType dimensionType, boolean autoHide)
   {
      super(UIText.DE("Attribute"));
      this.editPanel = new AttributeEditPanel();
      this.autoHide = autoHide;
      // The border is built from the panel it is set on, so it must be created after editPanel.
      this.editPanel.setBorder(new EmptyFormPanelBorder(editPanel));
      this.dimensionType = dimensionType;
   }

   @Override
   public void setUsable(boolean usable)
   {
      super.setUsable(usable);
      this.editPanel.setUsable(usable);
   }

   public boolean hasContent()
   {
      return this.editPanel.hasContent();
   }

   /**
    * Listeners are attached to the edit panel, not the tab, so callers receive property changes
    * fired by the panel.
    */
   @Override
   public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
   {
      this.editPanel.addPropertyChangeListener(propertyName, listener);
   }

   @Override
   public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
   {
      this.editPanel.removePropertyChangeListener(propertyName, listener);
   }

   protected void initDPSection(DPSection dpSection)
   {
      this.editPanel.init(dpSection.getDPSectionModel(), this.dimensionType);
   }

   protected void activate()
   {
      this.editPanel.activate();

      // Without autoHide, visibility is never changed here and stays as it was.
      if (this.autoHide)
      {
         // hasContent is checked after editPanel.activate, so visibility reflects the panel's
         // freshly activated state.
         this.setShow(this.editPanel.hasContent());
      }
   }

   protected void deactivate()
   {
      this.editPanel.deactivate();
   }

   protected void initUI()
   {
      FormLayout contentPanelLayout = this.getContentPanelLayout();
      // The edit panel is the only content, placed at row 0, column 0 and filling both directions.
      // The next two calls give it all extra space.
      contentPanelLayout.add(0, 0, this.editPanel, FormPanel.BOTH_FILL);
      contentPanelLayout.addColumnToFillIfSpaceAvailable(0);
      contentPanelLayout.addRowToFillIfSpaceAvailable(0);
      contentPanelLayout.setRowToCrunchIfNecessary(0, 30);
   }
}
