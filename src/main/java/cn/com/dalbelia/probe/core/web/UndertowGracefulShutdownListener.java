/*
 * On context close, this stops the shared GracefulShutdownHandler from taking new requests and
 * reads the private Undertow instance from the Spring web server by reflection. It logs each
 * listener's active connection count, then waits up to 30 seconds for in-flight requests to
 * finish. A failed cast, a missing field or an interrupted wait is logged as a warning. The finish
 * message is logged in every case.
 */
package cn.com.dalbelia.probe.core.web;

import io.undertow.Undertow;
import io.undertow.server.ConnectorStatistics;

import java.lang.reflect.Field;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Component;

/**
 * <p>@Description: Undertow graceful shutdown listener</p>
 **/
@Component
public class UndertowGracefulShutdownListener
        implements ApplicationListener<ContextClosedEvent> {

    private static final Logger log =
            LoggerFactory.getLogger(UndertowGracefulShutdownListener.class);

    /**
     * 30000 ms, which is 30 seconds, is passed to awaitShutdown below.
     */
    private static final long SHUTDOWN_TIMEOUT_MILLIS = 30000;

    private final UndertowGracefulShutdownWrapper undertowGracefulShutdownWrapper;

    /**
     * Used only to fetch the running web server when the context closes.
     */
    private final ServletWebServerApplicationContext context;


    public UndertowGracefulShutdownListener(UndertowGracefulShutdownWrapper undertowGracefulShutdownWrapper, ServletWebServerApplicationContext context) {
        this.undertowGracefulShutdownWrapper = undertowGracefulShutdownWrapper;
        this.context = context;
        log.debug("GracefulShutdownUndertow created.");
    }

    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        log.debug("Start to shutdown gracefully {}", event.getTimestamp());

        // This comes first so that new requests are refused while the active ones drain during the
        // logging and the wait below.
        undertowGracefulShutdownWrapper.getGracefulShutdownHandler().shutdown();
        try {
            // A non-Undertow web server raises ClassCastException here, which the catch below
            // handles.
            UndertowServletWebServer webServer = (UndertowServletWebServer) context.getWebServer();
            // the Undertow instance is not exposed, so read it through reflection
            Field field = webServer.getClass().getDeclaredField("undertow");
            field.setAccessible(true);
            // getDeclaredField looks only at the concrete class's own fields, so a subclass of the
            // server would fail with NoSuchFieldException.
            Undertow undertow = (Undertow) field.get(webServer);
            List<Undertow.ListenerInfo> listenerInfo = undertow.getListenerInfo();
            listenerInfo.forEach(listener -> {
                ConnectorStatistics connectorStatistics = listener.getConnectorStatistics();
                log.info("Listen to the current connector statistics {} for the Undertow {}",
                        connectorStatistics.getActiveConnections(),
                        listener.getAddress());

                // A connector with zero active connections gets only the statistics line above.
                if (connectorStatistics.getActiveConnections()>0) {
                    log.info("Stopping connector statistics:{}", connectorStatistics.getActiveConnections());
                }
            });
            // awaitShutdown returns false when requests are still active once the 30 seconds have
            // passed. Shutdown then goes on regardless.
            if (!undertowGracefulShutdownWrapper.getGracefulShutdownHandler().awaitShutdown(SHUTDOWN_TIMEOUT_MILLIS)) {
                log.warn("Undertow did not shutdown gracefully within {} ms", SHUTDOWN_TIMEOUT_MILLIS);
            }
        } catch (Exception e) {
            log.warn("Undertow did not shutdown gracefully normally since the exception " + e.toString());
        } finally {
            log.info("Finish shutdown gracefully {}", event.getTimestamp());
        }
    }

}
