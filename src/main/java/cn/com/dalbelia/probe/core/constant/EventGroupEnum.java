/*
 * Event groups, each with a group key, a display category and an interest phrase; lookups run from
 * group key to category, then from category to interest phrase.
 */
package cn.com.dalbelia.probe.core.constant;

import java.util.Arrays;

public enum EventGroupEnum {
    CARD("card", "名片页", "对我感兴趣"),
    CAR_SHOW("car_show", "车型展厅", "对车系/车型感兴趣"),
    CAR_INFO("car_info", "资讯", "对汽车资讯感兴趣"),
    STORE("store", "门店", "对门店感兴趣"),
    VIDEO("video", "小视频", "对小视频感兴趣"),
    LIVE("live", "直播间", "对直播感兴趣"),
    CONSULT("consult", "咨询", "对咨询感兴趣");

    private String group;
    private String category;
    private String interestName;


    EventGroupEnum(String group, String category, String interestName){
        this.group = group;
        this.category = category;
        this.interestName = interestName;
    }

    /**
     * Unknown keys give "其他", which then matches no category in getInterestNameByCategory and
     * yields "对其他感兴趣", so chaining both stays consistent; "video" gives "小视频" and then "对小视频感兴趣".
     */
    public static String getCategoryByGroup(String group){
        return Arrays.stream(values()).filter(x -> x.getGroup().equals(group)).findFirst().map(EventGroupEnum::getCategory).orElse("其他");
    }

    public static String getInterestNameByCategory(String category){
        return Arrays.stream(values()).filter(x -> x.getCategory().equals(category)).findFirst().map(EventGroupEnum::getInterestName).orElse("对其他感兴趣");
    }

    public String getGroup() {
        return group;
    }

    public String getCategory() {
        return category;
    }

    public String getInterestName() {
        return interestName;
    }
}
