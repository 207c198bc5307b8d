// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a section that only shows why its real section could not be made.
package com.calnolio.lisa.applicationframe.section;

import java.awt.BorderLayout;

import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;

import ln.base_data.Data;
import ln.base_data.text.NameData;
import ln.ui_x.XWindow;

public class ErrorMessageSection extends LNPanel implements Section<Object, Object> {

	private final NameData<?> name;
	private final String key;
	private final MultiLineLabel messageLabel = new MultiLineLabel();

	public ErrorMessageSection(XWindow window, NameData<?> name, String key) {
		super(new BorderLayout());
		this.name = name;
		this.key = key;
		add(messageLabel, BorderLayout.CENTER);
	}

	public void setMessage(Data<?> message) {
		messageLabel.setTextAsData(message);
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public NameData<?> getSectionName() {
		return name;
	}

	@Override
	public NavigationController getNavigationController() {
		return null;
	}
}
