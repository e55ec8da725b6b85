/*
 * App-wide constants: the database file name, the ID document types a user can pick, and
 * source-only annotations that mark which int values a parameter may take. ID_TYPES comes from
 * Arrays.asList, so it is fixed-size and add or remove throws. The annotations have no members and
 * are dropped at compile time.
 */
package com.telrevex.cloud;

import com.telrevex.cloud.bean.IdTypeBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public final class AppConstants {

    /**
     * App.onCreate opens the database under this file name.
     */
    public static final String DATABASE_NAME = "cloud.db";

    /** The ID document types a person can give, by their national code (身份证 = 111). */
    public static final List<IdTypeBean> ID_TYPES = Arrays.asList(
            new IdTypeBean(111, "身份证"),
            new IdTypeBean(414, "护照"),
            new IdTypeBean(516, "港澳居民来往内地通行证"),
            new IdTypeBean(511, "台湾居民来往大陆通行证"));

    /** A charge code of the price list (300, 310, 322, 330, 350, 351, 370, 371). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChargeType {
    }

    /** An evidence type (1, 4, 5, 6, 8, 14, 15, 89) or the charge code it is paid by. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EvidType {
    }

    /** The authority id of a home function (8001 call, 8002 photo, 8003 web, 8004 recording, 8011 video, 8015 screen). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthorityId {
    }

    /** The evidence type a home function makes. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FunctionType {
    }
}
