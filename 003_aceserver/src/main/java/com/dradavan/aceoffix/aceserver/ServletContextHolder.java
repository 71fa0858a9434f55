package com.dradavan.aceoffix.aceserver;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/*
 * Keeps the web app's ServletContext, so that code without a request
 * (the WebSocket handshake) can read the context-params of web.xml.
 */
public class ServletContextHolder implements ServletContextListener {

    private static volatile ServletContext context;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        context = sce.getServletContext();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        context = null;
    }

    public static String getInitParam(String name) {
        ServletContext ctx = context;
        return (ctx == null) ? null : ctx.getInitParameter(name);
    }
}
