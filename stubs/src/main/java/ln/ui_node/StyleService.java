// Stand-in for the maker's library ln.ui_node: the style service; its document model keeps the root nodes whose styles it serves.
package ln.ui_node;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import ln.ui_node.styling.StyleableUINode;

public class StyleService  {

	private static final StyleService INSTANCE = new StyleService();

	/** The styleable nodes that take part in styling. */
	public static class DocumentModel {
		private final Set<StyleableUINode> roots = new CopyOnWriteArraySet<>();

		public void initRoot(StyleableUINode root) {
			roots.add(root);
		}

		public void removeStyleableUINode(StyleableUINode node) {
			roots.remove(node);
		}
	}

	public static class UINodeStyleSheetManager {
		private final DocumentModel documentModel = new DocumentModel();

		public DocumentModel getDocumentModel() {
			return documentModel;
		}
	}

	private final UINodeStyleSheetManager styleSheetManager = new UINodeStyleSheetManager();

	public static StyleService get() {
		return INSTANCE;
	}

	public UINodeStyleSheetManager getUINodeStyleSheetManager() {
		return styleSheetManager;
	}
}
