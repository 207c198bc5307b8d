/**
 * Declares the sarah_client module. It reads the ln base libraries, the CalnoLio actor, HTTP,
 * platform and app modules, and JavaFX, Swing and Jackson. It exports its client packages and
 * takes part in ServiceLoader both as consumer and as provider. Because the module is open, every
 * package in it is open to deep reflection at run time, while the exported ones are also
 * accessible at compile time.
 */
open module sarah_client {
	requires ln.ui_worker;
	requires ln.imdb;
	requires ln.ui_focus;
	requires dom;
	requires javafx.web;
	requires ln.source;
	requires annotations;
	requires ln.application;
	requires ln.base_reflection;
	requires ln.ui_visual;
	requires ln.ui_node;
	requires ln.base_lang;
	requires app.designer;
	// Provides AWT and Swing.
	requires java.desktop;
	requires ln.ui_clipboard;
	requires _vm;
	requires lib.platform;
	requires ln.xml;
	requires ln.base_preferences;
	requires ln.base_concurrency;
	requires ln.ui_data;
	requires ln.base_util;
	requires com.calnolio.actor;
	requires com.calnolio.actor_stage;
	requires com.calnolio.base;
	requires com.calnolio.program;
	requires com.calnolio.http;
	requires com.calnolio.http_actor;
	requires lib.program_base;
	requires app.ui;
	requires ln.base_binding;
	requires ln.ui_svg;
	// Bridges JavaFX and Swing, so JavaFX content can be embedded in Swing components and Swing
	// components in JavaFX scenes.
	requires javafx.swing;
	requires com.fasterxml.jackson.core;
	requires com.fasterxml.jackson.databind;
	// Exports the JDK internal packages sun.misc and sun.reflect, including sun.misc.Unsafe.
	requires jdk.unsupported;
	requires ln.expression;
	// Provides the Java GSS-API classes in org.ietf.jgss.
	requires java.security.jgss;
	requires ln.base_data;
	requires ln.mail;
	requires ln.base_io_old;
	requires javafx.graphics;
	requires ln.base_connection;
	requires ln.base_log;
	requires sarah_shared;
	requires ln.ui_x;
	requires identifiable_shared;
	requires ln.modeling;
	requires com.calnolio.ui_scaling;
	requires com.calnolio.ui_util;
	// Adds the JDK-specific extensions of java.lang.management found in com.sun.management.
	requires jdk.management;
	requires user_shared;
	requires com.fasterxml.jackson.annotation;
	requires healthcheck;
	requires com.calnolio.document;
	requires com.calnolio.component;
	requires com.calnolio.log;
	requires com.calnolio.awt;
	requires com.calnolio.fi_app_ui;
	requires com.calnolio.platform_client;
	requires com.calnolio.platform_api;
	requires com.calnolio.platform_ui;
	requires com.calnolio.app_api_base;
	requires com.calnolio.app_shared_common;
	requires com.calnolio.fi_api;
	requires com.calnolio.fi_app_integration;
	requires com.calnolio.app_client_base;
	// Only exported packages are accessible to other modules at compile time; reflection reaches
	// every package anyway because the module is open.
	exports com.calnolio.sarah.client.actor;
	exports com.calnolio.sarah.client.sections;
	exports com.calnolio.sarah.client.dialogs;
	exports com.calnolio.sarah.client.sections.attribute;
	exports com.calnolio.sarah.client.log;
	exports com.calnolio.sarah.client.session;
	exports com.calnolio.sarah.client.viewconfig;
	exports com.calnolio.sarah.client.tree;
	exports com.calnolio.sarah.client.locale;
	exports com.calnolio.sarah.client.speedtest;
	exports com.calnolio.sarah.client.user;
	exports com.calnolio.sarah.client.sections.folder;
	exports com.calnolio.sarah.client.task;
	exports com.calnolio.sarah.client.tree.treemanager;
	exports com.calnolio.sarah.client.welcomeSection;
	exports com.calnolio.sarah.client.communication.framework.servlet;
	exports com.calnolio.sarah.client.period;
	exports com.calnolio.sarah.client.favorite;
	exports com.calnolio.sarah.client.task.widgets;
	exports com.calnolio.sarah.client.visuals;
	exports com.calnolio.sarah.client.search;
	exports com.calnolio.sarah.client.report;
	exports com.calnolio.sarah.client.communication;
	exports com.calnolio.sarah.client.view.viewfiltertreemodel;
	exports com.calnolio.sarah.client.corporatedesign.general;
	exports com.calnolio.sarah.client.state;
	exports com.calnolio.sarah.client.workspace;
	exports com.calnolio.sarah.client.apps;
	exports com.calnolio.sarah.client.apps.access;
	exports com.calnolio.sarah.client.apps.section;
	exports com.calnolio.sarah.client.communication.framework.rest;
	exports com.calnolio.sarah.client.communication.framework;
	exports com.calnolio.sarah.client.misc.uilanguageformatting;
	exports com.calnolio.sarah.client.autoexecute;
	exports com.calnolio.sarah.client.communication.framework.datamodel;
	exports com.calnolio.sarah.client.help;
	exports com.calnolio.sarah.client.tree.taskMarkerConfiguration;
	exports com.calnolio.sarah.client;
	exports com.calnolio.sarah.client.doc;
	exports com.calnolio.sarah.client.tree.texttemplate;
	exports com.calnolio.sarah.client.tree.nodetype;
	exports com.calnolio.sarah.client.corporatedesign.resources;
	exports com.calnolio.sarah.client.view;
	exports com.calnolio.sarah.client.corporatedesign;
	exports com.calnolio.sarah.client.misc;
	exports com.calnolio.sarah.client.sections.project;
	exports com.calnolio.sarah.client.communication.framework.internal;
	exports com.calnolio.sarah.client.proxy;
	exports com.calnolio.sarah.client.config;
	exports com.calnolio.sarah.client.communication.file;
	exports com.calnolio.sarah.client.logback;
	exports com.calnolio.sarah.client.healthcheck;
	exports com.calnolio.sarah.client.masterslave;
	exports com.calnolio.sarah.client.useraction;
	exports com.calnolio.sarah.client.healthcheck.config;
	exports com.calnolio.sarah.client.healthcheck.plugins;
	exports com.calnolio.sarah.client.apps.access.ui;
	exports com.calnolio.sarah.client.apps.access.ui.processlogger;
	exports com.calnolio.sarah.client.apps.action;
	// Each uses clause lets code in this module look up implementations of that interface through
	// ServiceLoader. Without the clause, ServiceLoader throws ServiceConfigurationError for that
	// interface in a named module.
	uses com.calnolio.lisa.spi.VersionService;
	uses calnolio.service.connection.ConnectionService;
	// NodeMetaInfoService is both used and provided here, so SarahNodeMetaInfoService is among the
	// providers this module's own lookup finds.
	uses com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoService;
	uses com.calnolio.sarah.client.healthcheck.plugins.ClientHealthCheckPlugin;
	uses com.calnolio.sarah.client.healthcheck.plugins.AdminHealthCheckPlugin;
	// HealthCheckPlugin is likewise used and provided, so a lookup from this module also yields
	// the six plugins listed below.
	uses com.calnolio.healthcheck.plugins.HealthCheckPlugin;
	uses com.calnolio.app_descriptor.AppDescriptorService;
	// Each provides clause registers the named class as a ServiceLoader implementation. That class
	// needs a public no-argument constructor or a public static provider method, but its package
	// need not be exported, as with _implementation here.
	provides com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoService with com.calnolio.sarah.client.tree.nodetype._implementation.SarahNodeMetaInfoService;
	provides calnolio.service.connection.RestAccessService with com.calnolio.sarah.client.communication.framework.rest.ClientRestAccessService;
	provides com.calnolio.app_api_base.AccessProviderService with com.calnolio.sarah.client.apps.access.SarahClientAccessProviderService;
	// Six classes are registered for one interface, so a ServiceLoader iteration over
	// HealthCheckPlugin includes all six.
	provides com.calnolio.healthcheck.plugins.HealthCheckPlugin with com.calnolio.sarah.client.healthcheck.plugins.FinClientDynamicSystemStatsHealthCheckPlugin, com.calnolio.sarah.client.healthcheck.plugins.FinClientStatisSystemStatsHealthCheckPlugin, com.calnolio.sarah.client.healthcheck.plugins.FinClientUserInterfaceHealthCheckPlugin, com.calnolio.sarah.client.healthcheck.plugins.AdminClientDynamicSystemStatsHealthCheckPlugin, com.calnolio.sarah.client.healthcheck.plugins.AdminClientStatisSystemStatsHealthCheckPlugin, com.calnolio.sarah.client.healthcheck.plugins.AdminClientUserInterfaceHealthCheckPlugin;
	provides com.calnolio.base.scotty.underthehood.ScottysAgent with com.calnolio.sarah.client.config._ScottysAgent;
}
