package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

/**
 * Special {@link TreeDataNode} that knows the project it belongs to.
 */
public class TaskProjectFolderTreeDataNode extends TreeDataNode {
	
	private final long projectOID;
	private final boolean translateName;
	
	public TaskProjectFolderTreeDataNode(long oid, @NotNull NameData<?> name, String scopeId, long projectOID, URIPath absolutePath, boolean translateName) {
		super(oid, name, scopeId, absolutePath);
		this.projectOID = projectOID;
		this.translateName = translateName;
	}
	
	public long getProjectOID() {
		return projectOID;
	}
	
	/**
	 * Top level nodes are translated with the model locale of the project.
	 */
	@Override
	@NotNull
	public Data<?> toData(@NotNull DataFormatContext context) {
		// Only nodes without a parent are translated with the project's model locale. The
		// translation uses the given format context. Deeper nodes keep the default rendering.
		if(getParent() == null) {
			// top level => localized
			return ModelLocaleManager.getInstance().translate(getProjectOID(), getNameData(),
				context);
		}
		return super.toData(context);
	}
	
	/**
	 * If enabled, the name is translated with the model locale of the project in the current UI locale.
	 */
	@Override
	@NotNull
	public NameData<?> getNameData() {
		// When enabled, the name is translated with the current UI locale. At top level toData
		// translates this already translated name a second time.
		if(translateName) {
			return ModelLocaleManager.getInstance().translate(getProjectOID(), super.getNameData(),
				UILocaleManager.getUILocale());
		} else {
			return super.getNameData();
		}
	}
}
