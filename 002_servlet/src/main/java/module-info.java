/**
 * Declares the servlet module: the libraries and platform modules it reads, the packages it
 * exports to other modules, the services it looks up and the implementations it registers for
 * them. As an open module, every package is also open for deep reflection at run time, while only
 * the listed packages are exported for compile-time access. The provides clauses are how the
 * server discovers the actor stage endpoint: ActorHttpServletProviderService is one of three
 * HttpServletsProviderService implementations registered here.
 */
open module sarah_servlet {
    // None of these reads is transitive, so a module that requires this one must require these
    // modules itself to use their types.
    requires ln.imdb;
    requires sarah_database;
    requires jersey.client;
    requires dom;
    requires com.fasterxml.jackson.core;
    requires com.fasterxml.jackson.databind;
    requires com.fasterxml.jackson.jaxrs.json;
    requires annotations;
    requires ln.base_reflection;
    requires hk2.api;
    requires ln.base_lang;
    requires jersey.common;
    requires javax.servlet.api;
    requires _vm;
    requires java.ws.rs;
    requires lib.platform;
    requires ln.xml;
    requires ln.base_concurrency;
    requires ln.base_util;
    requires com.calnolio.base;
    requires com.calnolio.file;
    requires com.calnolio.program;
    requires lib.program_base;
    requires org.eclipse.jetty.servlet;
    requires org.eclipse.jetty.http;
    requires java.management;
    requires org.eclipse.collections.impl;
    // jdk.unsupported is a platform module, and requiring it gives access to the critical internal
    // APIs it exports.
    requires jdk.unsupported;
    requires velocity.engine.core;
    requires ln.base_data;
    requires java.security.jgss;
    requires ln.mail;
    requires jdk.management;
    requires ln.base_io_old;
    requires sarah_server;
    requires jersey.container.servlet.core;
    requires commons.lang;
    requires jersey.server;
    requires ln.base_connection;
    requires ln.base_log;
    requires sarah_shared;
    requires org.jdom2;
    requires identifiable_database;
    requires identifiable_server;
    requires identifiable_shared;
    requires changeevent_server;
    requires changeevent_database;
    requires ln.modeling;
    requires com.calnolio.actor_stage;
    requires com.calnolio.http;
    requires com.calnolio.http_server;
    requires com.calnolio.http_actor;
    requires user_shared;
    requires user_database;
    requires user_server;
    requires javax.mail;
    requires java.annotation;
    requires ln.application;
    requires com.h2database;
    // These three are the Microsoft authentication library for Java and the Nimbus OAuth
    // 2.0/OpenID Connect and JOSE/JWT libraries.
    requires com.microsoft.aad.msal4j;
    requires oauth2.oidc.sdk;
    requires com.nimbusds.jose.jwt;
    requires com.calnolio.app_descriptor;
    requires com.calnolio.app_base;
    requires com.calnolio.platform_api;
    requires com.calnolio.actor;
    requires java.saml;
    requires java.saml.core;
    requires com.google.common;
    requires org.apache.commons.collections4;
    // Exporting the actor package makes the public SessionIDAuthenticator and
    // ActorHttpServletProviderService accessible to other modules, while the package-private
    // ActorSessionCallback stays inaccessible.
    exports com.calnolio.sarah.servlet.actor;
    exports com.calnolio.sarah.servlet.communication.plain;
    exports com.calnolio.sarah.servlet.communication.imdb.servlet.workspace;
    exports com.calnolio.sarah.servlet.communication.service;
    exports com.calnolio.sarah.servlet.web.activation;
    exports com.calnolio.sarah.servlet.communication.imdb.servlet.lock;
    exports com.calnolio.sarah.servlet.rest.filter.modelkey;
    exports com.calnolio.sarah.servlet.rest.filter;
    exports com.calnolio.sarah.servlet.web.res.lock;
    exports com.calnolio.sarah.servlet.communication.imdb.datamodel.task;
    exports com.calnolio.sarah.servlet.web.job;
    exports com.calnolio.sarah.servlet.communication.imdb.servlet.changeevent;
    exports com.calnolio.sarah.servlet.rest;
    exports com.calnolio.sarah.servlet.communication.imdb.datamodel;
    exports com.calnolio.sarah.servlet.communication.imdb.servlet.report;
    exports com.calnolio.sarah.servlet.communication.plain.admin;
    exports com.calnolio.sarah.servlet.communication.framework;
    exports com.calnolio.sarah.servlet.web.info;
    exports com.calnolio.sarah.servlet.web.microsoft;
    exports com.calnolio.sarah.servlet.web;
    exports com.calnolio.sarah.servlet.communication.imdb.servlet.task;
    exports com.calnolio.sarah.servlet.web.login;
    exports com.calnolio.sarah.servlet.rest.errorhandling;
    exports com.calnolio.sarah.servlet.web.res;
    exports com.calnolio.sarah.servlet.web.res.lock._message;
    exports com.calnolio.sarah.servlet.communication.imdb.servlet;
    exports com.calnolio.sarah.servlet.rest.parameters;
    exports com.calnolio.sarah.servlet.model.autoexecute;
    exports com.calnolio.sarah.servlet.web.excel;
    exports com.calnolio.sarah.servlet.rest.parameters.converter;
    exports com.calnolio.sarah.servlet.rest.webclient.security;
    exports com.calnolio.sarah.servlet.rest.validation;
    exports com.calnolio.sarah.servlet.rest.config;
    exports com.calnolio.sarah.servlet.rest.cache;
    // A uses clause lets code in this module obtain the service through ServiceLoader; without it,
    // ServiceLoader.load for that service throws ServiceConfigurationError.
    uses com.calnolio.sarah.servlet.rest.RestApiProviderService;
    uses calnolio.service.connection.ConnectionService;
    uses javax.security.auth.spi.LoginModule;
    // ServiceLoader instantiates each listed class through a public no-argument constructor or a
    // public static provider method; ActorHttpServletProviderService relies on its implicit public
    // constructor.
    provides com.calnolio.sarah.server.service.servlet.HttpServletsProviderService with
            com.calnolio.sarah.servlet.web.SarahJettyServletsProviderService,
            com.calnolio.sarah.servlet.actor.ActorHttpServletProviderService,
            com.calnolio.sarah.servlet.web.speedtest.DuplexSpeedTestServletProviderService;
    provides com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService with
            com.calnolio.sarah.servlet.communication.service.SarahDataModelGeneratorProviderService;
    provides com.calnolio.sarah.server.communication.framework.service.ServletsProviderService with
            com.calnolio.sarah.servlet.communication.service.SarahServletServletsProviderService;
    provides com.calnolio.sarah.server.webservice.WebService with
            com.calnolio.sarah.servlet.web.activation.ActivationCodeGeneratorWebService;
    // RestApiProviderService is both used and provided here, so a ServiceLoader lookup from this
    // module also returns these nine implementations alongside any from other modules.
    provides com.calnolio.sarah.servlet.rest.RestApiProviderService with
            com.calnolio.sarah.servlet.web.microsoft.RestMicrosoftErrorProviderService,
            com.calnolio.sarah.servlet.rest.user.ChangePasswordRestAPI,
            com.calnolio.sarah.servlet.rest.authentication.AuthenticationRestAPI,
            com.calnolio.sarah.servlet.rest.license.LicenseActivationRestApi,
            com.calnolio.sarah.servlet.rest.license.LicenseStatisticsRestApi,
            com.calnolio.sarah.servlet.rest.kerberos.ExcelAddinKerberosRestAPI,
            com.calnolio.sarah.servlet.rest.external.ServletAPIAccessRestAPI,
            com.calnolio.sarah.servlet.web.webservice.WebServicesApi,
            com.calnolio.sarah.servlet.rest.webclient.security.SessionRestApi;
    // LoginModule is the JAAS plug-in interface; this module both declares that it uses it and
    // registers LNLoginModule for it.
    provides javax.security.auth.spi.LoginModule with
            com.calnolio.sarah.servlet.web.LNLoginModule;
}
