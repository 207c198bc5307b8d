/*
 * Maps fully qualified class names of legacy tree-node types to NodeID values, so that a node
 * stored under its class name can be given its node identifier. The map is filled once in a static
 * initializer, either from pairs of application name and number or from NodeIDs constants. After
 * that it is only read, by getNodeID. Before each lookup, getNodeID passes the name through
 * XMLClassNameConverter, and a name with no entry yields NodeID.NIL.
 */
package com.calnolio.sarah.database.model.tree.legacy;

import com.calnolio.identifiable.server.model.XMLClassNameConverter;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.HashMap;
import java.util.Map;

import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class XMLLegacyTreeUtil
{
	/**
	 * These four names are the first argument to NodeID.valueOf below. A NodeID built this way is
	 * identified by the pair of application name and number, so equal numbers under different
	 * names, such as adam 1 and summa 1, are different IDs.
	 */
	private static final String adamAppName = "adam";
	private static final String groupReportAppName = "groupreport";
	private static final String repositoryAppName = "repository";
	private static final String summaAppName = "summa";

	/**
	 * Private and written only inside the static block, so after class initialization the only
	 * access is the read in getNodeID. Keys must be full class names in the form produced by
	 * XMLClassNameConverter.convertIfConvertable, because getNodeID looks up that converted form.
	 */
	private static Map<String, NodeID> nodeIDsByClassName = new HashMap<>();

	/**
	 * Runs once when the class is initialized, so every entry is present before the first
	 * getNodeID call can run.
	 */
	static
	{
		// Adam
		nodeIDsByClassName.put("com.calnolio.adam.database.model.newsletter.Newsletter", NodeID.valueOf(adamAppName, 1));
		// The adamAppName group is numbered consecutively from 1 for Newsletter to 46 for
		// LicensableDOMFileNode. For example, the Person class name gives
		// NodeID.valueOf(adamAppName, 2). The number is what distinguishes entries within the
		// group, so reusing one would give two class names the same NodeID.
		nodeIDsByClassName.put("com.calnolio.adam.database.model.sales.Person", NodeID.valueOf(adamAppName, 2));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.serialletter.SerialLetter", NodeID.valueOf(adamAppName, 3));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.sales.Company", NodeID.valueOf(adamAppName, 4));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.project.ProjectNode", NodeID.valueOf(adamAppName, 5));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.project.TimeReport", NodeID.valueOf(adamAppName, 6));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.project.ExpenseReport", NodeID.valueOf(adamAppName, 7));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.project.ProjectQueryNode", NodeID.valueOf(adamAppName, 8));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.project.Calendar", NodeID.valueOf(adamAppName, 9));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.help.HelpTopicNode", NodeID.valueOf(adamAppName, 10));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.help.HelpTopicRootNode", NodeID.valueOf(adamAppName, 11));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.help.HelpProjectNode", NodeID.valueOf(adamAppName, 12));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.develop.DevBackLogNode", NodeID.valueOf(adamAppName, 13));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.develop.FeatureNode", NodeID.valueOf(adamAppName, 14));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.develop.FeatureFilterNode", NodeID.valueOf(adamAppName, 15));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.develop.DevFeatureNode", NodeID.valueOf(adamAppName, 16));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.develop.DevOrderNode", NodeID.valueOf(adamAppName, 17));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.develop.SDTeamNode", NodeID.valueOf(adamAppName, 18));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.assignment.AssignmentNode", NodeID.valueOf(adamAppName, 19));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.develop.DevFeatureFolderNode", NodeID.valueOf(adamAppName, 20));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.employee.EmployeePosition", NodeID.valueOf(adamAppName, 21));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.employee.EmployeeFormEntryCategory", NodeID.valueOf(adamAppName, 22));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.employee.EmployeeFormEntry", NodeID.valueOf(adamAppName, 23));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.employee.EmployeeForm", NodeID.valueOf(adamAppName, 24));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.employee.RootEmployeeForm", NodeID.valueOf(adamAppName, 25));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.employee.AnonymousRatingForm", NodeID.valueOf(adamAppName, 26));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.rfc.RFCNode", NodeID.valueOf(adamAppName, 27));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.rfc.RFCRevisionNode", NodeID.valueOf(adamAppName, 28));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.rfc.RFCRevisionTranslationNode", NodeID.valueOf(adamAppName, 29));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.rfc.RFCTaskableFolderNode", NodeID.valueOf(adamAppName, 30));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.numberedelement.RevisionChapterNode", NodeID.valueOf(adamAppName, 31));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.video.VideoNode", NodeID.valueOf(adamAppName, 32));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.video.VideoRevisionNode", NodeID.valueOf(adamAppName, 33));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.video.VideoTranslationNode", NodeID.valueOf(adamAppName, 34));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.video.VideoTaskableFolderNode", NodeID.valueOf(adamAppName, 35));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.training.TrainingNode", NodeID.valueOf(adamAppName, 36));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.training.TrainingRevisionNode", NodeID.valueOf(adamAppName, 37));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.training.TrainingTranslationNode", NodeID.valueOf(adamAppName, 38));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.training.TrainingTaskableFolderNode", NodeID.valueOf(adamAppName, 39));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.voting.VotingNode", NodeID.valueOf(adamAppName, 40));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.feature.FeatureNode", NodeID.valueOf(adamAppName, 41));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.feature.SpecNode", NodeID.valueOf(adamAppName, 42));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.feature.SpecRevisionNode", NodeID.valueOf(adamAppName, 43));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.feature.TicketNode", NodeID.valueOf(adamAppName, 44));
		nodeIDsByClassName.put("com.calnolio.adam.database.model.feature.FeatureDependentFolderNode", NodeID.valueOf(adamAppName, 45));
		// This key is put again in the NodeIDs group below. A HashMap keeps one value per key and
		// the later put replaces the earlier one, so getNodeID returns
		// NodeIDs.LICENSABLE_DOM_FILE_NODE for this name, not adam 46.
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.license.LicensableDOMFileNode", NodeID.valueOf(adamAppName, 46));

		// Grouprep
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument", NodeID.valueOf(groupReportAppName, 1));
		// The groupReportAppName group runs consecutively from 1 to 11, and every key shares one
		// package prefix.
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.GroupReportCollection", NodeID.valueOf(groupReportAppName, 2));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.InstanceDocument", NodeID.valueOf(groupReportAppName, 3));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable", NodeID.valueOf(groupReportAppName, 4));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTableFolder", NodeID.valueOf(groupReportAppName, 5));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSource", NodeID.valueOf(groupReportAppName, 6));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSourceFolder", NodeID.valueOf(groupReportAppName, 7));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder", NodeID.valueOf(groupReportAppName, 8));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.InstanceDocumentTaskFolder", NodeID.valueOf(groupReportAppName, 9));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.InstanceDocumentTaskNode", NodeID.valueOf(groupReportAppName, 10));
		nodeIDsByClassName.put("com.calnolio.lib.grouprep1_imdb.EBalanceCollection", NodeID.valueOf(groupReportAppName, 11));

		// Repository
		nodeIDsByClassName.put("com.calnolio.lib.app_repository_imdb.ide.RepositoryNode", NodeID.valueOf(repositoryAppName, 1));
		// The repositoryAppName group has only two entries, numbered 1 and 2.
		nodeIDsByClassName.put("com.calnolio.lib.app_repository_imdb.ide.BranchNode", NodeID.valueOf(repositoryAppName, 2));

		// Sarah
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.tree.TaskableFolderNode", NodeIDs.TASKABLE_FOLDER);
		// This group takes its values from the predefined NodeIDs constants instead of building
		// them from an application name and number. A lookup therefore returns the same object
		// that other code gets from NodeIDs, and any change to those constants changes the result
		// for these class names.
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.tree.DescriptionFileFolder", NodeIDs.DESCRIPTION_FOLDER);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.task.TaskProjectFolder", NodeIDs.TASK_PROJECT_FOLDER);
		nodeIDsByClassName.put("com.calnolio.sarah.database.report.ReportNode", NodeIDs.REPORT);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.tree.TextDocumentNode", NodeIDs.TEXT_DOCUMENT);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.tree.FileNode2", NodeIDs.FILE);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.tree.UrlNode", NodeIDs.URL);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.tree.LinkNode", NodeIDs.LINK);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.task.TaskNode", NodeIDs.TASK);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.license.license11.License11Node", NodeIDs.LICENSE11);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignApplicationFrame", NodeIDs.CORPORATE_DESIGN_APPLICATION_FRAME);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignPDFSettings", NodeIDs.CORPORATE_DESIGN_PDF_SETTINGS);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignFontResource", NodeIDs.CORPORATE_DESIGN_FONT);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignImageResource", NodeIDs.CORPORATE_DESIGN_IMAGE);
		// This second put for the same class name is the one that stays in the map, because it
		// runs after the adamAppName entry above.
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.license.LicensableDOMFileNode", NodeIDs.LICENSABLE_DOM_FILE_NODE);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.license.legacy.LicenseNode", NodeIDs.LICENSE);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.license.legacy.NewLicenseNode", NodeIDs.NEW_LICENSE);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.license.legacy.LicenseNode9_0", NodeIDs.LICENSE9_0);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.license.legacy.LicenseNode9_1", NodeIDs.LICENSE9_1);
		nodeIDsByClassName.put("com.calnolio.sarah.database.model.license.legacy.LicenseNode10", NodeIDs.LICENSE10);
		
		// Summa
		nodeIDsByClassName.put("com.calnolio.summa.database.model.ConnectionNode", NodeID.valueOf(summaAppName, 1));
		// The summaAppName numbers are not consecutive: they are 1, 7 to 18, 26 to 34 and 38.
		// Numbers outside these values have no entry here. Some summa class names below map to
		// NodeIDs constants instead of summaAppName pairs.
		nodeIDsByClassName.put("com.calnolio.summa.database.model.script.ScriptHierarchyElement", NodeID.valueOf(summaAppName, 7));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.BookNode", NodeID.valueOf(summaAppName, 8));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.LibraryNode", NodeID.valueOf(summaAppName, 9));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.BookFolderNode", NodeID.valueOf(summaAppName, 10));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.LibraryFolderNode", NodeID.valueOf(summaAppName, 11));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.ChapterTopicNode", NodeID.valueOf(summaAppName, 12));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.SectionTopicNode", NodeID.valueOf(summaAppName, 13));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.BlockTopicNode", NodeID.valueOf(summaAppName, 14));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.TOCNode", NodeID.valueOf(summaAppName, 15));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.ImageNode", NodeID.valueOf(summaAppName, 16));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.publishing.OnlineDocumentationNode", NodeID.valueOf(summaAppName, 17));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.excel.reporting.ExcelReportNode", NodeID.valueOf(summaAppName, 18));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.datacollection.DataCollectionDataSource", NodeID.valueOf(summaAppName, 26));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.datacollection.AssignmentTable", NodeID.valueOf(summaAppName, 27));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.datacollection.ScriptProgramNode", NodeID.valueOf(summaAppName, 28));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.dashboard.DashboardNode", NodeID.valueOf(summaAppName, 29));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.dashboard.SceneLibraryNode", NodeID.valueOf(summaAppName, 30));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.dashboard.SceneLibraryFolder", NodeID.valueOf(summaAppName, 31));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.stylesheet.StyleSheetNode", NodeID.valueOf(summaAppName, 32));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.stylesheet.CalnoLioDefaultStyleSheetNode", NodeID.valueOf(summaAppName, 33));
		nodeIDsByClassName.put("com.calnolio.summa.database.model.fi.fi_conso2.consolidatedstatement_module.businesslogic.ConsolidatedFinancialStatementNode", NodeID.valueOf(summaAppName, 34));
		// A different package holds a class with the same simple name, ScriptProgramNode, and maps
		// to summa 28 above. Lookup uses the full name, so the two entries do not collide.
		nodeIDsByClassName.put("com.calnolio.summa.database.apps.ScriptProgramNode", NodeIDs.ASSISTANT);
		nodeIDsByClassName.put("com.calnolio.summa.database.apps.AppNode", NodeIDs.APP_NODE);
		nodeIDsByClassName.put("com.calnolio.summa.database.model.fi.fi_conso2.consolidatedstatement_module.businesslogic.MultidimensionalTaskableFolderNode", NodeIDs.MULTIDIMENSIONAL_TASKABLE_FOLDER);
		nodeIDsByClassName.put("com.calnolio.summa.database.model.smartaccounting.SmartAccountingFinancialStatementNode", NodeID.valueOf(summaAppName, 38));
		// This is the last put. Together with the replaced LicensableDOMFileNode entry, it fixes
		// the final content of the map before any lookup.
		nodeIDsByClassName.put("com.calnolio.summa.database.model.excel.reporting.AutomaticTestsExcelReportNode", NodeIDs.AUTOMATIC_TESTS_EXCEL_REPORT);
	}

	/**
	 * Throwing here means the class cannot be instantiated, even through this constructor by
	 * reflection. All access is through the static getNodeID.
	 */
	private XMLLegacyTreeUtil()
	{
		throw new UnsupportedOperationException("snh");
	}

	/**
	 * Looks up the converted class name and returns NodeID.NIL when there is no entry, so callers
	 * test for NIL rather than for null. For example, if the converter returns
	 * "com.calnolio.repository"-style names unchanged, passing the BranchNode name gives
	 * NodeID.valueOf(repositoryAppName, 2), and a name missing from the map gives NodeID.NIL.
	 */
	public static NodeID getNodeID(@NotNull final String pClassName)
	{
		// The conversion runs before the lookup. If the converter turns an older class name into a
		// different one, the key looked up is the converted name, and the original spelling is
		// never checked against the map.
		return nodeIDsByClassName.getOrDefault(XMLClassNameConverter.convertIfConvertable(pClassName), NodeID.NIL);
	}

}
