/*
 * Runs integration tests against a live Elasticsearch node on port 9250, started once for the
 * class. The tests cover three areas: the Undertow graceful shutdown, the ElasticsearchService
 * document calls, and the derived queries of the User and Event repositories. The shutdown test
 * starts its own second application with an extra slow servlet and closes it mid-request. The
 * other tests share the node and use a separate index per test, so their documents do not affect
 * each other's counts.
 */
package cn.com.dalbelia.probe.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.com.dalbelia.probe.core.doc.Event;
import cn.com.dalbelia.probe.core.doc.User;
import cn.com.dalbelia.probe.core.repository.EventRepository;
import cn.com.dalbelia.probe.core.repository.UserRepository;
import cn.com.dalbelia.probe.core.service.ElasticsearchService;
import cn.com.dalbelia.probe.core.web.UndertowGracefulShutdownWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The random port keeps this context's server from clashing with the second application that the
 * shutdown test starts on port 0.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = ProbeApplicationTests.ELASTICSEARCH_URIS)
@ExtendWith(OutputCaptureExtension.class)
class ProbeApplicationTests {

    /**
     * One property string serves both the annotation and the shutdown test's command-line
     * argument, so both contexts reach the same node.
     */
    static final String ELASTICSEARCH_URIS = "spring.elasticsearch.rest.uris=http://localhost:9250";

    @Autowired
    private ElasticsearchService elasticsearchService;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private EventRepository eventRepository;

    @BeforeAll
    static void startElasticsearch() {
        // Starts a single-node cluster serving HTTP on 9250, the port named in ELASTICSEARCH_URIS.
        // The node stays up for the rest of the JVM and is closed and its files removed at exit.
        ElasticsearchStandIn.start(9250);
    }

    @Test
    void closingTheContextShutsUndertowDownGracefully(CapturedOutput output) throws Exception {
        // The count of 1 is released once the servlet begins handling, so the context is closed
        // only while a request is truly in flight.
        CountDownLatch requestStarted = new CountDownLatch(1);
        SpringApplication application = new SpringApplication(ProbeApplication.class);
        // Registers a servlet at /slow on this second application only; the autowired context
        // above does not get it.
        application.addInitializers((GenericApplicationContext context) -> context.registerBean(ServletRegistrationBean.class,
                () -> new ServletRegistrationBean<>(new HttpServlet() {
                    @Override
                    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                        requestStarted.countDown();
                        try {
                            // The 500 ms pause keeps the request open across the close. An
                            // interrupt becomes an IOException, which would fail the request
                            // instead of returning 200.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        response.getWriter().print("done");
                    }
                }, "/slow")));
        // Port 0 takes a free port, which is read back from local.server.port when the URL is
        // built.
        ConfigurableApplicationContext context = application.run("--server.port=0", "--" + ELASTICSEARCH_URIS);
        // The wrapper is fetched now because a closed Spring context refuses getBean.
        UndertowGracefulShutdownWrapper wrapper = context.getBean(UndertowGracefulShutdownWrapper.class);
        URL slow = new URL("http://localhost:" + context.getEnvironment().getProperty("local.server.port") + "/slow");
        // The request runs on its own thread so this thread can close the context meanwhile; the
        // task yields the HTTP status code.
        FutureTask<Integer> inFlightRequest = new FutureTask<>(() -> ((HttpURLConnection) slow.openConnection()).getResponseCode());
        new Thread(inFlightRequest).start();
        requestStarted.await();

        context.close();

        // get blocks until the response arrives; a 200 shows the close let the running request
        // finish.
        assertThat(inFlightRequest.get()).isEqualTo(200);
        // Undertow's awaitShutdown returns true only if every active request ended within 1000 ms.
        assertThat(wrapper.getGracefulShutdownHandler().awaitShutdown(1000)).isTrue();
        // The log must report one tracked request and a graceful finish, and must not contain the
        // listed failure texts.
        assertThat(output).contains("Listen to the current connector statistics 1 for the Undertow",
                "Finish shutdown gracefully").doesNotContain("UT026010", "did not shutdown gracefully");
    }

    @Test
    void savedDocumentsReadBackById() {
        // Saving with an explicit id returns that same id, while the next call lets Elasticsearch
        // generate one and returns it for reading back.
        assertThat(elasticsearchService.save("probe_doc", "given", doc("app-1", "open-1"))).isEqualTo("given");
        String generated = elasticsearchService.save("probe_doc", doc("app-2", "open-2"));

        User user = elasticsearchService.search("probe_doc", generated, User.class);
        assertThat(user.getAppId()).isEqualTo("app-2");
        assertThat(user.getOpenId()).isEqualTo("open-2");
        assertThat(elasticsearchService.search("probe_doc", "given", User.class).getOpenId()).isEqualTo("open-1");
        // An id never saved reads back as null instead of raising an error.
        assertThat(elasticsearchService.search("probe_doc", "missing", User.class)).isNull();
    }

