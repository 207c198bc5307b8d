/*
 * Builds an explorer/detail section whose tree is a fixed hierarchy assembled on the client: a
 * visible root folder with nine information nodes, each tagged by an integer stored under
 * "defaultUserObject". The tree is wrapped in a listener-less TreeDataModel and then an
 * ExplorerTreeViewModel, which serves as both the control model and the view model of the
 * explorer. The explorer is then fully expanded. The section also gets a
 * SarahAdminClientDetailPanelController and a standard toolbar, and it takes its name, key and
 * symbol from the passed SectionClass.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.ExplorerDetailSectionToolBar;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.admin.SarahAdminClientDetailPanelController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;

/**
 * Creates a {@link DefaultExplorerDetailSection} that shows technical information about the server.
 *
 */
public class ServerStatusSectionGenerator implements SectionGenerator {

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sc) {
        // Each call builds a new section and a new tree, so sections never share node objects; the
        // display name is resolved from sc through UILocaleNameSupport.
        DefaultExplorerDetailSection section = new DefaultExplorerDetailSection(
                config,
                new UILocaleNameSupport(sc.getName()));

        // Erst mal ein tolles Tree-Model bauen
        TreeDataNode root = new TreeDataNode(-18, UIName.DE("Technische Informationen"), null, URIPath.NIL);
        // The root uses the root-folder symbol and row format, which sets it apart from the
        // children; all of them use INFORMATION_16 and FORMAT_FOLDER_4_STANDARD.
        root.setSymbol(Symbol.FOLDER_ROOT_16);
        root.setRowFormatID(Resources.FORMAT_FOLDER_ROOT);

       // Every child has the id -1 and the same symbol and format, so the children differ only in
       // their name and the integer stored under "defaultUserObject". The integers do not follow
       // the child order (23, 5, 1, 2, ...), so moving a block must keep its integer with its
       // name.
       TreeDataNode node = new TreeDataNode(-1, Name.valueOf("IMDBManager"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 23);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        // The variable node is reassigned to a fresh TreeDataNode before any setter runs, so the
        // children already added to root are not touched.
        node = new TreeDataNode(-1, Name.valueOf("SessionManager"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 5);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        node = new TreeDataNode(-1, Name.valueOf("ApplicationController"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 1);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        node = new TreeDataNode(-1, Name.valueOf("RAMUsage"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 2);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        node = new TreeDataNode(-1, Name.valueOf("ThreadPools"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 3);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        node = new TreeDataNode(-1, Name.valueOf("ServerConfig"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 6);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        node = new TreeDataNode(-1, Name.valueOf("Server"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 7);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        node = new TreeDataNode(-1, Name.valueOf("ServerConsole"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 9);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        node = new TreeDataNode(-1, Name.valueOf("Server VM-Options"), null, URIPath.NIL);
        node.setUserObject("defaultUserObject", 24);
        node.setSymbol(Symbol.INFORMATION_16);
        node.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
        root.addChild(node);

        // The data model is built only after every child has been attached, so the complete tree
        // is in place when the view model is created.
        TreeDataModel dataModel = new TreeDataModel.WithoutListener(root);

        // Von dem Tree-Model eine hübsche Sichtweise bauen
        ExplorerTreeViewModel treeModel = new ExplorerTreeViewModel(dataModel, section.getExplorerContext());
        section.getExplorer().setFormatModel(new NodeFormatModel());
        // The same treeModel instance is passed as control model and as view model; replacing one
        // without the other would split them.
        section.getExplorer().setControlModel(treeModel);
        section.getExplorer().setViewModel(treeModel);
        section.getExplorer().setRootVisible(true);
        section.getExplorer().setSelectionPolicy(1);
        // ExpandAll opens every path, so all nine children are visible under the root as soon as
        // the section appears.
        section.getExplorer().expandPathes(new LNTreeTableExpansionController.ExpandAll());

        // The detail panel controller and the toolbar are set on the finished section, which is
        // passed to the toolbar constructor.
        section.setDetailPanelController(new SarahAdminClientDetailPanelController());
        section.setToolBar(new ExplorerDetailSectionToolBar(section));

        // Symbol und Key setzen.
        section.setKey(sc.getKey());
        // Key and symbol come straight from the section class, so this generator defines neither
        // of them.
        section.setSymbol(sc.getSymbol());

        return section;
    }

    /**
     * Returns a {@link SarahAccessBridge} instance.
     */
    private static SarahAccessBridge getAccessBridge() {
        // Obtains the SarahAccessBridge singleton inside AccessController.doPrivileged, so the
        // lookup runs with this class's own permissions rather than those of its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}
