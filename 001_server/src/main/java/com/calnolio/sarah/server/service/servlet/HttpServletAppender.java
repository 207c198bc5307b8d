package com.calnolio.sarah.server.service.servlet;

import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http_server.HttpServlet;
import com.calnolio.http_server.authentication.Authenticator;

import java.util.Map;

import javax.servlet.Servlet;

import org.jetbrains.annotations.NotNull;

/**
 * Adds servlets to the web server, each under a path of its own; returns itself for further calls.
 */
public interface HttpServletAppender {

    /**
     * Adds a servlet under the path; the empty path takes all requests no other servlet takes.
     */
    @NotNull
    HttpServletAppender addServlet(@NotNull String path, @NotNull Authenticator authenticator, @NotNull Servlet servlet,
                                   @NotNull Map<String, String> initParameters);

    @NotNull
    HttpServletAppender addServlet(@NotNull String path, @NotNull Authenticator authenticator, @NotNull HttpServlet servlet);

    @NotNull
    HttpServletAppender addDuplexConnectionFactory(@NotNull String path, @NotNull Authenticator authenticator,
                                                   @NotNull DuplexConnectionFactory connectionFactory);
}
