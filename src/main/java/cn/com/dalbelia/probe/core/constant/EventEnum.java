/*
 * Catalogue of tracked user behaviour events, each holding a lookup key, a short label, a message
 * template and an optional group. The static helpers scan all constants in declaration order and
 * take the first whose key equals the argument, so declaration order decides which constant wins.
 * getMsgByName builds a display line by filling %s templates from a params map, getMarkByName
 * returns the label, and getEventByGroup maps a group key back to a representative event. Unknown
 * keys give an empty string instead of an exception.
 */
package cn.com.dalbelia.probe.core.constant;

import java.util.Arrays;
import java.util.Map;

/**
 * 事件枚举
 */
public enum EventEnum {
    /**
     * LOGIN is the only event with no group, so getEventByGroup skips it and getEventName leaves
     * it out.
     */
    LOGIN("login", "登录", "", null),
    VIEW_CARD("view_card", "浏览名片", "查看了我的名片", EventGroupEnum.CARD),
    CONSULT("consult", "咨询", "咨询了我", EventGroupEnum.CONSULT),
    VIEW_CAR_SHOW("view_car_show", "访问了车型展厅", "访问了车型展厅", EventGroupEnum.CAR_SHOW),
    /**
     * A bare %s template means the whole message comes from params, e.g. {"name": "X5"} gives
     * "X5".
     */
    VIEW_CAR_SERIES("view_car_series", "查看车系", "%s", EventGroupEnum.CAR_SHOW),
    VIEW_CAR_MODEL("view_car_model", "查看车型", "%s", EventGroupEnum.CAR_SHOW),

    VIEW_CAR_INFO("view_car_info", "访问了资讯列表", "访问了资讯列表", EventGroupEnum.CAR_INFO),
    READ_MORNING_PAPER("read_morning_paper", "阅读早报", "阅读了我的早报", EventGroupEnum.CAR_INFO),
    READ_ARTICLE("read_article", "阅读文章", "%s", EventGroupEnum.CAR_INFO),
    VIEW_STORE("view_store", "浏览门店", "浏览了我的门店", EventGroupEnum.STORE),

    //小程序行为事件
    XCX_WATCH_LIVE("xcx_watch_live", "浏览直播间", "查看了直播【%s】", EventGroupEnum.LIVE),
    XCX_LIKE_LIVE("xcx_like_live", "直播间点赞", "点赞了直播【%s】", EventGroupEnum.LIVE),
    XCX_SHARE_LIVE("xcx_share_live", "转发直播间", "转发了直播【%s】", EventGroupEnum.LIVE),
    XCX_WATCH_VIDEO("xcx_watch_video", "浏览小视频", "查看了小视频【%s】", EventGroupEnum.VIDEO),
    XCX_LIKE_VIDEO("xcx_like_video", "小视频点赞", "点赞了小视频【%s】", EventGroupEnum.VIDEO),
    XCX_SHARE_VIDEO("xcx_share_video", "转发小视频", "转发了小视频【%s】", EventGroupEnum.VIDEO),

    //WAP行为事件
    WAP_WATCH_LIVE("wap_watch_live", "浏览直播间", "查看了直播【%s】 ", EventGroupEnum.LIVE),
    WAP_LIKE_LIVE("wap_like_live", "直播间点赞", "点赞了直播【%s】", EventGroupEnum.LIVE),
    WAP_SHARE_LIVE("wap_share_live", "转发直播间", "转发了直播【%s】", EventGroupEnum.LIVE),
    WAP_WATCH_VIDEO("wap_watch_video", "浏览小视频", "查看了小视频【%s】", EventGroupEnum.VIDEO),
    WAP_LIKE_VIDEO("wap_like_video", "小视频点赞", "点赞了小视频【%s】", EventGroupEnum.VIDEO),
    WAP_SHARE_VIDEO("wap_share_video", "转发小视频", "转发了小视频【%s】", EventGroupEnum.VIDEO),

