/*
 * Spring Data Elasticsearch repository for Event documents with String ids, adding nothing to the
 * inherited operations.
 */
package cn.com.dalbelia.probe.core.repository;

import cn.com.dalbelia.probe.core.doc.Event;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface EventRepository extends ElasticsearchRepository<Event,String> {
}
