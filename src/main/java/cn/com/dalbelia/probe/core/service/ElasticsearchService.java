/*
 * Index-addressed document operations: save with or without an id, delete, partial update by id,
 * fetch by id as a given type, and count by query.
 */
package cn.com.dalbelia.probe.core.service;

import org.elasticsearch.index.query.QueryBuilder;

public interface ElasticsearchService {

    String save(String index, Object doc);

    String save(String index, String id, Object doc);

    void delete(String index, String id);

    void update(String index, String id, Object doc);

    <T> T search(String index, String id, Class<T> clazz);

    long count(String index, QueryBuilder queryBuilder);

}
