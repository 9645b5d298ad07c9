package com.zalsator.libcommon.models;

/**
 * One promoted app. PromoEntityDeserializer leaves no field null.
 */
public class PromoItemEntity {
    public String promo_title;
    public String promo_desc;
    public String promo_img;
    /** The promoted app's package name, or a link. */
    public String promo_value;
    public String promo_download;
    public String promo_action;
    public String promo_rating;
}
