// Stand-in for the maker's library ln.ui_node.window: a window of the node UI: title, size, place, focus, root node, preferences.
package ln.ui_node.window;

import java.util.function.BooleanSupplier;

import com.calnolio.base.collection.list.RList;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.float64.ObservableDouble;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.ObservableObject;
import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.IdentifierPath;
import ln.base_preferences.Preferences;
import ln.ui_data.geom.Bounds;
import ln.ui_focus.FocusManager;
import ln.ui_node.UIApplication;
import ln.ui_node.UINode;
import ln.ui_node.event.Action;
import ln.ui_node.inspection.UINodeIndicator;

public interface UIWindow {

	NotNullProperty<Data> propTitle();

	void setOnCloseFunction(BooleanSupplier onClose);

	RList<Action> getActions();

	Preferences getSystemPreferences(IdentifierPath packagePath);

	Preferences getUserPreferences(IdentifierPath packagePath);

	W_ObservableBoolean propScrollable();

	void setSize(int width, int height);

	void setWidth(int width);

	void setLocation(int x, int y);

	Bounds getBounds();

	void requestFocus();

	UIWindowContext getWindowContext();

	ObservableNotNull<DataFormatContext> getDataFormatContext();

	UIApplication getApplication();

	UIParentWindow getParent();

	void pack();

	FocusManager getFocusManager();

	ObservableObject<UINode> getFocusOwner();

	boolean isShowing();

	R_ObservableBoolean getShowing();

	R_ObservableBoolean propFocused();

	W_ObservableBoolean propEnable();

	UINodeIndicator getInspectionPane();

	ObjectProperty<UINode> propRoot();

	void dataFormatContextChanged();

	int getXCoordinate();

	int getYCoordinate();

	void setXCoordinate(int x);

	void setYCoordinate(int y);

	int getWindowHeight();

	int getWindowWidth();

	ObservableDouble getZoomScale();

	EventHandler<KeyEvent> getEventHandler();
}
