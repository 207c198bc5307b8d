// Stand-in for the maker's library ln.base_data: a symbol (icon) of the user interface, known by its id; symbols can be stacked or made from a file type.
package ln.base_data.other;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.other.symbol.FileSymbolInformation;
import ln.base_data.other.symbol.MultiSymbolInformation;
import ln.base_data.text.Text;

public class Symbol extends AbstractUnsortableData<Symbol> {

	/** What a symbol is made of. */
	public interface SymbolInformation extends java.io.Serializable {
	}

	/** A symbol that is one icon of the icon set. */
	public static final class IconSymbolInformation implements SymbolInformation {
		private final int iconID;
		private final String name;

		IconSymbolInformation(int iconID, String name) {
			this.iconID = iconID;
			this.name = name;
		}

		public int getIconID() {
			return iconID;
		}

		public String getName() {
			return name;
		}
	}

	/** A symbol drawn as another one, greyed out. */
	public static final class DisabledSymbolInformation implements SymbolInformation {
		private final Symbol symbol;

		DisabledSymbolInformation(Symbol symbol) {
			this.symbol = symbol;
		}

		public Symbol getSymbol() {
			return symbol;
		}
	}

	private static final Map<Integer, Symbol> BY_ID = new ConcurrentHashMap<>();

	public static final Symbol NIL = new Symbol();
	private static final Map<String, Symbol> BY_NAME = new ConcurrentHashMap<>();
	/** Codes an icon symbol by its id; reads an id or a symbol name. */
	public static final DataType<Symbol> TYPE = new BasicDataType<>("Symbol", NIL,
			s -> BY_NAME.containsKey(s.trim()) ? BY_NAME.get(s.trim()) : valueOf(Integer.parseInt(s.trim())));
	public static final Symbol ABORT_16 = icon(1, "ABORT_16");
	public static final Symbol ADD_16 = icon(2, "ADD_16");
	public static final Symbol APPS = icon(3, "APPS");
	public static final Symbol ARROW_LEFT_16 = icon(4, "ARROW_LEFT_16");
	public static final Symbol ARROW_RIGHT_16 = icon(5, "ARROW_RIGHT_16");
	public static final Symbol BII_APPLICATION = icon(6, "BII_APPLICATION");
	public static final Symbol BII_SERVER_LOCK = icon(7, "BII_SERVER_LOCK");
	public static final Symbol BINARY = icon(8, "BINARY");
	public static final Symbol BUG_16 = icon(9, "BUG_16");
	public static final Symbol CERTIFIED_PROFESSIONAL = icon(10, "CERTIFIED_PROFESSIONAL");
	public static final Symbol CHANGEHISTORY_16 = icon(11, "CHANGEHISTORY_16");
	public static final Symbol COMMIT_16 = icon(12, "COMMIT_16");
	public static final Symbol COMPONENT_BLUE_REPLACE_16 = icon(13, "COMPONENT_BLUE_REPLACE_16");
	public static final Symbol CONFIG_16 = icon(14, "CONFIG_16");
	public static final Symbol CONFIG_24 = icon(15, "CONFIG_24");
	public static final Symbol COPY_16 = icon(16, "COPY_16");
	public static final Symbol CORPORATEDESIGN_16 = icon(17, "CORPORATEDESIGN_16");
	public static final Symbol CORPORATEDESIGN_PDFSETTINGS_16 = icon(18, "CORPORATEDESIGN_PDFSETTINGS_16");
	public static final Symbol CREATE_16 = icon(19, "CREATE_16");
	public static final Symbol CURRENCY_16 = icon(20, "CURRENCY_16");
	public static final Symbol CUT_16 = icon(21, "CUT_16");
	public static final Symbol DAILYTASKS_16 = icon(22, "DAILYTASKS_16");
	public static final Symbol DATABASE_16 = icon(23, "DATABASE_16");
	public static final Symbol DEFAULT_16 = icon(24, "DEFAULT_16");
	public static final Symbol DELETE_16 = icon(25, "DELETE_16");
	public static final Symbol DEVIANTYEAR_16 = icon(26, "DEVIANTYEAR_16");
	public static final Symbol DIRECTORY = icon(27, "DIRECTORY");
	public static final Symbol DOCUMENT_16 = icon(28, "DOCUMENT_16");
	public static final Symbol DOWNLOADFILE_16 = icon(29, "DOWNLOADFILE_16");
	public static final Symbol EARTH_16 = icon(30, "EARTH_16");
	public static final Symbol EDIT_16 = icon(31, "EDIT_16");
	public static final Symbol EMPTY_16 = icon(32, "EMPTY_16");
	public static final Symbol ENTRY_GENERATOR_16 = icon(33, "ENTRY_GENERATOR_16");
	public static final Symbol ERROR_16 = icon(34, "ERROR_16");
	public static final Symbol FILE_16 = icon(35, "FILE_16");
	public static final Symbol FILTER_24 = icon(36, "FILTER_24");
	public static final Symbol FIND_16 = icon(37, "FIND_16");
	public static final Symbol FLAG_CHECKERED_16 = icon(38, "FLAG_CHECKERED_16");
	public static final Symbol FLAG_RED_16 = icon(39, "FLAG_RED_16");
	public static final Symbol FOLDER_16 = icon(40, "FOLDER_16");
	public static final Symbol FOLDER_AS_ROOT_16 = icon(41, "FOLDER_AS_ROOT_16");
	public static final Symbol FOLDER_BLUE_16 = icon(42, "FOLDER_BLUE_16");
	public static final Symbol FOLDER_COLLAPSE_16 = icon(43, "FOLDER_COLLAPSE_16");
	public static final Symbol FOLDER_EXPAND_16 = icon(44, "FOLDER_EXPAND_16");
	public static final Symbol FOLDER_EXPANSION_CONTROL_16 = icon(45, "FOLDER_EXPANSION_CONTROL_16");
	public static final Symbol FOLDER_ROOT_16 = icon(46, "FOLDER_ROOT_16");
	public static final Symbol GARBAGE_16 = icon(47, "GARBAGE_16");
	public static final Symbol GLOBAL = icon(48, "GLOBAL");
	public static final Symbol HELP_24 = icon(49, "HELP_24");
	public static final Symbol HYPERLINK_16 = icon(50, "HYPERLINK_16");
	public static final Symbol IMAGE_16 = icon(51, "IMAGE_16");
	public static final Symbol IMAGE_TIP_16 = icon(52, "IMAGE_TIP_16");
	public static final Symbol INFORMATION_16 = icon(53, "INFORMATION_16");
	public static final Symbol JOB_16 = icon(54, "JOB_16");
	public static final Symbol LABEL_16 = icon(55, "LABEL_16");
	public static final Symbol LEGALENTITYPARTNER_16 = icon(56, "LEGALENTITYPARTNER_16");
	public static final Symbol LICENSABLE_NODE_16 = icon(57, "LICENSABLE_NODE_16");
	public static final Symbol LICENSE2_16 = icon(58, "LICENSE2_16");
	public static final Symbol LICENSE3_16 = icon(59, "LICENSE3_16");
	public static final Symbol LICENSE4_16 = icon(60, "LICENSE4_16");
	public static final Symbol LICENSE_16 = icon(61, "LICENSE_16");
	public static final Symbol LOCKED_16 = icon(62, "LOCKED_16");
	public static final Symbol LOCKED_GREEN_16 = icon(63, "LOCKED_GREEN_16");
	public static final Symbol LOGENTRY_16 = icon(64, "LOGENTRY_16");
	public static final Symbol LOGO_CALNOLIO_16 = icon(65, "LOGO_CALNOLIO_16");
	public static final Symbol MAIL_16 = icon(66, "MAIL_16");
	public static final Symbol MAINMENU_16 = icon(67, "MAINMENU_16");
	public static final Symbol MEMORY_16 = icon(68, "MEMORY_16");
	public static final Symbol NETWORKINTERFACE_16 = icon(69, "NETWORKINTERFACE_16");
	public static final Symbol NEWWINDOW_16 = icon(70, "NEWWINDOW_16");
	public static final Symbol NOTE_16 = icon(71, "NOTE_16");
	public static final Symbol OK_16 = icon(72, "OK_16");
	public static final Symbol OPEN_16 = icon(73, "OPEN_16");
	public static final Symbol PASTE_16 = icon(74, "PASTE_16");
	public static final Symbol PORTS_16 = icon(75, "PORTS_16");
	public static final Symbol PROXY_SERVER_16 = icon(76, "PROXY_SERVER_16");
	public static final Symbol REFERENCE_16 = icon(77, "REFERENCE_16");
	public static final Symbol REFRESH_16 = icon(78, "REFRESH_16");
	public static final Symbol REPORT_16 = icon(79, "REPORT_16");
	public static final Symbol SAVE_16 = icon(80, "SAVE_16");
	public static final Symbol SAVE_24 = icon(81, "SAVE_24");
	public static final Symbol SMALL_ADD_16 = icon(82, "SMALL_ADD_16");
	public static final Symbol SMALL_DELETE_16 = icon(83, "SMALL_DELETE_16");
	public static final Symbol SMALL_ERROR_16 = icon(84, "SMALL_ERROR_16");
	public static final Symbol SMALL_OK_16 = icon(85, "SMALL_OK_16");
	public static final Symbol SMALL_WARNING_16 = icon(86, "SMALL_WARNING_16");
	public static final Symbol SORT_16 = icon(87, "SORT_16");
	public static final Symbol SQUARE_BLUE_16 = icon(88, "SQUARE_BLUE_16");
	public static final Symbol SQUARE_YELLOW_16 = icon(89, "SQUARE_YELLOW_16");
	public static final Symbol STAR_YELLOW_16 = icon(90, "STAR_YELLOW_16");
	public static final Symbol STOP_16 = icon(91, "STOP_16");
	public static final Symbol SYNCHRONIZE_16 = icon(92, "SYNCHRONIZE_16");
	public static final Symbol TASKPROJECT_16 = icon(93, "TASKPROJECT_16");
	public static final Symbol TASK_CLOSED_16 = icon(94, "TASK_CLOSED_16");
	public static final Symbol TASK_IN_PROGRESS_16 = icon(95, "TASK_IN_PROGRESS_16");
	public static final Symbol TASK_MYTASKS_16 = icon(96, "TASK_MYTASKS_16");
	public static final Symbol TASK_MYWATCHLIST_16 = icon(97, "TASK_MYWATCHLIST_16");
	public static final Symbol TASK_OPEN_16 = icon(98, "TASK_OPEN_16");
	public static final Symbol TASK_OVEWDUE_16 = icon(99, "TASK_OVEWDUE_16");
	public static final Symbol TASK_PRIORITY_HIGH_16 = icon(100, "TASK_PRIORITY_HIGH_16");
	public static final Symbol TASK_PRIORITY_LOW_16 = icon(101, "TASK_PRIORITY_LOW_16");
	public static final Symbol TIMELEVEL_16 = icon(102, "TIMELEVEL_16");
	public static final Symbol TRANSACTIONTYPE_16 = icon(103, "TRANSACTIONTYPE_16");
	public static final Symbol URL_16 = icon(104, "URL_16");
	public static final Symbol USER_GROUP = icon(105, "USER_GROUP");
	public static final Symbol USER_MAIN = icon(106, "USER_MAIN");
	public static final Symbol VALUATIONLEVEL_16 = icon(107, "VALUATIONLEVEL_16");
	public static final Symbol VIEW_ALL_ACCOUNTS_16 = icon(108, "VIEW_ALL_ACCOUNTS_16");
	public static final Symbol VIEW_DETAIL_LEFT_16 = icon(109, "VIEW_DETAIL_LEFT_16");
	public static final Symbol VIEW_OVERLAY = icon(110, "VIEW_OVERLAY");
	public static final Symbol WARNING_16 = icon(111, "WARNING_16");
	public static final Symbol WARNING_24 = icon(112, "WARNING_24");

