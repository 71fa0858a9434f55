package com.dradavan.aceoffix.aceserver;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/*
 * Keeps the web app's ServletContext, so that code without a request
 * (the WebSocket handshake) can read the context-params of web.xml,
 * and the peer address of the request that the current thread serves.
 */
public class ServletContextHolder implements ServletContextListener, ServletRequestListener {

    private static volatile ServletContext context;
    private static final ThreadLocal<String> remoteAddr = new ThreadLocal<>();

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        context = sce.getServletContext();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        context = null;
    }

    @Override
    public void requestInitialized(ServletRequestEvent sre) {
        remoteAddr.set(sre.getServletRequest().getRemoteAddr());
    }

    @Override
    public void requestDestroyed(ServletRequestEvent sre) {
        remoteAddr.remove();
    }

    public static String getRemoteAddr() {
        return remoteAddr.get();
    }

    public static String getInitParam(String name) {
        ServletContext ctx = context;
        return (ctx == null) ? null : ctx.getInitParameter(name);
    }
}
