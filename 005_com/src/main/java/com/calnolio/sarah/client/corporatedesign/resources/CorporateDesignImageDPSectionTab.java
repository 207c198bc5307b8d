/*
 * Shows a preview tab whose only content is a resource label centred inside a transparent scroll
 * pane that fills the tab. initDPSection stores the section model. Each activate call reads the
 * current explorer node from that model's context, points the label at that node's object ID and
 * activates it. Deactivation passes through to the label.
 */
package com.calnolio.sarah.client.corporatedesign.resources;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.dom.dashboard.sections.detailPanels.ui.DashedBorder;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.corporatedesign.LNResourceLabel;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

public class CorporateDesignImageDPSectionTab extends DPSectionTab {

   /**
    * The label is built once and reused; each activation only swaps the resource it shows.
    */
   private final LNResourceLabel resourceLabel = new LNResourceLabel(false);
   private final LNPanel panel = new LNPanel();
   private final LNScrollPane scrollPane = LNScrollPane.create(panel);
   /**
    * Set in initDPSection and read in activate, so initDPSection must run before the first
    * activation or activate fails on a null model.
    */
   private DPSectionModel sectionModel;

   public CorporateDesignImageDPSectionTab() {
      super(DE("Vorschau"));
   }

   @Override
   protected void initDPSection(DPSection section) {
      sectionModel = section.getDPSectionModel();
   }

   @Override
   protected void activate() {
      // The context's current explorer node is cast to IdentifiableView and resolved through
      // DefaultDPSectionModel, and the resolved node's object ID becomes the label's resource. The
      // label is activated only after the ID is set.
      resourceLabel.setResourceOID(DefaultDPSectionModel.getCurrentExplorerNode(
            (IdentifiableView) sectionModel.getContext().getCurrentExplorerNode()).getObjectID());
      resourceLabel.activate();
   }

   @Override
   protected void deactivate() {
      resourceLabel.deactivate();
   }

   @Override
   protected void initUI() {
      resourceLabel.setBorder(new DashedBorder(1));
      scrollPane.setViewportBorder(null);
      scrollPane.setOpaque(false);
      scrollPane.getViewport().setOpaque(false);
      panel.setOpaque(false);
      FormLayout panelLayout = FormLayout.createEmbeddedDefault(panel);
      // CENTER keeps the label at its own size in the middle of the panel, while the row and
      // column fills below let the panel grow around it.
      panelLayout.add(0, 0, resourceLabel, FormLayout.CENTER);
      panelLayout.addColumnToFillIfSpaceAvailable(0);
      panelLayout.addRowToFillIfSpaceAvailable(0);
      FormLayout formLayout = getFormLayout();
      // The scroll pane fills the tab's single cell, so a label larger than the tab becomes
      // scrollable.
      formLayout.add(0, 0, scrollPane, FormLayout.BOTH_FILL);
      formLayout.addColumnToFillIfSpaceAvailable(0);
      formLayout.addRowToFillIfSpaceAvailable(0);
   }
}
