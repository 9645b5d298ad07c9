/*
 * A Gson adapter that turns the promo JSON into a PromoEntity, reading each field by name through
 * text(). It never returns null. It gives an empty list when the input is not an object or has no
 * promos array.
 */
package com.zalsator.libcommon.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"promos":[{"promo_title":...},...]}: a field that is missing or null becomes "", since the
 * adapters call length() on every field.
 */
public class PromoEntityDeserializer implements JsonDeserializer<PromoEntity> {
    @Override
    public PromoEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        List<PromoItemEntity> promos = new ArrayList<>();
        // A top-level array or primitive gives an empty list instead of an exception.
        JsonElement list = json.isJsonObject() ? json.getAsJsonObject().get("promos") : null;
        if (list != null && list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                // Entries that are not objects, such as null or strings, are skipped, so the list
                // can be shorter than the array.
                if (!element.isJsonObject()) continue;
                JsonObject o = element.getAsJsonObject();
                PromoItemEntity item = new PromoItemEntity();
                item.promo_title = text(o, "promo_title");
                item.promo_desc = text(o, "promo_desc");
                item.promo_img = text(o, "promo_img");
                item.promo_value = text(o, "promo_value");
                item.promo_download = text(o, "promo_download");
                item.promo_action = text(o, "promo_action");
                item.promo_rating = text(o, "promo_rating");
                promos.add(item);
            }
        }
        return new PromoEntity(promos);
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // Numbers and booleans come back as their text; for example, a rating of 4 reads "4". A
        // value that is a JSON object makes getAsString throw.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
