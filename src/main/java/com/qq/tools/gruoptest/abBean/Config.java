package com.qq.tools.gruoptest.abBean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One remote config entry, e.g.
 * {"key":"level_cap","default_value":10,"condition":[{"name":"country","relation":"CT",
 * "value":",US,GB,"}],"condition_value":20,"values":[10,20]}.
 * Values may be any JSON; they are handed out as text (see asText).
 */
public class Config {

    @SerializedName("key")
    private String key = "";

    @SerializedName("default_value")
    private JsonElement default_value;

    /**
     * Rules that must all pass for condition_value to replace default_value.
     */
    @SerializedName("condition")
    private List<CompreCondition> condition = new ArrayList<>();

    @SerializedName("condition_value")
    private JsonElement condition_value;

    /**
     * Used inside an experiment: the value for each group, in group order (a, b, c, ...).
     */
    @SerializedName("values")
    private List<JsonElement> values = new ArrayList<>();

    public String getKey() {
        return key;
    }

    /**
     * The value as text; "" when it is absent.
     */
    public Object getDefault_value() {
        return asText(default_value);
    }

    /**
     * The value for group groupIndex as text; "" when there is none.
     */
    public String getGroupValue(int groupIndex) {
        if (values == null || groupIndex < 0 || groupIndex >= values.size()) {
            return "";
        }
        return asText(values.get(groupIndex));
    }

    /**
     * When there are conditions and the user passes every one, condition_value becomes the
     * default value. Without conditions, or when one fails, the default value is kept.
     */
    public void dealWithCondition() {
        if (condition == null || condition.isEmpty() || condition_value == null) {
            return;
        }
        for (CompreCondition compreCondition : condition) {
            if (!compreCondition.checkCondition()) {
                return;
            }
        }
        default_value = condition_value;
    }

    /**
     * Strings, numbers and booleans give their plain text (10 stays "10", not "10.0"); objects and
     * arrays give their JSON text; null or a missing value gives "".
     */
    private static String asText(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    @Override
    public String toString() {
        return "Config{" +
                "key='" + key + '\'' +
                ", default_value=" + default_value +
                ", condition=" + condition +
                ", condition_value=" + condition_value +
                ", values=" + values +
                '}';
    }
}
