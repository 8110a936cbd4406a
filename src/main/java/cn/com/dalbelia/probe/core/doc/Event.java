/*
 * Maps documents of the Elasticsearch index "event" that hold only an identifier. A Spring Data
 * repository save fills the id in when none is set.
 */
package cn.com.dalbelia.probe.core.doc;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;

@Document(indexName = "event")
public class Event {

    @Id
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
