/*
 * Builds the header strip shown above a section's app UI, with a styled title label in a fill
 * column and a panel of toolbar buttons aligned to the east. The constructor creates the toolbar
 * layout on the button panel, so buttons passed to addButton later are placed inside that panel
 * rather than in the bar itself.
 */
package com.calnolio.sarah.client.apps.section;

import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.Component;

import ln.base_data.text.NameData;

final class SectionTitleBar extends LNPanel {

  private final LNLabel titleLabel = LNLabel.createEmptyText();

  private final InnerFormPanel buttonPanel = new InnerFormPanel();
  private final HorizontalFormFlowLayout toolbarLayout;

  SectionTitleBar(NameData<?> sectionTitle) {
    titleLabel.setText(sectionTitle);

    toolbarLayout = HorizontalFormFlowLayout.createForToolBarButtons(buttonPanel);

    layoutComponents();
  }

  /**
   * Each button becomes a further column of the toolbar layout created in the constructor.
   */
  void addButton(Component button) {
    toolbarLayout.addColumn(button);
  }

  private void layoutComponents() {
    setBackground(LookAndFeel.COLOR_APPLICATION_BACKGROUND_BLUE);
    // The matte border draws a one-unit line along the bottom edge only, in the title pane border
    // colour.
    setBorder(BorderFactory.getDefaultBorderFactory()
        .createMatteBorder(0, 0, 1, 0, LookAndFeel.DETAIL_PANEL_TITLE_PANE_BORDER_COLOR));

    titleLabel.setFont(LookAndFeel.FONT_WORK_SPACE_TITLE);
    titleLabel.setForeground(LookAndFeel.DETAIL_PANEL_TITLE_PANE_FOREGROUND);

    HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(this);
    // The label's empty border is one unit at the bottom, matching the height of the bar's bottom
    // line.
    titleLabel.setBorder(BorderFactory.getDefaultBorderFactory().createEmptyBorder(0, 0, 1, 0));
    // The title takes the horizontal fill, so extra width goes to it and the buttons stay at the
    // east edge.
    layout.addFillableColumn(titleLabel, FormLayout.HORIZONTAL_FILL);
    layout.addColumn(buttonPanel, FormLayout.EAST);
    layout.setCrunchableColumn(titleLabel, 10);
  }
}
