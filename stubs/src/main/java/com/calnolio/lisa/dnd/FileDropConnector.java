// Stand-in for the maker's library com.calnolio.lisa.dnd: lets files be dropped onto a component (AWT drag and drop) and hands the accepted ones on.
package com.calnolio.lisa.dnd;

public class FileDropConnector  {

	private final java.awt.Component component;
	private final java.io.FileFilter filter;
	private final java.util.function.Consumer<java.util.List<java.io.File>> consumer;
	private java.awt.dnd.DropTarget dropTarget;

	private FileDropConnector(java.awt.Component component, java.io.FileFilter filter, java.util.function.Consumer<java.util.List<java.io.File>> consumer) {
		this.component = component;
		this.filter = filter;
		this.consumer = consumer;
	}

	/** A connector that hands the accepted files of a drop onto the component to the consumer, once activated. */
	public static FileDropConnector createMultiFilesConnector(java.awt.Component component, java.io.FileFilter filter, java.util.function.Consumer<java.util.List<java.io.File>> consumer) {
		return new FileDropConnector(component, filter, consumer);
	}

	public void activate() {
		if (dropTarget != null || java.awt.GraphicsEnvironment.isHeadless()) {
			return;
		}
		dropTarget = new java.awt.dnd.DropTarget(component, new java.awt.dnd.DropTargetAdapter() {
			@Override
			@SuppressWarnings("unchecked")
			public void drop(java.awt.dnd.DropTargetDropEvent event) {
				if (!event.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor)) {
					event.rejectDrop();
					return;
				}
				event.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY);
				try {
					java.util.List<java.io.File> files = new java.util.ArrayList<>();
					for (java.io.File f : (java.util.List<java.io.File>) event.getTransferable().getTransferData(java.awt.datatransfer.DataFlavor.javaFileListFlavor)) {
						if (f.isFile() && filter.accept(f)) {
							files.add(f);
						}
					}
					if (!files.isEmpty()) {
						consumer.accept(files);
					}
					event.dropComplete(true);
				} catch (java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException e) {
					event.dropComplete(false);
				}
			}
		});
	}

	public void deactivate() {
		if (dropTarget != null) {
			component.setDropTarget(null);
			dropTarget = null;
		}
	}
}
