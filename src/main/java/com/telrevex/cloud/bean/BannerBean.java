/*
 * Plain data holder for one carousel slide: its title, image and link.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

/**
 * @Description: 轮播图数据
 */
public class BannerBean implements Unproguard {
    public String title;
    public String bannerImg;
    public String bannerUrl;
}
