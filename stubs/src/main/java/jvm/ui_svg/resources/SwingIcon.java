// Stand-in for the maker's library jvm.ui_svg: an icon for Swing, with the named icons of the user interface.
package jvm.ui_svg.resources;

import javax.swing.Icon;

public interface SwingIcon extends Icon {

	ResourceSwingIcon16 Image_16 = new ResourceSwingIcon16("Image_16");
	ResourceSwingIcon16 Label_16 = new ResourceSwingIcon16("Label_16");
	ResourceSwingIcon16 Report_16 = new ResourceSwingIcon16("Report_16");
}
