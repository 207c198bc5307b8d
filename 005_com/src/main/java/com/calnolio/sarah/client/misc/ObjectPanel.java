/*
 * Shows a tree node's name and, when it has a positive change event protocol OID, that OID with a
 * name derived from the owner class. Construction only stores the node, and init must then be
 * called to lay out the two form rows and fill them. When the development service requests it,
 * init adds a link whose listener copies the OID to the system clipboard. The panel always reports
 * itself as not usable.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.ClassUtil;

import org.jetbrains.annotations.NotNull;

/**
 * {@link FormPanel} with the object name.
 */
public class ObjectPanel extends FormPanel implements Usable {
    
    private final PanelLabel nameLabel = new PanelLabel();
    private final PanelLabel oidValueLabel = new PanelLabel();
    private final TreeDataNode node;
    private final LNLabel oidCaption = LNLabel.createCaption(UIText.DE("OID:"));
    private final LNHyperlink copyOidLink = new LNHyperlink(Text.valueOf("CopyOID"));
    /**
     * Reads the OID from the node at click time, not at init, and puts its decimal string on the
     * system clipboard with no clipboard owner.
     */
    private final ActionListener copyOidListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            long changeEventProtocolOID = node.getChangeEventProtocolOID();
            StringSelection stringSelection = new StringSelection(String.valueOf(changeEventProtocolOID));
            clipboard.setContents(stringSelection, null);
        }
    };
    
    /**
     * Constructor.
     *
     * @param title The panel title.
     */
    public ObjectPanel(@NotNull Data title, TreeDataNode node) {
        super(title, true);
        this.node = node;
    }

    public void init() {
        FormLayout layout = getFormLayout();

        nameLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        // Row 0 holds the name caption; the name label spans columns 1–2, so it also covers the
        // column that the copy link uses in row 1.
        layout.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), LABEL_WEST);
        layout.add(1, 0, 2, 1, nameLabel, HORIZONTAL_FILL);

        layout.add(0, 1, oidCaption, LABEL_WEST);
        layout.add(1, 1, oidValueLabel, WEST);
        
        // Only in this case is the link placed in column 2 and wired to the listener; otherwise it
        // is never added to the layout.
        if (DevelopmentServiceUtil.isCopyOIDButtonRequested()) {
            layout.add(2, 1, copyOidLink, HORIZONTAL_FILL);
            
            copyOidLink.addActionListener(copyOidListener);
            copyOidLink.setUsable(true);
        }
        
        // With a null node, both labels stay empty and the OID caption stays visible.
        if (node != null) {
            nameLabel.setText(node.getNameData());
            // For example, OID 42 is shown as "42 [X]", where X is ClassUtil's object name for the
            // owner class name. An OID of 0 or below hides the caption and value, but the copy
            // link, if added, stays visible.
            if (node.getChangeEventProtocolOID() > 0) {
                oidValueLabel.setText(Text.safeValueOf(node.getChangeEventProtocolOID() + " [" + ClassUtil.getObjectNameFromClassName(node.getChangeEventOwnerClassName()) + "]"));
            }
            else {
                oidCaption.setVisible(false);
                oidValueLabel.setVisible(false);
            }
        }
    }
    
    @Override
    public boolean isUsable() {
        // Fixed at false regardless of state.
        return false;
    }
}
