/*
 * Declares the remote folder operations of a packaged-response servlet: creating a folder of a
 * given FolderType under a parent OID, sorting a parent's children, changing icon, row format or
 * name of an identifiable by OID, and pasting nodes below a target. FolderType ties each constant
 * to a fully qualified class name string, and a static map lets callers go from such a name back
 * to its constant. Every operation returns void and reports failure only through
 * ServerAccessException. Each carries a method key and a kind annotation such as @Create, @Update
 * or @ExecuteWriting.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

@Servlet(1570)
public interface FolderServlet extends PackagedResponseServlet {

    /**
     * Three-valued state passed as the first argument of executeWritingSortChildren.
     */
    public enum AlphabeticallySortType {
        SELECTED,
        DESELECTED,
        NOT_SUPPORTED
    }

    /**
     * Each constant stores the class name string given in its constructor call; getFolderClassName
     * and fromClassName convert in the two directions.
     */
    public enum FolderType {

        AUDIT_TRAIL_FOLDER("com.calnolio.summa.database.model.businessevent.audittrail.AuditTrailFolder"),
        BLUEPRINT_FOLDER("com.calnolio.sarah.database.apps.BlueprintFolder"),
        DATA_TRANSFORMATION_FOLDER("com.calnolio.summa.database.model.importwarehouse.DataTransformationFolder"),
        DEFAULT_WORKSPACE_FOLDER("com.calnolio.sarah.database.model.workspace.DefaultWorkspaceFolder"),
        ETL_PROCESS_NODE_FOLDER("com.calnolio.summa.database.model.importwarehouse.ETLProcessNodeFolder"),
        EXECUTION_CONFIGURATION_FOLDER("com.calnolio.summa.database.model.importwarehouse.ExecutionConfigurationFolder"),
        FAVORITE_FOLDER("com.calnolio.user.database.model.FavoriteFolder"),
        FINANCIAL_CUBE_FOLDER("com.calnolio.summa.database.model.biintegration.financialcubes.FinancialCubeFolder"),
        FINANCIAL_DIMENSION_FOLDER("com.calnolio.summa.database.model.biintegration.financialdimensions.FinancialDimensionFolder"),
        IMPORT_CONFIGURATION_FOLDER("com.calnolio.summa.database.model.susaimport.ImportConfigurationFolder"),
        IMPORT_FOLDER("com.calnolio.summa.database.model.susaimport.ImportFolder"),
        PERSISTENT_ATTRIBUTE_FOLDER("com.calnolio.sarah.database.model.attribute.PersistentAttributeFolder"),
        PERSISTENT_CURRENCY_CONVERSION_FOLDER("com.calnolio.summa.database.model.fi.fi_currency2.businesslogic.currencyconversion.PersistentCurrencyConversionFolder"),
        PERSISTENT_DISPLAY_CURRENCY_FOLDER("com.calnolio.summa.database.model.fi.fi_currency2.businesslogic.displaycurrency.PersistentDisplayCurrencyFolder"),
        PERSISTENT_FINANCIAL_VIEW_CONFIG_FOLDER("com.calnolio.summa.database.model.financial.viewconfig.PersistentFinancialViewConfigFolder"),
        PERSISTENT_TEXT_TEMPLATE_FOLDER("com.calnolio.sarah.database.model.tree.doc.PersistentTextTemplateFolder"),
        PERSISTENT_TRANSACTION_CURRENCY_FOLDER("com.calnolio.summa.database.model.fi.fi_currency2.businesslogic.transactioncurrency.PersistentTransactionCurrencyFolder"),
        SCRIPT_FOLDER("com.calnolio.summa.database.model.script.ScriptFolder"),
        TIME_LEVEL_FOLDER("com.calnolio.summa.database.model.datalevel.TimeLevelFolder"),
        USER_FOLDER("com.calnolio.user.database.model.UserFolder"),
        USER_GROUP_FOLDER("com.calnolio.user.database.model.UserGroupFolder"),
        VALUATION_LEVEL_DELTA_FOLDER("com.calnolio.summa.database.model.datalevel.ValuationLevelDeltaFolder"),
        VALUATION_LEVEL_GROUP_FOLDER("com.calnolio.summa.database.model.datalevel.ValuationLevelGroupFolder"),
        VIRTUAL_DATABASE_FOLDER("com.calnolio.summa.database.model.biintegration.virtualdatabases.VirtualDatabaseFolder");

        private final @NotNull String folderClassName;
        /**
         * Filled in the static block below, not in the constructor: enum constants are constructed
         * before the enum's other static fields are initialised, so this map would still be null
         * inside the constructor. All class names are distinct, so the map holds one entry per
         * constant; a repeated name would make the later constant overwrite the earlier one.
         */
        private static @NotNull Map<String, FolderType> folderTypesByClassName = new HashMap<>();

        // build a lookup map to find a type through a class name
        static {
            // Runs after every constant and the map field exist, so values() and put are both
            // usable here.
            for (FolderType type : FolderType.values()) {
                folderTypesByClassName.put(type.folderClassName, type);
            }
        }

        private FolderType(String folderClassName) {
            this.folderClassName = folderClassName;
        }

        public String getFolderClassName() {
            return folderClassName;
        }

        /**
         * Exact, case-sensitive HashMap lookup, e.g.
         * fromClassName(USER_FOLDER.getFolderClassName()) returns USER_FOLDER. The assert fires
         * only when assertions are enabled; without them an unknown name, or null, makes get
         * return null.
         */
        @NotNull
        public static FolderType fromClassName(String className) {
            assert folderTypesByClassName.containsKey(className) : "snh: No FolderType for className";
            return folderTypesByClassName.get(className);
        }

    }

    /**
     * The kind of folder is chosen by folderType, its name by name, and its place by the parent
     * node's OID.
     */
    @MethodKey(1571)
    @Create
    public void createFolder(@NotNull FolderType folderType, NameData name, long parentOID)
            throws ServerAccessException;

    /**
     * treeDataNodes is a raw List, so the compiler does not check its element type; it travels
     * with the sort state and the OID of the parent whose children are sorted.
     */
    @MethodKey(1598)
    @ExecuteWriting
    public void executeWritingSortChildren(@NotNull AlphabeticallySortType alphabeticallySortType, long parentOID,
            @NotNull List treeDataNodes) throws ServerAccessException;

    /**
     * updateIcon and updateRowFormatID each change one property of the node given by oid;
     * updateIdentifiable below takes both values in one call.
     */
    @MethodKey(1700)
    @Update
    public void updateIcon(long oid, @NotNull Symbol icon) throws ServerAccessException;

    @MethodKey(1701)
    @Update
    public void updateRowFormatID(long oid, int rowFormatID) throws ServerAccessException;

    @MethodKey(2065)
    @Update
    public void updateIdentifiable(long oid, @NotNull NameData nameData, boolean forceName,
            boolean editName, Symbol icon, boolean editSymbol, int rowFormatID)
            throws ServerAccessException;

    /**
     * Pastes copiedOID below targetOID. cut is passed through unchanged.
     */
    @MethodKey(1688)
    @ExecuteWriting
    public void executeWritingPasteChild(long copiedOID, long targetOID, boolean cut)
            throws ServerAccessException;

    /**
     * Pastes the listed nodes below target.
     */
    @MethodKey(2064)
    @ExecuteWriting
    public void executeWritingPasteNode(@NotNull TreeDataNode target,
            @NotNull List<TreeDataNode> treeDataNodes, boolean cut) throws ServerAccessException;

}