	private final SymbolInformation information;

	private Symbol() {
		super(NIL_INSTANCE);
		this.information = null;
	}

	private Symbol(SymbolInformation information) {
		this.information = information;
	}

	private static Symbol icon(int id, String name) {
		Symbol symbol = new Symbol(new IconSymbolInformation(id, name));
		BY_ID.put(id, symbol);
		BY_NAME.put(name, symbol);
		return symbol;
	}

	public static Symbol valueOf(int iconID) {
		Symbol symbol = BY_ID.get(iconID);
		return symbol != null ? symbol : new Symbol(new IconSymbolInformation(iconID, "ICON_" + iconID));
	}

	public static Symbol valueOf(Integer iconID) {
		return iconID == null ? NIL : valueOf(iconID.intValue());
	}

	public static Symbol createCascadingSymbol(Symbol... symbols) {
		return createMultiSymbol(Arrays.asList(symbols));
	}

	public static Symbol createMultiSymbol(List<Symbol> symbols) {
		return new Symbol(new MultiSymbolInformation(new ArrayList<>(symbols)));
	}

	public static Symbol createMultiSymbol(Symbol... symbols) {
		return createMultiSymbol(Arrays.asList(symbols));
	}

	public static Symbol createDisabledSymbol(Symbol symbol) {
		return symbol == null || symbol.isNIL() ? NIL : new Symbol(new DisabledSymbolInformation(symbol));
	}

	public static Symbol createFileSymbol(String fileName, boolean locked) {
		return new Symbol(new FileSymbolInformation(fileName, locked));
	}

	public SymbolInformation getSymbolInformation() {
		return information;
	}

	/** The id of a plain icon symbol, 0 for NIL and composed symbols. */
	public int getIconID() {
		return information instanceof IconSymbolInformation ? ((IconSymbolInformation) information).getIconID() : 0;
	}

	@Override
	public String toString() {
		return information instanceof IconSymbolInformation ? String.valueOf(getIconID()) : super.toString();
	}

	@Override
	public DataType<Symbol> getDataType() {
		return TYPE;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(information instanceof IconSymbolInformation ? ((IconSymbolInformation) information).getName() : information.toString());
	}

	@Override
	protected boolean equalsNotNIL(Symbol o) {
		if (information instanceof IconSymbolInformation && o.information instanceof IconSymbolInformation) {
			return getIconID() == o.getIconID();
		}
		return information.equals(o.information);
	}

	@Override
	protected int hashCodeNotNIL() {
		return information instanceof IconSymbolInformation ? getIconID() : information.hashCode();
	}
}
