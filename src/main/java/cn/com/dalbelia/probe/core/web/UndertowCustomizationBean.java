/*
 * Customizes Spring Boot's embedded Undertow servlet factory before the server starts. Each
 * deployment gets a WebSocket deployment info, stored as a servlet context attribute, and the
 * shared graceful-shutdown wrapper is added as an outer handler chain wrapper so requests pass
 * through its handler. The builder also turns on the connector statistics that the shutdown
 * listener later logs.
 */
package cn.com.dalbelia.probe.core.web;

import io.undertow.UndertowOptions;
import io.undertow.server.DefaultByteBufferPool;
import io.undertow.websockets.jsr.WebSocketDeploymentInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.stereotype.Component;

/**
 * <p>@Description: Undertow定制化</p>
 **/
@Component
public class UndertowCustomizationBean implements
        WebServerFactoryCustomizer<UndertowServletWebServerFactory> {

    private static final Logger log = LoggerFactory.getLogger(UndertowCustomizationBean.class);

    private final UndertowGracefulShutdownWrapper wrapper;

    public UndertowCustomizationBean(UndertowGracefulShutdownWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void customize(UndertowServletWebServerFactory factory) {

        log.debug(">>> Override default UndertowServletWebServerFactory <<<");

        factory.addDeploymentInfoCustomizers(deploymentInfo -> {
            WebSocketDeploymentInfo webSocketDeploymentInfo = new WebSocketDeploymentInfo();
            // A false first argument gives heap rather than direct buffers, each 1024 bytes.
            webSocketDeploymentInfo.setBuffers(new DefaultByteBufferPool(false, 1024));
            deploymentInfo.addServletContextAttribute(WebSocketDeploymentInfo.ATTRIBUTE_NAME, webSocketDeploymentInfo);
            // The listener is injected with this same wrapper bean, so the handler built here is
            // the one it shuts down.
            deploymentInfo.addOuterHandlerChainWrapper(wrapper);
        });
        factory.addBuilderCustomizers(builder -> builder.setServerOption(UndertowOptions.ENABLE_STATISTICS, true));

    }

}
