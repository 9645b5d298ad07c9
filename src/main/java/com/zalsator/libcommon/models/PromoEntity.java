package com.zalsator.libcommon.models;

import java.util.List;

/**
 * The server's promo list (PROMO_JSON), read by PromoEntityDeserializer.
 */
public class PromoEntity {
    private final List<PromoItemEntity> promos;

    public PromoEntity(List<PromoItemEntity> promos) {
        this.promos = promos;
    }

    public List<PromoItemEntity> getPromos() {
        return promos;
    }
}
