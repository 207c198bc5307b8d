/*
 * Assembles an explorer-and-detail section for the text templates of one key. generate loads the
 * tree data model for that key, wraps it in a two-column view model (name and shortcut) sorted for
 * display, and attaches the toolbar, the detail panel controller and the popup controller, all
 * with the same key. show builds such a section through createSection, opens it in a modal dialog
 * and returns the TextTemplate stored on the chosen node, or null. The nested section class
 * carries the key from show into generate.
 */
package com.calnolio.sarah.client.tree.texttemplate;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.applicationframe.section.explorer.SortedExplorerViewModel;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.panelwidgets.DefaultExplorerDetailSectionDialogCreator;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.TextTemplateDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.TextTemplateDataModelGeneratorParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

/**
 * A {@link SectionGenerator} for text templates.
 */
public class TextTemplateSectionGenerator implements SectionGenerator {

	@Override
	public Section generate(SectionGeneratorConfig config, SectionClass sectionClass) {
		// The key comes from the section class, so generate works only with a
		// TextTemplateSectionClass and fails with a ClassCastException for any other class.
		TextTemplateDataModelGeneratorParameter dataModelGeneratorParameter =
                new TextTemplateDataModelGeneratorParameter(TextTemplateDMG.class,
						((TextTemplateSectionClass)sectionClass).getTextTemplateKey());

		DefaultExplorerDetailSection section =
                new DefaultExplorerDetailSection(config, new UILocaleNameSupport(sectionClass.getName()));

		section.setKey(sectionClass.getKey());
		section.setSymbol(sectionClass.getSymbol());

		// The tree is loaded through the data model generator, with the parameter carrying the
		// text template key.
		TreeDataModel treeDataModel =
                (TreeDataModel)DataModelAccess.get(TextTemplateDMG.class, dataModelGeneratorParameter);

		ExplorerTreeViewModel explorerViewModel = new TextTemplateViewModel(treeDataModel, section.getExplorerContext());
		// The sorted wrapper is what the explorer shows, while the unsorted explorerViewModel is
		// the control model and receives the popup controller below.
		SortedExplorerViewModel sortedViewModel = new SortedExplorerViewModel(explorerViewModel);

		section.getExplorer().setFormatModel(new TextTemplateFormatModel());
		section.getExplorer().setViewModel(sortedViewModel);
		section.getExplorer().setControlModel(explorerViewModel);
		// The tree opens with two levels expanded.
		section.getExplorer().showLevels(2);

		section.setHelpID(HelpID.create("HTMLEditor"));

		// The toolbar, the detail panel controller and the popup controller all receive the same
		// key, so their permission checks and model configuration agree.
		section.setToolBar(new TextTemplateToolbar(section, dataModelGeneratorParameter.getTextTemplateKey()));
		section.setDetailPanelController(new TextTemplateDPSectionController(dataModelGeneratorParameter.getTextTemplateKey()));

		// The divider between the explorer and the detail panel starts 350 pixels from its edge.
		section.setDividerLocation(350);

		explorerViewModel.setUserInteractionController(
                                new TextTemplatePopupController(
                                        explorerViewModel,
                                        section.getUIContext(),
                                        dataModelGeneratorParameter.getTextTemplateKey()));

		return section;
	}

	/**
	 * Shows the <i>text templates editor</i> linked to the text template folder with the given <i>textTemplateKey</i>.
	 *
	 * @param containingUIContext The uiContext containing this section
	 * @param textTemplateKey The identifying key of the text template folder
	 * @return The selected text template, <b>null</b> if there is none or the dialog was canceled.
	 */
	public static TextTemplate show(UIContext containingUIContext, final String textTemplateKey) {
		// Neuen ExplorerDetailSection erzeugen
		final DefaultExplorerDetailSection section = createSection(containingUIContext, textTemplateKey);

		// Dialog erzeugen
		DefaultExplorerDetailSectionDialogCreator.Result result = DefaultExplorerDetailSectionDialogCreator
		        .newBuilder(containingUIContext.getUiContainer().getXWindow(), containingUIContext,
		                (Data)UIText.DE("Textbausteine editieren"))
		        .setSection(section).disableCancelOnEscape()
		        .setCloseOnEnterAndDoubleClick(true).cancelButtonText((Data)UIText.DE("Beenden (DE:Fertig)"))
		        .setOKButtonText((Data)UIText.DE("Auswählen")).setMinimumSize(800, 500).createAndShow();

		// A canceled dialog returns null without looking at the selection.
		if (result.wasDialogCanceled()) {
			return null;
		}

		// Textbaustein auswählen...
		TreeDataNode selectedNode = (TreeDataNode)result.getSelectedNode();

		// The code relies on the dialog only finishing with OK when a node is selected; with
		// assertions disabled, a null node would fail on the next line.
		assert selectedNode != null;

		// Folder nodes have no "defaultUserObject", so choosing a folder returns null rather than
		// a template.
		if (selectedNode.getUserObject("defaultUserObject") != null) {
			return (TextTemplate)selectedNode.getUserObject("defaultUserObject");
		}
		return null;
	}

	private static DefaultExplorerDetailSection createSection(UIContext containingUIContext, String textTemplateKey) {
		Section section =
		        new TextTemplateSectionGenerator()
		                .generate(new SectionGeneratorConfig(containingUIContext.getUiContainer().getXWindow(),
		                        containingUIContext.getUiContainer(), containingUIContext.getAppFrameViewConfig()),
		                        new TextTemplateSectionClass(textTemplateKey));

		return (DefaultExplorerDetailSection)section;
	}

	private static class TextTemplateFormatModel extends NodeFormatModel {

		TextTemplateFormatModel() {
			super(true, false, true, 100, 0.0);

			// Column 0 (the node name) gets weight 3.0 and column 1 (the shortcut) weight 1.0, so
			// when the width changes the name column takes three parts for every one part the
			// shortcut column takes.
			setColumnAdjustingWeight(0, 3.0);
			setColumnAdjustingWeight(1, 1.0);
		}
	}

	private static class TextTemplateViewModel extends ExplorerTreeViewModel {

		TextTemplateViewModel(TreeDataModel dataModel, ExplorerContext explorerContext) {
			super(dataModel, explorerContext);
		}

		@Override
		public int getColumnCount() {
			// Exactly two columns: the inherited node text and the template's shortcut.
			return 2;
		}

		@Override
		public Object getDataItem(Object nodeItem, int columnIndex) {
			if (columnIndex == 0) {
				return super.getDataItem(nodeItem, columnIndex);
			}
			else {
				// Any column other than 0 shows the shortcut of the node's TextTemplate; nodes
				// without one, such as folders, show an empty cell through null.
				TextTemplate data = (TextTemplate)((TreeDataNode)nodeItem).getUserObject("defaultUserObject");

				if (data == null) {
					return null;
				}
				return data.getShortCut();
			}
		}
	}

	private static class TextTemplateSectionClass extends DefaultSectionClass {

		private String textTemplateKey;

		TextTemplateSectionClass(String textTemplateKey) {
			// The section key is "texttemplate_" plus the key, so the key "letters" gives
			// "texttemplate_letters" and each key yields its own section.
			super("texttemplate_" + textTemplateKey, (NameData)UIName.DE("Textbausteine"), null, Symbol.NIL, null);

			this.textTemplateKey = textTemplateKey;
		}

		String getTextTemplateKey() {
			return textTemplateKey;
		}
	}
}
