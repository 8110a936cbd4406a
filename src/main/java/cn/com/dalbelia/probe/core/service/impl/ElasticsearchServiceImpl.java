/*
 * Implements the document operations by building REST requests by hand and sending them through
 * the low-level client behind the injected RestHighLevelClient; only count uses the high-level
 * count API. Documents go out as JSON entities produced by ObjectConvert, and responses are read
 * back into maps with it. save, delete and update check their arguments first and, after printing
 * the stack trace, rethrow a caught failure as a RuntimeException with a short Chinese message.
 * search and count instead swallow IOException and return null or 0. Each raw request adds
 * pretty=true, and the write paths log the response body.
 */
package cn.com.dalbelia.probe.core.service.impl;

import cn.com.dalbelia.pocket.support.core.utils.ObjectConvert;
import cn.com.dalbelia.probe.core.service.ElasticsearchService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ElasticsearchServiceImpl implements ElasticsearchService {

    private static final Logger log = LoggerFactory.getLogger(ElasticsearchServiceImpl.class);

    @Autowired
    private RestHighLevelClient highLevelClient;

    @Override
    public String save(String index, Object doc) {
        // A null id leaves the id segment off the endpoint, so Elasticsearch generates one.
        return save(index,null,doc);
    }

    @Override
    public String save(String index, String id, Object doc) {
        if (StringUtils.isEmpty(index)) {
            throw new RuntimeException("index must not be empty");
        }
        if (doc == null) {
            throw new RuntimeException("doc must not be null");
        }
        Response response;
        try {
            // Index "event" with id "a1" gives "/event/_doc/a1"; an empty or null id gives
            // "/event/_doc".
            String endpoint = new StringBuilder("/" + index + "/_doc").append(StringUtils.isEmpty(id) ? "" : "/" + id).toString();
            Request request = new Request(
                    "POST",
                    endpoint);
            request.addParameter("pretty", "true");
            request.setEntity(new NStringEntity(ObjectConvert.toJSONString(doc), ContentType.APPLICATION_JSON));
            response = highLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            log.info("ResponseBody: {}", responseBody);
            // Returns the "_id" from the response, so callers get the generated id when none was
            // given.
            return ObjectConvert.JSONToMap(responseBody).get("_id").toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("保存失败");
        }

    }

    @Override
    public void delete(String index, String id) {
        if (StringUtils.isEmpty(index)) {
            throw new RuntimeException("index must not be empty");
        }
        if (StringUtils.isEmpty(id)) {
            throw new RuntimeException("id must not be null");
        }
        try {
            Request request = new Request(
                    "DELETE",
                    new StringBuilder("/" + index + "/_doc/").append(id).toString());
            request.addParameter("pretty", "true");
            Response response = highLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            log.info("ResponseBody: {}", responseBody);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("删除失败");
        }
    }

    @Override
    public void update(String index, String id, Object doc) {
        if (StringUtils.isEmpty(index)) {
            throw new RuntimeException("index must not be empty");
        }
        if (StringUtils.isEmpty(id)) {
            throw new RuntimeException("id must not be null");
        }
        try {
            Request request = new Request(
                    "POST",
                    new StringBuilder("/" + index + "/_doc/").append(id).append("/_update").toString());
            request.addParameter("pretty", "true");
            // Wrapping the fields under "doc" makes this a partial update: Elasticsearch merges
            // them into the stored document instead of replacing it.
            Map<String, Object> jsonObject = new HashMap<>();
            jsonObject.put("doc", doc);
            request.setEntity(new NStringEntity(ObjectConvert.toJSONString(jsonObject), ContentType.APPLICATION_JSON));
            Response response = highLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            log.info(responseBody);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("更新失败");
        }
    }

    @Override
    public <T> T search(String index, String id, Class<T> clazz) {
        // Unlike the writes, this method checks neither index nor id.
        Request request = new Request(
                "GET",
                new StringBuilder("/" + index + "/_doc/").append(id).toString());
        request.addParameter("pretty", "true");
        Response response;
        try {
            response = highLevelClient.getLowLevelClient().performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());
            // Only the "_source" part of the GET response is converted to clazz, so metadata such
            // as _id is not passed on.
            Object source = ObjectConvert.JSONToMap(responseBody).get("_source");
            return ObjectConvert.convert(source,clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long count(String index, QueryBuilder queryBuilder) {
        CountRequest countRequest = new CountRequest(index);
        // Without a query, the request counts every document in the index.
        if (queryBuilder != null) {
            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder.query(queryBuilder);
            countRequest.source(sourceBuilder);
        }
        try {
            CountResponse response = highLevelClient.count(countRequest, RequestOptions.DEFAULT);
            return response.getCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Zero is returned both when nothing matches and when the request fails.
        return 0;
    }
}
