/*
 * Maps documents of the Elasticsearch index "user", which identify a user by app type, app id,
 * open id and union id. The repository derives its lookups from these properties, and the keyword
 * mappings decide how those lookups match.
 */
package cn.com.dalbelia.probe.core.doc;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

@Document(indexName = "user")
public class User {

    @Id
    private String id;

    /**
     * Keyword fields are indexed unanalysed, so matches need the whole, case-sensitive value:
     * "oAbc" and "oabc" are different values, and "wx-1" does not match "wx-1-b".
     */
    @Field(type = FieldType.Keyword)
    private String appType;

    @Field(type = FieldType.Keyword)
    private String appId;

    @Field(type = FieldType.Keyword)
    private String openId;

    @Field(type = FieldType.Keyword)
    private String unionId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
