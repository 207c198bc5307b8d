/*
 * A section model that, after the default load, rewrites "fileType" into a label combining the
 * description of the node's file icon with the loaded type text. It then clears the changed flag,
 * so the derived value does not count as an edit.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.util.SymbolUtil;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import java.util.List;

import javax.swing.ImageIcon;

import jvm.ui_svg.resources.FileSwingIcon16;
import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.other.Symbol;
import ln.base_data.other.symbol.FileSymbolInformation;
import ln.base_data.other.symbol.MultiSymbolInformation;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class FileNode2DPSectionModel extends DefaultDPSectionModel {

    @Override
    public void loadData() throws LoadDataException {
        super.loadData();
        
        IdentifiableView node = getCurrentExplorerNode();
        // Only checked when assertions are enabled; resolveFileType would fail on a null node.
        assert node != null : "snh: load model only if detail section is visible";
        
        set("fileType", resolveFileType(node, (Text) get("fileType")));
        
        // Without this reset, the rewritten fileType would mark the freshly loaded model as
        // changed.
        propHasChanged().set(false);
    }

	// combines the description of the file icon with the given file type
	private @NotNull
	Text resolveFileType(@NotNull IdentifiableView view, @NotNull Text mimeType)
	{
		Symbol		symbol		= view.getSymbol();
		Text		iconType	= describeFileIcon(symbol);
		
		// If there is no icon description, the loaded type is kept unchanged.
		if (iconType.isNIL())
			return mimeType;

		// The icon text replaces the type when it already contains it; otherwise the two are
		// joined. For example, icon "PDF Document" with type "PDF" gives "PDF Document", and with
		// type "application/x" gives "PDF Document application/x".
		return iconType.stringValue().contains(mimeType.stringValue())
			   ? iconType
			   : Text.safeValueOf(iconType.stringValue() + " " + mimeType.stringValue());
	}

	private @NotNull
	Text describeFileIcon(@NotNull Symbol symbol)
	{
		SwingIcon	ui	= SymbolUtil.toSwingIcon(findFileSymbol(symbol));
		
		// Only a FileSwingIcon16 that wraps an ImageIcon supplies a description; any other icon
		// yields NIL.
		if (ui instanceof FileSwingIcon16 && ((FileSwingIcon16)ui).getIcon() instanceof ImageIcon)
			return Text.safeValueOf(((ImageIcon)((FileSwingIcon16)ui).getIcon()).getDescription());
		
		return Text.NIL;
	}
	
	private @NotNull
	Symbol findFileSymbol(@NotNull Symbol symbol)
	{
		Symbol.SymbolInformation info = symbol.getSymbolInformation();
		
		// The first child that is either a file symbol or a nested multi symbol decides the
		// result. A nested one returns its recursive result without checking later siblings.
		if (info instanceof MultiSymbolInformation)
			for (Symbol child : (List<Symbol>) (List) ((MultiSymbolInformation)info).getSymbolList())
				if (child.getSymbolInformation() instanceof FileSymbolInformation)
					return child;
				else if(child.getSymbolInformation() instanceof MultiSymbolInformation)
					return findFileSymbol(child);
		
		// This is the fallback when no child matches or the symbol is not a multi symbol.
		return symbol;
	}
}
