/*
 * Corporate design node for a font file, built either from a name and filename or from an imported
 * XML element, each time with a label icon. It reports the CORPORATE_DESIGN_FONT node ID and,
 * unlike the image resource, also keeps itself in a dedicated font class index alongside the
 * inherited indexing.
 */
package com.calnolio.sarah.database.model.corporatedesign.elements;

import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

public class CorporateDesignFontResource extends CorporateDesignResource implements DefaultObjectGraphMember {
	public CorporateDesignFontResource(Name name, String filename) {
		super(name, filename, Symbol.LABEL_16);
	}

	public CorporateDesignFontResource(LNElement element) {
		super(element, SwingIcon.Label_16);
	}

	/**
	 * The single client class name that getDPSectionJavaClassNames passes to
	 * DPSectionJavaClassNameInfo.create.
	 */
	private static String[] DP_SECTION_CLASS_NAMES = {"com.calnolio.sarah.client.corporatedesign.resources.CorporateDesignFontDPSection"};
	private static int DP_SECTION_VERSION = 0;

	private CorporateDesignFontResource() {
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.CORPORATE_DESIGN_FONT;
	}

	@Override
	protected void addToIndex() {
		// The inherited indexing runs first, then the node is registered in the font class index;
		// removeFromIndex undoes both steps in the same order.
		super.addToIndex();
		IndexManager.current().getCorporateDesignFontResourceClassIndex().getOrAdd(this);
	}

	@Override
	protected void removeFromIndex() {
		super.removeFromIndex();
		IndexManager.current().getCorporateDesignFontResourceClassIndex().remove(this);
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
		return DPSectionJavaClassNameInfo.create(DP_SECTION_CLASS_NAMES);
	}

	/**
	 * Copies start from the private no-argument constructor; the CopyContext is not consulted
	 * here.
	 */
	@Override
	protected HierarchyElement newInstance(CopyContext copyContext) {
		return new CorporateDesignFontResource();
	}

	@SuppressWarnings("unussed")
	public CorporateDesignFontResource(LogConstructorElement _ln_logCon) {
		super(_ln_logCon);
	}

	@SuppressWarnings("unussed")
	public CorporateDesignFontResource(InstanceConstructorElement _ln_snapCon) {
		super(_ln_snapCon);
	}
}
