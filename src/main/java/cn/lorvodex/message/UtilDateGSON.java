/*
 * Gson deserializer that turns a string element into a Date using one fixed pattern. Text the
 * pattern cannot parse is rethrown as a JsonParseException, so Gson reports it as a parse error.
 */
package cn.lorvodex.message;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按 "yyyy-MM-dd HH:mm:ss" 解析日期
 */
public class UtilDateGSON implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Builds a new formatter on every call because SimpleDateFormat is not thread-safe;
            // nothing is shared between calls.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
