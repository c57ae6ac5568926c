/*
 * Keeps eCPM values from a server JSON reply in a static map keyed "placement-adSource", converted
 * from micros to dollars, and answers per-placement lookups, averages and best-source queries over
 * it. Both maps are static, so every instance reads and writes the same data. Parsing only adds or
 * overwrites keys and never removes them. Averages are cached per placement and can also be set
 * directly; a cached value wins over any later parse.
 */
package com.qq.ads.admob;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.tools.Util_Loggers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EcpmManager {

    private static final double MICRO_TO_DOLLAR = 1000000.0;
	private static final Map<String, Double> ecpmMap = new ConcurrentHashMap<>();
	/**
	 * Per-placement averages, filled by getAverageEcpmByPlacement or setAverageEcpmByPlacement; a
	 * later parse does not refresh entries already here.
	 */
	private static final Map<String, Double> averageEcpmCache = new ConcurrentHashMap<>();
	
	/**
	 * Expects {"message":"success","data":{"ecpm":{placement:{source:micros}}}}; e.g. placement p
	 * with source s at 1500000 stores p-s → 1.5. Any failure, including a missing or wrongly typed
	 * field, is logged, and entries stored before the failure stay.
	 */
	public void parseAndStoreEcpmData(String response) {
        try {
            // 解析 JSON
            JsonObject jsonResponse = JsonParser.parseString(response).getAsJsonObject();
            
            // 检查 message 是否为 success
            String message = jsonResponse.get("message").getAsString();
            if (!"success".equals(message)) {
                Util_Loggers.LogE("ECPM response message exception: " + jsonResponse.get("message").getAsString());
                return;
            }

            // 获取 ecpm 数据
            JsonObject ecpmObject = jsonResponse.getAsJsonObject("data").getAsJsonObject("ecpm");

            // 遍历所有 placement
            ecpmObject.entrySet().forEach(placementEntry -> {
                String placementKey = placementEntry.getKey();
                JsonObject placementData = placementEntry.getValue().getAsJsonObject();

                // 遍历所有 adSource
                placementData.entrySet().forEach(adSourceEntry -> {
                    String adSource = adSourceEntry.getKey();
                    long ecpmInMicros = adSourceEntry.getValue().getAsLong();

                    // 转换为实际美元金额
                    double ecpm = ecpmInMicros / MICRO_TO_DOLLAR;

                    // 构建唯一键（使用分隔符连接 placement 和 adSource）
                    String compositeKey = placementKey + "-" + adSource;
                    
                    // 存储到 Map
                    ecpmMap.put(compositeKey, ecpm);
                });
            });

        } catch (Exception e) {
            Util_Loggers.LogE("Failed to parse ECPM data: " + e.getMessage());
        }
    }

    // 获取特定 placement 和 adSource 的 eCPM 值
    public double getEcpm(String placementKey, String adSource) {
        if (placementKey == null || adSource == null) {
            return 0.0;
        }
        // An unknown pair also returns 0.0, so the result cannot tell a stored zero from a missing
        // entry.
        String compositeKey = placementKey + "-" + adSource;
        return ecpmMap.getOrDefault(compositeKey, 0.0);
    }

    // 获取某个 placement 的所有 eCPM 数据
    public Map<String, Double> getEcpmByPlacement(String placementKey) {
        // Builds a new map each call by scanning every key for the prefix "placementKey-". Because
        // '-' may also appear inside names, placement p also collects keys of a placement such as
        // p-x, reporting their source as x-s.
        Map<String, Double> placementEcpms = new HashMap<>();
        if (ecpmMap.isEmpty()) {
            return placementEcpms;
        }
        String prefix = placementKey + "-";
        
        ecpmMap.forEach((key, value) -> {
            if (key.startsWith(prefix)) {
                String adSource = key.substring(prefix.length());
                placementEcpms.put(adSource, value);
            }
        });
        
        return placementEcpms;
    }

    // 获取某个 placement 的平均 eCPM
    public double getAverageEcpmByPlacement(String placementKey) {
        // A cached or directly set value is returned without recomputing; an empty placement
        // returns 0.0 and is not cached. E.g. sources at 1.0 and 3.0 give (1.0 + 3.0) / 2 = 2.0,
        // which is then cached.
        if (averageEcpmCache.containsKey(placementKey)) {
            return averageEcpmCache.get(placementKey);
        }
        Map<String, Double> placementEcpms = getEcpmByPlacement(placementKey);
        if (placementEcpms.isEmpty()) {
            return 0.0;
        }
        double sum = 0.0;
        for (Double ecpm : placementEcpms.values()) {
            sum += ecpm;
        }
        double average = sum / placementEcpms.size();
        averageEcpmCache.put(placementKey, average);
        return average;
    }

    public void setAverageEcpmByPlacement(String placementKey, double averageEcpm) {
        // Null or empty keys are ignored; a value set here overrides any average computed from
        // parsed data.
        if (!TextUtils.isEmpty(placementKey)) {
            averageEcpmCache.put(placementKey, averageEcpm);
        }
    }

    // 获取某个 placement 的最高 eCPM 对应的 adSource
    public String getBestAdSource(String placementKey) {
        // Only sources above 0.0 can win, so a placement whose values are all zero or negative
        // gives null; on equal values the first in HashMap iteration order is kept.
        Map<String, Double> placementEcpms = getEcpmByPlacement(placementKey);
        if (placementEcpms.isEmpty()) {
            return null;
        }

        double maxEcpm = 0.0;
        String bestAdSource = null;

        for (Map.Entry<String, Double> entry : placementEcpms.entrySet()) {
            if (entry.getValue() > maxEcpm) {
                maxEcpm = entry.getValue();
                bestAdSource = entry.getKey();
            }
        }

        return bestAdSource;
    }

    // 获取某个 placement 的最高 eCPM 值
    public double getBestEcpmValue(String placementKey) {
        // Same scan as getBestAdSource starting from 0.0, so the result is never below 0.0.
        Map<String, Double> placementEcpms = getEcpmByPlacement(placementKey);
        if (placementEcpms.isEmpty()) {
            return 0.0;
        }
        double maxEcpm = 0.0;

        for (Double ecpm : placementEcpms.values()) {
            if (ecpm > maxEcpm) {
                maxEcpm = ecpm;
            }
        }
        return maxEcpm;
    }
}
