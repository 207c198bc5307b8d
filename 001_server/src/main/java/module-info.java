/**
 * Declares the server module: which modules it reads, which services it looks up through
 * ServiceLoader with uses, which implementations it supplies with provides, and which packages it
 * exports. Being an open module, all its packages are open to deep reflection at run time by any
 * module, while compile-time access is limited to the exported packages. Each class named after
 * provides must, as the module system requires, offer a public no-argument constructor or a public
 * static provider method.
 */
open module sarah_server {
	
	// Gives access to the com.sun.management extensions of the platform management beans.
	requires jdk.management;
	requires java.net.http;
	requires java.sql;
	
	requires com.calnolio.base;
	requires com.calnolio.actor;
	
	// services provided by the server
	provides com.calnolio.common.dom.taskmanagement.spi.TaskManagementService with com.calnolio.sarah.server.task.taskmanagement.ServerTaskManagementService;
	// Remote backup file handling is offered as one of the server's web services.
	provides com.calnolio.sarah.server.webservice.WebService with com.calnolio.sarah.server.model.remotebackup.RemoteBackupFileWebService;
	// REST access for the server is provided through this connection service.
	provides calnolio.service.connection.RestAccessService with com.calnolio.sarah.server.communication.rest.ServerRestAccessService;
	
	requires jarcharm;
	requires javax.servlet.api;
	requires javax.mail;
	requires ln.base_lang;
	requires ln.base_io_old;
	requires ln.base_concurrency;
	requires ln.base_log;
	requires ln.base_reflection;
	requires ln.base_data;
	requires ln.base_util;
	requires lib.platform;
	requires com.calnolio.log;
	requires com.calnolio.file;
	// Reads the H2 database engine library.
	requires com.h2database;
	
	requires ln.ui_x;
	requires com.calnolio.ui_scaling;
	requires ln.imdb;
	requires org.slf4j;
	requires logback.core;
	requires logback.classic;
	requires com.calnolio.lnswmgr_update;
	requires commons.lang;
	requires SingleInstance;
	requires ln.mail;
	
	requires com.calnolio.platform_api;
	requires _vm;
	
	requires app.ui;
	requires com.calnolio.program;
	requires dom;
	requires googleauth;
	requires ln.ui_svg;
	requires lib.program_base;
	requires ln.application;
	requires ln.ui_data;
	requires ln.xml;
	requires org.eclipse.collections.impl;
	
	// apache
	requires org.apache.commons.codec;
	requires org.apache.httpcomponents.httpclient;
	requires org.apache.httpcomponents.httpcore;

	requires annotations;
	requires java.scripting;
	// Exposes JDK-internal classes such as sun.misc.Unsafe to this module.
	requires jdk.unsupported;
	requires java.datatransfer;
	requires java.desktop;
	requires java.saml.core;
	requires java.saml;

	// commons
	requires org.apache.commons.lang3;
	requires com.google.common;
	
	// access provider and execution
	uses com.calnolio.app_base.context_provider.ContextInitialisationService;
	requires com.calnolio.app_base;
	requires com.calnolio.app_api_base;

	// descriptor-related
	requires com.calnolio.app_descriptor;
	// Needed so app descriptor services can be looked up from this module.
	uses com.calnolio.app_descriptor.AppDescriptorService;
	
	requires com.fasterxml.jackson.core;
	requires com.fasterxml.jackson.annotation;
	requires com.fasterxml.jackson.databind;
	// Reads the Microsoft Authentication Library for Java.
	requires com.microsoft.aad.msal4j;
	
	// jetty
	requires org.eclipse.jetty.client;
	requires org.eclipse.jetty.http;
	requires org.eclipse.jetty.proxy;
	requires org.eclipse.jetty.util;
	requires org.eclipse.jetty.websocket.api;
	requires org.eclipse.jetty.websocket.client;
	requires org.eclipse.jetty.websocket.server;
	requires org.eclipse.jetty.websocket.servlet;
	
	// sarah shared
	requires sarah_shared;
    requires com.calnolio.http;
    requires com.calnolio.http_server;
    requires com.calnolio.http_actor;
    
    // identifiable
    requires identifiable_server;
    requires identifiable_shared;
    requires identifiable_database;
    requires changeevent_server;
    requires changeevent_database;
    requires user_shared;
	requires ln.modeling;
	
	requires user_server;
	requires user_database;
	
	// REST
	requires java.ws.rs;
	
	// LZ4 compression
	requires org.lz4.java;
	
	requires healthcheck;
	
	// Actor Stage
    requires com.calnolio.actor_stage;

	// Database access, model management, servlet, data model generator and delayed task
	// implementations are all discovered at run time, so their providers can live in other
	// modules.
	uses com.calnolio.sarah.server.service.database.DatabaseAccessService;
	uses com.calnolio.sarah.server.modelaccess.DatabaseManagementService;
	uses com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
	uses com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService;
	uses com.calnolio.sarah.server.service.servlet.HttpServletsProviderService;
	uses com.calnolio.sarah.server.task.DelayedTaskExecutor;
	// Both the general and the server-specific health check plugin types are looked up here.
	uses com.calnolio.healthcheck.plugins.HealthCheckPlugin;
	uses com.calnolio.sarah.server.healthcheck.plugins.ServerHealthCheckPlugin;
	// Because this module both uses and provides HealthCheckPlugin, a lookup from here returns
	// these four plugins together with those of other modules.
	provides com.calnolio.healthcheck.plugins.HealthCheckPlugin with com.calnolio.sarah.server.healthcheck.plugins.DynamicSystemStatsHealthCheckPlugin,
															        com.calnolio.sarah.server.healthcheck.plugins.StaticSystemStatsHealthCheckPlugin,
															        com.calnolio.sarah.server.healthcheck.plugins.TransactionStatsHealthCheckPlugin,
															        com.calnolio.sarah.server.healthcheck.plugins.IMDBStatsHealthCheckPlugin;

