package cn.com.dalbelia.probe.core.web;

import io.undertow.server.HandlerWrapper;
import io.undertow.server.HttpHandler;
import io.undertow.server.handlers.GracefulShutdownHandler;

import org.springframework.stereotype.Component;

/**
 * <p>@Description: UndertowGracefulShutdownWrapper</p>
 **/
@Component
public class UndertowGracefulShutdownWrapper implements HandlerWrapper {
    /**
     * Created on the first wrap call and shared with the shutdown listener; null until then.
     */
    private GracefulShutdownHandler gracefulShutdownHandler;

    /**
     * Wrap the handler chain with an additional handler.
     *
     * @param handler The next handler in the chain
     * @return The wrapped handler
     */
    @Override
    public HttpHandler wrap(HttpHandler handler) {
        // Later calls return the first handler and ignore their argument.
        if (gracefulShutdownHandler == null) {
            gracefulShutdownHandler = new GracefulShutdownHandler(handler);
        }
        return gracefulShutdownHandler;
    }

    /**
     * @return 返回gracefulShutdownHandler
     */
    public GracefulShutdownHandler getGracefulShutdownHandler() {
        return gracefulShutdownHandler;
    }
}