    @Test
    void updateChangesOnlyTheGivenFields() {
        elasticsearchService.save("probe_update", "1", doc("app-1", "open-1"));

        // Only openId is sent, so appId must keep "app-1": the update merges fields rather than
        // replacing the document.
        elasticsearchService.update("probe_update", "1", Collections.singletonMap("openId", "open-2"));

        User user = elasticsearchService.search("probe_update", "1", User.class);
        assertThat(user.getAppId()).isEqualTo("app-1");
        assertThat(user.getOpenId()).isEqualTo("open-2");
    }

    @Test
    void deletedDocumentReadsAsNull() {
        elasticsearchService.save("probe_delete", "1", doc("app-1", "open-1"));

        elasticsearchService.delete("probe_delete", "1");

        // After delete, the id reads like a missing one: null.
        assertThat(elasticsearchService.search("probe_delete", "1", User.class)).isNull();
    }

    @Test
    void countCountsTheMatchingDocuments(@Autowired RestHighLevelClient client) throws Exception {
        elasticsearchService.save("probe_count", doc("app-1", "open-1"));
        elasticsearchService.save("probe_count", doc("app-1", "open-2"));
        elasticsearchService.save("probe_count", doc("app-2", "open-3"));
        // Elasticsearch search is near-real-time, so the refresh makes all three saves visible to
        // count; without it the counts could come out lower.
        client.indices().refresh(new RefreshRequest("probe_count"), RequestOptions.DEFAULT);

        // Dynamic mapping gives the string field an appId.keyword subfield for exact terms; two of
        // the three documents have "app-1", giving 2.
        assertThat(elasticsearchService.count("probe_count", QueryBuilders.termQuery("appId.keyword", "app-1"))).isEqualTo(2);
        // A null query counts every document in the index: 3.
        assertThat(elasticsearchService.count("probe_count", null)).isEqualTo(3);
    }

    @Test
    void serviceRefusesEmptyIndexDocAndId() {
        // Each rejection is expected as a RuntimeException with this exact message, so rewording a
        // message in the service fails this test.
        assertThatThrownBy(() -> elasticsearchService.save("", doc("app-1", "open-1")))
                .isInstanceOf(RuntimeException.class).hasMessage("index must not be empty");
        assertThatThrownBy(() -> elasticsearchService.save("probe_doc", "1", null))
                .isInstanceOf(RuntimeException.class).hasMessage("doc must not be null");
        assertThatThrownBy(() -> elasticsearchService.update("", "1", doc("app-1", "open-1")))
                .isInstanceOf(RuntimeException.class).hasMessage("index must not be empty");
        assertThatThrownBy(() -> elasticsearchService.update("probe_doc", "", doc("app-1", "open-1")))
                .isInstanceOf(RuntimeException.class).hasMessage("id must not be null");
        assertThatThrownBy(() -> elasticsearchService.delete("", "1"))
                .isInstanceOf(RuntimeException.class).hasMessage("index must not be empty");
        assertThatThrownBy(() -> elasticsearchService.delete("probe_doc", ""))
                .isInstanceOf(RuntimeException.class).hasMessage("id must not be null");
    }

    @Test
    void usersAreFoundByExactValues() {
        // The first two users differ only in the case of openId and in unionId, and the third
        // shares openId and unionId with the first.
        User first = userRepository.save(user("xcx", "wx-1", "oAbc", "un-1"));
        userRepository.save(user("xcx", "wx-1", "oabc", "un-1-b"));
        User third = userRepository.save(user("wap", "wx-1-b", "oAbc", "un-1"));

        // Exact keyword matching picks only the first user; the "oabc" user is not returned.
        assertThat(userRepository.findByAppTypeAndAppIdAndOpenId("xcx", "wx-1", "oAbc").getId()).isEqualTo(first.getId());
        assertThat(userRepository.findAllByUnionId("un-1")).extracting(User::getId)
                .containsExactlyInAnyOrder(first.getId(), third.getId());
        // Two documents have app id "wx-1"; "wx-1-b" is not counted.
        assertThat(userRepository.countDistinctByAppId("wx-1")).isEqualTo(2);
    }

    @Test
    void savedEventReadsBackById() {
        // The Event starts with a null id, and save returns it with the id assigned.
        Event event = eventRepository.save(new Event());

        assertThat(eventRepository.findById(event.getId())).get().extracting(Event::getId).isEqualTo(event.getId());
    }

    /**
     * Only appId and openId are set, so a User read back from these documents has null appType and
     * unionId.
     */
    private static Map<String, Object> doc(String appId, String openId) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("appId", appId);
        doc.put("openId", openId);
        return doc;
    }

    private static User user(String appType, String appId, String openId, String unionId) {
        User user = new User();
        user.setAppType(appType);
        user.setAppId(appId);
        user.setOpenId(openId);
        user.setUnionId(unionId);
        return user;
    }
}