	// Only exported packages can be compiled against by other modules; the remaining packages stay
	// reachable at run time through reflection alone.
	exports com.calnolio.sarah.server.changeevent.parameter;
	exports com.calnolio.sarah.server.changeevent.parameter.util;
	exports com.calnolio.sarah.server.communication.framework.datamodel;
	exports com.calnolio.sarah.server.communication.framework.internal;
	exports com.calnolio.sarah.server.communication.framework.service;
	exports com.calnolio.sarah.server.communication.framework.servlet;
	exports com.calnolio.sarah.server.communication.servlet.plain;
	exports com.calnolio.sarah.server.communication.servlet.plain.admin;
	exports com.calnolio.sarah.server.config;
	exports com.calnolio.sarah.server.config.activation;
	exports com.calnolio.sarah.server.config.authentication;
	exports com.calnolio.sarah.server.config.backupencryption;
	exports com.calnolio.sarah.server.config.container;
	exports com.calnolio.sarah.server.config.directory;
	exports com.calnolio.sarah.server.config.ericservice;
	exports com.calnolio.sarah.server.config.email;
	exports com.calnolio.sarah.server.config.healthcheck;
	exports com.calnolio.sarah.server.config.log;
	exports com.calnolio.sarah.server.config.persistent;
	exports com.calnolio.sarah.server.config.persistent.memory;
	exports com.calnolio.sarah.server.config.persistent.container;
	exports com.calnolio.sarah.server.config.persistent.customerprogram;
	exports com.calnolio.sarah.server.config.port;
	exports com.calnolio.sarah.server.config.securearea;
	exports com.calnolio.sarah.server.config.server;
	exports com.calnolio.sarah.server.healthcheck;
	exports com.calnolio.sarah.server.healthcheck.plugins;
	exports com.calnolio.sarah.server.healthcheck.transformers.lineparsers;
	exports com.calnolio.sarah.server.healthcheck.util;
	exports com.calnolio.sarah.server.jobsystem;
	exports com.calnolio.sarah.server.license;
	exports com.calnolio.sarah.server.license.activation;
	exports com.calnolio.sarah.server.license.activation.webservice;
	exports com.calnolio.sarah.server.license.legacy;
	exports com.calnolio.sarah.server.log;
	exports com.calnolio.sarah.server.memory.info;
	exports com.calnolio.sarah.server.misc;
	exports com.calnolio.sarah.server.misc.diagnostic;
	exports com.calnolio.sarah.server.memory;
	exports com.calnolio.sarah.server.model;
	exports com.calnolio.sarah.server.model.customerprogramfile;
	exports com.calnolio.sarah.server.model.export;
	exports com.calnolio.sarah.server.model.externaljar;
	exports com.calnolio.sarah.server.model.remotebackup;
	exports com.calnolio.sarah.server.model.util;
	exports com.calnolio.sarah.server.model.util.validation;
	exports com.calnolio.sarah.server.model.xml;
	exports com.calnolio.sarah.server.modelaccess;
	exports com.calnolio.sarah.server.obfuscation;
	exports com.calnolio.sarah.server.report;
	exports com.calnolio.sarah.server.service.database;
	exports com.calnolio.sarah.server.service.servlet;
	exports com.calnolio.sarah.server.session;
	exports com.calnolio.sarah.server.task;
	exports com.calnolio.sarah.server.task.taskmanagement;
	exports com.calnolio.sarah.server.task.taskmanagement.jobs;
	exports com.calnolio.sarah.server.task.update;
	exports com.calnolio.sarah.server.threading;
	exports com.calnolio.sarah.server.update;
	exports com.calnolio.sarah.server.web;
	exports com.calnolio.sarah.server.web.connection;
	exports com.calnolio.sarah.server.webservice;
	exports com.calnolio.sarah.server.file.io;
	
	// Further packages opened for compile-time use by dependent modules.
	exports com.calnolio.sarah.server.changeevent;
	exports com.calnolio.sarah.server.config.authentication.persistent;
	exports com.calnolio.sarah.server.communication;
	exports com.calnolio.sarah.server.youniversal_apps;
	exports com.calnolio.sarah.server.web.webservice;
	exports com.calnolio.sarah.server.config.webservice;
	exports com.calnolio.sarah.server.web.webservice.security;
	
	// Actor for legacy servlet mapping
	provides com.calnolio.lisa.actor.spi.ActorProviderService with com.calnolio.sarah.server.actor.sample.SarahServerActorProviderService;
	// Exports the actor package so other modules can compile against the executor, ServerActorUtil
	// and the access provider.
	exports com.calnolio.sarah.server.actor;
	
	// Supplies the root log directory to the logging module through its service interface.
	provides com.calnolio.log.RootLogDirectoryService with com.calnolio.sarah.server.log.SarahServerRootLogService;
	requires com.calnolio.platform;
	
	// ServiceLoader instantiates SarahServerAccessProviderService through its public constructor,
	// which registers the StageAccess factory.
	provides com.calnolio.app_api_base.AccessProviderService with com.calnolio.sarah.server.actor.SarahServerAccessProviderService;

}
