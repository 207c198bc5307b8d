// Stand-in for the maker's library com.calnolio.lisa.ui: the one controller of the Swing UI: its application containers, view settings and hooks of the program.
package com.calnolio.lisa.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.calnolio.lib.platform.ApplicationListener;
import com.calnolio.lisa.application.viewconfig.UserViewConfig;
import com.calnolio.lisa.applicationframe.ApplicationFrameProperties;
import com.calnolio.lisa.applicationframe.DefaultUIComponent;
import com.calnolio.lisa.applicationframe.FrameUIContainer;
import com.calnolio.lisa.applicationframe.SectionManager;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.editcontrol.EditControl;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PDFPrintProperties;
import com.calnolio.lisa.util.print.PrintContext;
import com.calnolio.lisa.widgets.menutree.MenuNode;

import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_node.UIApplication;
import ln.ui_x.frame.FrameBuilder;
import ln.ui_x.frame.XFrame;

public abstract class UIController extends ln.application.AbstractApplicationComponent<UIController> {

	public static final ln.application.ApplicationComponentID<UIController> APPLICATION_COMPONENT_ID = ln.application.ApplicationComponentID.createWithApplicationComponentClass(UIController.class);

	private static UIController instance;

	private final UserViewConfig userViewConfig;
	private final EditControl editControl = new EditControl();
	private final List<UIContainer> containers = new ArrayList<>();
	private UIContainer currentUIContainer;

	/** Swing's own dialogs (confirmations, file choosers) speak the UI's language, e.g. "Ja" and "Nein". */
	protected UIController(UserViewConfig userViewConfig) {
		this.userViewConfig = userViewConfig;
		instance = this;
		javax.swing.JComponent.setDefaultLocale(com.calnolio.lisa.locale.UILocaleManager.getTranslationService().getDataFormatContext().getLocale());
	}

	public static UIController getInstance() {
		return instance;
	}

	public static boolean isInstalled() {
		return instance != null;
	}

	@Override
	protected void executeStart() {
	}

	@Override
	protected void executePrepareStop() {
	}

	/** Closes the application frames that are still open. */
	@Override
	protected void executeStop() {
		List<UIContainer> open = new ArrayList<>(containers);
		// they leave the list first, so that their closing does not end the program once more
		containers.clear();
		for (UIContainer c : open) {
			if (c.getXWindow() instanceof java.awt.Window) {
				((java.awt.Window) c.getXWindow()).dispose();
			}
		}
	}

	/** Brings the current application frame to the front. */
	public void bringToFront() {
		UIContainer c = getCurrentUIContainer();
		if (c != null && c.getXWindow() instanceof java.awt.Window) {
			((java.awt.Window) c.getXWindow()).toFront();
		}
	}

	public UserViewConfig getUserViewConfig() {
		return userViewConfig;
	}

	public EditControl getEditControl() {
		return editControl;
	}

	public UIContainer getCurrentUIContainer() {
		return currentUIContainer;
	}

	/** Opens a new application frame; the initializer fills its container before it is shown. */
	public UIContainer createUIContainer(ApplicationFrameProperties properties, Consumer<UIContainer> initializer) {
		XFrame frame = new FrameBuilder().title(Text.valueOf("")).symbol(getApplicationFrameSymbol()).create();
		FrameUIContainer container = new FrameUIContainer(frame, properties);
		// Closing a frame drops its container; closing the last one ends the program, which logs off as it stops.
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosed(java.awt.event.WindowEvent e) {
				if (!containers.remove(container)) {
					return;
				}
				if (containers.isEmpty()) {
					ln.application.Application.shutdown(0);
				} else if (currentUIContainer == container) {
					currentUIContainer = containers.get(containers.size() - 1);
				}
			}
		});
		SectionManager sectionManager = new SectionManager(container.createSectionGeneratorConfig());
		container.setContent(new DefaultUIComponent(container, new DefaultUIContext(frame, container), new NavigationManager(), sectionManager), null);
		// The frame shows the current section in its middle.
		sectionManager.getPropertyChangeFacade().addPropertyChangeListener(SectionManager.CURRENT_SECTION, event -> {
			java.awt.Component center = ((java.awt.BorderLayout) container.getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
			if (center != null) {
				container.remove(center);
			}
			Section<?, ?> section = (Section<?, ?>) event.getNewValue();
			if (section != null && section.getPanel() != null) {
				container.add(section.getPanel(), java.awt.BorderLayout.CENTER);
			}
			container.revalidate();
			container.repaint();
		});
		containers.add(container);
		currentUIContainer = container;
		if (initializer != null) {
			initializer.accept(container);
		}
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		return container;
	}

	public UIContainer[] getUIContainers() {
		return containers.toArray(new UIContainer[0]);
	}

	public AbstractUserAction createOpenHyperlinkUserAction(UIContext context, String url, boolean active) {
		return new AbstractUserAction(context, Text.valueOf(url)) {
			@Override
			protected void doExecute(java.awt.event.ActionEvent e) {
				try {
					java.awt.Desktop.getDesktop().browse(java.net.URI.create(url));
				} catch (java.io.IOException | UnsupportedOperationException ex) {
					// no browser to open the link in
				}
			}
		};
	}

	public abstract Symbol getApplicationFrameSymbol();

	public UIApplication getUIApplication() {
		return null;
	}

	public HeaderFooter getDefaultFooter() {
		return null;
	}

	public PDFPrintProperties[] getPDFPrintingPropertiesList() {
		return new PDFPrintProperties[0];
	}

	protected String createString(PrintContext context) {
		return "";
	}

	public MenuNode createMenuNodeForNonRemovableSection(String sectionName) {
		return null;
	}

	public boolean isAutoRemovableSection(String sectionName) {
		return true;
	}

	protected ApplicationListener createApplicationListener() {
		return null;
	}

	protected void handleStatusBar(UIContainer container, boolean loggedIn) {
	}

	protected void initExceptionHandler() {
	}
}
