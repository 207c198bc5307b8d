/*
 * Abstract base for folder nodes in the tree. New folders get a name, the folder symbol and the
 * standard folder row format. The panel shows a report of the children, and the detail section
 * class is offered only while children exist. The addable child types come from the owning tree,
 * so a folder must already belong to a tree before that is queried. Copying adds nothing and XML
 * export writes no extra attributes.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public abstract class FolderNode extends Node implements Chapter, DefaultObjectGraphMember {

    private static String[] dpSectionClassNames = new String[] {"com.calnolio.sarah.client.tree.FolderNodeDPSection"};

	/**
	 * Public and not final, so reassigning it changes the symbol only for folders constructed
	 * afterwards.
	 */
	public static Symbol DEFAULT_SYMBOL = Symbol.FOLDER_16;

    private static int unusedCounter = 0;

    protected FolderNode() {
    	// A default folder gets the NIL name, without translation.
    	this((NameData) Name.NIL);
    }

    protected FolderNode(@NotNull NameData name) {
    	this(name, false);
   	}

    @SuppressWarnings("SameParameterValue")
	protected FolderNode(@NotNull NameData name, boolean translate) {
    	super();
    	// The init() hook runs before the name and symbol are set, and also in the element
    	// constructor, but not in the log or instance constructors.
    	init();
        setName(name, translate);
		setSymbol(DEFAULT_SYMBOL);
		setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
    }

    protected FolderNode(LNElement element) {
        super(element);
		init();
    }

	@SuppressWarnings("static-method")
	public MediaDocument getMediaDocument() {
		return new MediaDocument();
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData() {
		Map<String, Object> data = super.getPanelData();
		data.put("elementTable", createChildrenReport());
		return data;
	}

	@SuppressWarnings("ParameterHidesMemberVariable")
	public NameData getName(UITranslationService translationService) {
		// The translation service is ignored; the stored name is returned unchanged.
		return getNameData();
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
		// With no children, null is passed, so no section class is listed.
		String[] javaClassNames = getChildCount() > 0 ? dpSectionClassNames : null;
		return DPSectionJavaClassNameInfo.create(true, javaClassNames);
	}

	@Override
	protected AddableChildrenConfig getAddableChildrenConfig() {
		Tree tree = getTree();
		if(tree == null) {
			// A folder that is not in a tree cannot say what children it accepts and throws
			// instead.
			throw new IllegalStateException("no tree for '" + this + "' found!");
		}
		return tree.getAddableChildrenConfig();
	}

	/**
	 * Folder copies take no extra state from the original.
	 */
	@SuppressWarnings("NullableProblems")
	@Override
	protected void configureNode(@NotNull CopyContext context, @NotNull Node node) {

	}

	protected void init() {
        // nothing to do.
    }

	@SuppressWarnings("EmptyMethod")

	@Override
	protected void fillXMLElement2(LNElement element) {
		// intentional empty
	}

	public FolderNode(LogConstructorElement element) {
		super(element);
	}

	public FolderNode(InstanceConstructorElement element) {
		super(element);
	}
}
