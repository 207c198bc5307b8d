/*
 * Corporate design node for an image file, built either from a name and filename or from an
 * imported XML element, each time with an image icon. It reports the CORPORATE_DESIGN_IMAGE node
 * ID, names one client class for its DP section and creates empty instances for copying. It adds
 * no index beyond the inherited indexing.
 */
package com.calnolio.sarah.database.model.corporatedesign.elements;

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

public class CorporateDesignImageResource extends CorporateDesignResource implements DefaultObjectGraphMember {
	public CorporateDesignImageResource(Name name, String filename) {
		super(name, filename, Symbol.IMAGE_16);
	}

	public CorporateDesignImageResource(LNElement element) {
		super(element, SwingIcon.Image_16);
	}

	/**
	 * The single client class name that getDPSectionJavaClassNames passes to
	 * DPSectionJavaClassNameInfo.create.
	 */
	private static String[] DP_SECTION_CLASS_NAMES = {"com.calnolio.sarah.client.corporatedesign.resources.CorporateDesignImageDPSection"};
	private static int DP_SECTION_VERSION = 0;

	private CorporateDesignImageResource() {
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.CORPORATE_DESIGN_IMAGE;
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
		return new CorporateDesignImageResource();
	}

	@SuppressWarnings("unussed")
	public CorporateDesignImageResource(LogConstructorElement _ln_logCon) {
		super(_ln_logCon);
	}

	@SuppressWarnings("unussed")
	public CorporateDesignImageResource(InstanceConstructorElement _ln_snapCon) {
		super(_ln_snapCon);
	}
}
