// Stand-in for the maker's library com.calnolio.healthcheck: collects the facts of the user interface (screens, scaling, look and feel).
package com.calnolio.healthcheck.plugins;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Optional;

import javax.swing.UIManager;

import com.calnolio.healthcheck.model.HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public abstract class AbstractUserInterfaceHealthCheckPlugin extends RepeatingHealthCheckPlugin<JsonNode> {

	protected final JsonNodeFactory jsonNodeFactory = JsonNodeFactory.instance;

	protected AbstractUserInterfaceHealthCheckPlugin() {
		super(24, IntervalType.HOURS);
	}

	@Override
	public Optional<JsonNode> generateHealthCheckData() {
		if (GraphicsEnvironment.isHeadless()) {
			return Optional.empty();
		}
		ObjectNode node = jsonNodeFactory.objectNode();
		node.put("screens", GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length);
		node.put("screenResolution", Toolkit.getDefaultToolkit().getScreenResolution());
		node.put("lookAndFeel", UIManager.getLookAndFeel() == null ? "" : UIManager.getLookAndFeel().getName());
		return Optional.of(node);
	}
}