    //汽车人小程序行为
    AUTOMAN_XCX_WATCH_VIDEO("automan_xcx_watch_video", "浏览小视频", "查看了小视频【%s】", EventGroupEnum.VIDEO),
    AUTOMAN_XCX_LIKE_VIDEO("automan_xcx_like_video", "小视频点赞", "点赞了小视频【%s】", EventGroupEnum.VIDEO),
    AUTOMAN_XCX_SHARE_VIDEO("automan_xcx_share_video", "转发小视频", "转发了小视频【%s】", EventGroupEnum.VIDEO);

    /**
     * name is the key compared with equals in every lookup; mark is the label, msg is either fixed
     * text or a template with one %s, and eum is the group or null.
     */
    private final String name;
    private final String mark;
    private final String msg;
    private final EventGroupEnum eum;

    EventEnum(String name, String mark, String msg, EventGroupEnum eum) {
        this.name = name;
        this.mark = mark;
        this.msg = msg;
        this.eum = eum;
    }

    /**
     * Finds the event by key, then picks which params entry fills its template, e.g.
     * "xcx_like_live" with title "春季" yields "点赞了直播【春季】". A missing entry fills in "", and an
     * unmatched or null key returns "".
     */
    public static String getMsgByName(String name, Map<String, Object> params) {

        EventEnum eventEnum = Arrays.stream(EventEnum.values()).filter(e -> e.getName().equals(name)).findFirst().orElse(null);

        if (eventEnum == null) {
            return "";
        }

        switch (eventEnum) {
            case XCX_WATCH_LIVE:
            case XCX_LIKE_LIVE:
            case XCX_SHARE_LIVE:
            case WAP_WATCH_LIVE:
            case WAP_LIKE_LIVE:
            case WAP_SHARE_LIVE:
            case XCX_WATCH_VIDEO:
            case XCX_LIKE_VIDEO:
            case XCX_SHARE_VIDEO:
            case WAP_WATCH_VIDEO:
            case WAP_LIKE_VIDEO:
            case WAP_SHARE_VIDEO:
            case READ_ARTICLE:
            case AUTOMAN_XCX_LIKE_VIDEO:
            case AUTOMAN_XCX_SHARE_VIDEO:
            case AUTOMAN_XCX_WATCH_VIDEO:
                return formatMsg(eventEnum, params.getOrDefault("title", ""));
            case VIEW_CAR_SERIES:
            case VIEW_CAR_MODEL:
                return formatMsg(eventEnum, params.getOrDefault("name", ""));
            // Fixed-text events ignore params, and LOGIN returns its empty msg.
            default:
                return eventEnum.getMsg();
        }
    }


    public static String getMarkByName(String name) {
        EventEnum eventEnum = Arrays.stream(EventEnum.values()).filter(e -> e.getName().equals(name)).findFirst().orElse(null);
        if (eventEnum == null) {
            return "";
        }
        return eventEnum.getMark();
    }

    /**
     * Returns the first declared event of the group, so "live" gives XCX_WATCH_LIVE ahead of the
     * WAP entries; an unknown or null group falls back to VIEW_CARD.
     */
    public static EventEnum getEventByGroup(String group) {
        return Arrays.stream(EventEnum.values())
                .filter(e -> {
                    // Guards LOGIN's null group before it is dereferenced.
                    if (e.getEum() == null) {
                        return false;
                    }

                    return e.getEum().getGroup().equals(group);
                })
                .findFirst()
                .orElse(VIEW_CARD);
    }


    private static String formatMsg(EventEnum eventEnum, Object... args) {
        return String.format(eventEnum.getMsg(), args);
    }

    /**
     * Returns the keys of every event except LOGIN, in declaration order, as an untyped Object
     * array.
     */
    public static Object[] getEventName() {
        return Arrays.stream(EventEnum.values())
                .filter(e -> e != LOGIN)
                .map(EventEnum::getName)
                .toArray();
    }

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getMsg() {
        return msg;
    }

    public EventGroupEnum getEum() {
        return eum;
    }
}
