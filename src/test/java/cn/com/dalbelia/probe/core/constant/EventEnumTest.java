/*
 * Pins the lookups of EventEnum and EventGroupEnum: message building from an event name and values
 * map, marks, group-to-event and group-to-category mapping, and the fallback each gives for an
 * unknown key.
 */
package cn.com.dalbelia.probe.core.constant;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class EventEnumTest {

    @Test
    void eventTexts() {
        // The map's title value is inserted into the message text, while view_car_series returns
        // the name value alone.
        assertThat(EventEnum.getMsgByName("xcx_watch_live", Collections.singletonMap("title", "春季车展"))).isEqualTo("查看了直播【春季车展】");
        assertThat(EventEnum.getMsgByName("view_car_series", Collections.singletonMap("name", "Model Y"))).isEqualTo("Model Y");
        assertThat(EventEnum.getMsgByName("view_card", Collections.emptyMap())).isEqualTo("查看了我的名片");
        // An unknown event name yields an empty string, not null.
        assertThat(EventEnum.getMsgByName("unknown", Collections.emptyMap())).isEmpty();
        assertThat(EventEnum.getMarkByName("consult")).isEqualTo("咨询");
        assertThat(EventEnum.getEventByGroup("live")).isEqualTo(EventEnum.XCX_WATCH_LIVE);
        // An unknown group falls back to VIEW_CARD.
        assertThat(EventEnum.getEventByGroup("unknown")).isEqualTo(EventEnum.VIEW_CARD);
        // getEventName lists one name fewer than there are constants and leaves out "login".
        assertThat(EventEnum.getEventName()).hasSize(EventEnum.values().length - 1)
                .contains("view_card", "automan_xcx_share_video").doesNotContain("login");
    }

    @Test
    void groupTexts() {
        assertThat(EventGroupEnum.getCategoryByGroup("video")).isEqualTo("小视频");
        // Unknown group and category keys fall back to the catch-all texts rather than null.
        assertThat(EventGroupEnum.getCategoryByGroup("unknown")).isEqualTo("其他");
        assertThat(EventGroupEnum.getInterestNameByCategory("门店")).isEqualTo("对门店感兴趣");
        assertThat(EventGroupEnum.getInterestNameByCategory("unknown")).isEqualTo("对其他感兴趣");
    }
}
