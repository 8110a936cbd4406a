/*
 * Spring Data Elasticsearch repository for User documents with String ids; its extra methods are
 * queries derived from their names.
 */
package cn.com.dalbelia.probe.core.repository;

import cn.com.dalbelia.probe.core.doc.User;

import java.util.List;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface UserRepository extends ElasticsearchRepository<User, String> {

    User findByAppTypeAndAppIdAndOpenId(String appType,String appId,String openId);

    long countDistinctByAppId(String appid);

    List<User> findAllByUnionId(String unionId);
}
