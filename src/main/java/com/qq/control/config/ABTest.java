/*
 * Assigns the user to A/B experiment groups and resolves remote configuration values, caching
 * results in three static maps and in shared preferences. Each public lookup first requires
 * configuration to be enabled with a non-empty domain, then answers from its in-memory cache. On a
 * miss it calls initialize to make sure experiment data is loaded, taking the HttpConfigManager
 * bean if it already has entries and otherwise stored JSON, and then computes the result. Grouping
 * filters an experiment by country, open flag, new-user flag, platform, version, channel and date
 * window, then places a rule id into cumulative percentage ranges to pick an ABNums constant by
 * index. Assigned groups and per-group values are persisted and reported as user properties
 * prefixed "ab_" and "rm_".
 */
package com.qq.control.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.encrypt.Util_GrayRule;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.gruoptest.abBean.AbTest;
import com.qq.tools.gruoptest.abBean.Config;
import com.qq.tools.gruoptest.abBean.TestConfigBean;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three caches and userid are static, so every instance, including ones made through the
 * public constructor, shares them with the singleton.
 */
public class ABTest {
   private static final String TAG = "ABTest";
   private static ABTest ABTestInstance;
   /**
    * Maps experiment name to the name of its ABNums constant; setAB writes it and getAB and
    * getOldAB read it before falling back to preferences.
    */
   public static Map<String, String> mABNumbers = new HashMap();
   private static Map<String, String> mapConfig = new HashMap();
   /**
    * Keyed by experiment name and config key joined with no separator, matching the preference key
    * used in setABRemoteConfig.
    */
   private static Map<String, String> mapABConfig = new HashMap();
   private final String ab_StartWords = "ab_";
   private final String rm_StartWords = "rm_";
   private List<String> nowTestName = new ArrayList();
   /**
    * 999 means no override; getRuleId returns this value only when it differs from 999 and the
    * manifest debug flag is set.
    */
   private static int userid = 999;
   private boolean isOpenAb = false;
   private String abDomain = "";

   /**
    * Lazily creates the shared instance on the first call, with no locking.
    */
   public static ABTest instance() {
      if (ABTestInstance == null) {
         ABTestInstance = new ABTest();
      }

      return ABTestInstance;
   }

   public static int getUserid() {
      return userid;
   }

   public static void setUserid(int userid) {
      ABTest.userid = userid;
   }

   public void setInitAbTestResult(HttpConfigManager.InitAbTestResult initAbTestResult) {
      HttpConfigManager.getSingleInstance().setInitAbTestResult(initAbTestResult);
   }

   /**
    * Stores the value as the static userid, which replaces the computed rule id only in debug
    * model.
    */
   public void setRuleId(int ruleId) {
      setUserid(ruleId);
   }

   /**
    * Returns the cached group when present, noset for an empty or unknown stored name, and noinit
    * when configuration is disabled or has no domain.
    */
   public CommonConstants.ABNums getAB(String abName) {
      if (ConfigurationList.getJsonRootBean().isEnableConfig() && !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getDomain())) {
         if (mABNumbers != null && mABNumbers.containsKey(abName)) {
            String abValue = mABNumbers.get(abName);
            if (abValue != null && !abValue.isEmpty()) {
               try {
                  return CommonConstants.ABNums.valueOf(abValue);
               } catch (IllegalArgumentException e) {
                  Util_Loggers.LogE("Invalid AB value for experiment " + abName + ": " + abValue);
                  return CommonConstants.ABNums.noset; // Default fallback
               }
            } else {
               Util_Loggers.LogE("Null or empty AB value for experiment " + abName);
               return CommonConstants.ABNums.noset; // Default fallback
            }
         } else {
            // Loading the experiment list must come before grouping, because abTestGrouping and
            // checkExNameExists read it from the shared bean; queued report entries are flushed on
            // the same path.
            this.initialize(false);
            this.handleLegacyData();
            return this.abTestGrouping(abName);
         }
      } else {
         Util_Loggers.LogE("isEnableConfig === false or configuration domain for requesting images is empty, not making network request!");
         return CommonConstants.ABNums.noinit;
      }
   }

   public String getRemoteConfigValue(String key) {
      if (ConfigurationList.getJsonRootBean().isEnableConfig() && !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getDomain())) {
         // A cached value is returned even if it is the "noinit" string, so a failed lookup is not
         // cached and will be retried.
         if (mapConfig.containsKey(key)) {
            return mapConfig.get(key);
         } else {
            this.initialize(true);
            return this.verifyRemoteConfig(key);
         }
      } else {
         Util_Loggers.LogE("isEnableConfig === false or configuration domain for requesting images is empty, not making network request!");
         return CommonConstants.ABNums.noinit.toString();
      }
   }

   public String getRemoteConfigValueWithAB(String abName, String key) {
      if (ConfigurationList.getJsonRootBean().isEnableConfig() && !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getDomain())) {
         if (mapABConfig.containsKey(abName + key)) {
            return mapABConfig.get(abName + key);
         } else {
            this.initialize(false);
            return this.clcRemoteValueResult(abName, key);
         }
      } else {
         Util_Loggers.LogE("isEnableConfig === false or configuration domain for requesting images is empty, not making network request!");
         return CommonConstants.ABNums.noinit.toString();
      }
   }

   /**
    * Writes the new group only when it is a real group and nothing is stored yet, so an existing
    * assignment is never overwritten here.
    */
   public void changeAbResult(String abName, CommonConstants.ABNums abNums) {
      if (abNums != CommonConstants.ABNums.noinit && abNums != CommonConstants.ABNums.noset) {
         CommonConstants.ABNums oldABNums = this.getOldAB(abName);
         if (oldABNums == CommonConstants.ABNums.noset) {
            this.setAB(abName, abNums);
         }
      }

   }

   public void initialize(boolean isConfig) {
      this.validateAndLoadData(isConfig);
   }

   /**
    * Precedence is in-memory network data, then stored network JSON, then stored picture JSON; a
    * non-empty string that does not start with a brace is logged and skipped.
    */
   private void validateAndLoadData(boolean isConfig) {
      if (this.isNetworkDataAvailable(isConfig)) {
         return;
      }

      String abNetworkJsonData = Util_CommPrefers.getAbNetworkData();
      if (this.isJsonObject(abNetworkJsonData)) {
         this.loadTestDataFromJson(abNetworkJsonData);
      } else {
         if (!TextUtils.isEmpty(abNetworkJsonData)) {
            Util_Loggers.LogE("ABTest local network json invalid: " + abNetworkJsonData);
         }

         String abPicJsonData = Util_CommPrefers.getAbPicData();
         if (this.isJsonObject(abPicJsonData)) {
            this.loadTestDataFromJson(abPicJsonData);
         } else if (!TextUtils.isEmpty(abPicJsonData)) {
            Util_Loggers.LogE("ABTest local json invalid: " + abPicJsonData);
         }
      }
   }

   /**
    * Only checks for a leading brace after trimming, so malformed text that starts with "{" still
    * reaches Gson.
    */
   public boolean isJsonObject(String content) {
      if (TextUtils.isEmpty(content)) {
         return false;
      } else {
         content = content.trim();
         return content.startsWith("{");
      }
   }

   /**
    * The flag selects which list must be non-empty: config entries for remote config, experiments
    * for grouping.
    */
   private boolean isNetworkDataAvailable(boolean isConfig) {
      if (isConfig) {
         return HttpConfigManager.getTestConfigBean().getConfig().size() > 0;
      } else {
         return HttpConfigManager.getTestConfigBean().getAbTest().size() > 0;
      }
   }

   /**
    * Replaces the whole shared bean, so data already loaded from the network is discarded.
    */
   public void loadTestDataFromJson(String json) {
      HttpConfigManager.setTestConfigBean(new Gson().fromJson(json, TestConfigBean.class));
   }

   /**
    * Calls getAB once per loaded experiment, which assigns, persists and reports any experiment
    * not yet in the memory cache.
    */
   public void pollGroup() {
      for(int i = 0; i < HttpConfigManager.getTestConfigBean().getAbTest().size(); ++i) {
         this.getAB(((AbTest)HttpConfigManager.getTestConfigBean().getAbTest().get(i)).getExName());
      }

   }

   /**
    * With a loaded list, an unknown experiment gives noinit; with no list, the value stored in
    * preferences under the experiment name is used instead.
    */
   private CommonConstants.ABNums abTestGrouping(String exName) {
      if (HttpConfigManager.getTestConfigBean().getAbTest() != null) {
         CommonConstants.ABNums allotAbNums = this.getOldAB(exName);
         AbTest abTest = this.checkExNameExists(exName);
         if (abTest != null) {
            // A stored group is kept unless the experiment has recover set to 1, which forces it
            // to be regrouped.
            if (!CommonConstants.ABNums.noset.equals(allotAbNums) && abTest.getRecover() != 1) {
               return allotAbNums;
            } else {
               // If the conditions fail, nothing is stored and the previous value is returned,
               // which is noset for a user who was never grouped.
               if (this.verifyGroupingData(abTest)) {
                  allotAbNums = this.clcABData(abTest);
                  this.setAB(exName, allotAbNums);
               }

               return allotAbNums;
            }
         } else {
            return CommonConstants.ABNums.noinit;
         }
      } else {
         String cachedAbValue = Util_CommPrefers.getStringByKey(exName);
         if (!TextUtils.isEmpty(cachedAbValue)) {
            try {
               return CommonConstants.ABNums.valueOf(cachedAbValue);
            } catch (IllegalArgumentException e) {
               Util_Loggers.LogE("Invalid stored AB value for experiment " + exName + ": " + cachedAbValue);
               return CommonConstants.ABNums.noinit; // Default fallback
            }
         } else {
            return CommonConstants.ABNums.noinit;
         }
      }
   }

   private AbTest checkExNameExists(String exName) {
      for(int i = 0; i < HttpConfigManager.getTestConfigBean().getAbTest().size(); ++i) {
         if (exName.equals(((AbTest)HttpConfigManager.getTestConfigBean().getAbTest().get(i)).getExName())) {
            return (AbTest)HttpConfigManager.getTestConfigBean().getAbTest().get(i);
         }
      }

      return null;
   }

   /**
    * Checks run in order and stop at the first failure; any exception, for example a number that
    * will not parse in a version string or a null compare type in a switch, counts as failing.
    */
   private boolean verifyGroupingData(AbTest abTest) throws NullPointerException {
      try {
         return this.isCountryCodeValid(abTest) && this.isOpenExperiment(abTest) && this.isNewUserValid(abTest) && this.isPlatformValid() && this.isVersionValid(abTest) && this.isChannelValid(abTest) && this.isTimeValid(abTest);
      } catch (Exception e) {
         Util_Loggers.LogE("Error occurred while checking ABTest conditions: " + e.getMessage());
         return false;
      }
   }

   private boolean isCountryCodeValid(AbTest abTest) {
      String countryCode = abTest.getCountryCode();
      if (TextUtils.isEmpty(countryCode)) {
         return true;
      } else {
         String ceAppSystemLanguage = ToolsUtil.getSystemCountry();
         String countryCodeType = abTest.getCountryCompareType();
         // Matching is by substring of the configured code list, so "US,CA" matches a device
         // country of "US"; a compare type other than EQ or NE lets every country pass.
         switch(countryCodeType) {
         case "EQ":
            return countryCode.contains(ceAppSystemLanguage);
         case "NE":
            return !countryCode.contains(ceAppSystemLanguage);
         default:
            return true;
         }
      }
   }

   private boolean isOpenExperiment(AbTest abTest) {
      return abTest.getOpen() == 1;
   }

   private boolean isNewUserValid(AbTest abTest) {
      // The flag defaults to true when it has never been stored, so a fresh install counts as a
      // new user.
      boolean isNewUser = Util_CommPrefers.getBoolean("IS_ABTEST_NEWUEER", true);
      return abTest.getNewUser() != 1 || isNewUser;
   }

   private boolean isPlatformValid() {
      // Passes when the configured platform contains "android" in any letter case.
      return ConfigurationList.getJsonRootBean().getPlatform().toLowerCase(Locale.ROOT).contains("android");
   }

   private boolean isVersionValid(AbTest abTest) {
      if (TextUtils.isEmpty(abTest.getVer())) {
         return true;
      } else {
         String versionName = ToolsUtil.getVersionName();
         String[] appInfoVer = versionName.split("\\.");
         if (appInfoVer.length < 3) {
            return true;
         } else {
            // Packs the first three version parts into one number, each assumed to be below 1000;
            // for example "2.5.13" becomes 13 + 5*1000 + 2*1000000 = 2005013, and any parts after
            // the third are ignored.
            int appInfoVer0 = Integer.parseInt(appInfoVer[2]) + Integer.parseInt(appInfoVer[1]) * 1000 + Integer.parseInt(appInfoVer[0]) * 1000000;
            String[] configInfoVer = abTest.getVer().split("\\.");
            if (configInfoVer.length < 3) {
               return true;
            } else {
               int configInfoVer0 = Integer.parseInt(configInfoVer[2]) + Integer.parseInt(configInfoVer[1]) * 1000 + Integer.parseInt(configInfoVer[0]) * 1000000;
               String verComparator = abTest.getVerComparator();
               // The app version is on the left, so "ge" with 2.5.0 in the config passes for app
               // 2.5.13; an unknown comparator passes.
               switch(verComparator) {
               case "eq":
                  return appInfoVer0 == configInfoVer0;
               case "ge":
                  return appInfoVer0 >= configInfoVer0;
               case "le":
                  return appInfoVer0 <= configInfoVer0;
               case "less":
                  return appInfoVer0 < configInfoVer0;
               case "greater":
                  return appInfoVer0 > configInfoVer0;
               default:
                  return true;
               }
            }
         }
      }
   }

   private boolean isChannelValid(AbTest abTest) {
      String channelId = ToolsUtil.getChannelName();
      // Passes when no channel is configured or the app channel name contains the configured one
      // as a substring.
      return TextUtils.isEmpty(abTest.getChannel()) || channelId.contains(abTest.getChannel());
   }

   private boolean isTimeValid(AbTest abTest) {
      long currentTime = ToolsUtil.getCurrentTimeMillis();
      // Dates use the yyyy-MM-dd pattern; the user fails before the start time, and when an end
      // date is set the current time must be strictly earlier than it.
      if (!TextUtils.isEmpty(abTest.getSTime()) && currentTime < ToolsUtil.stringToLong(abTest.getSTime(), "yyyy-MM-dd")) {
         return false;
      } else {
         return TextUtils.isEmpty(abTest.getETime()) || currentTime < ToolsUtil.stringToLong(abTest.getETime(), "yyyy-MM-dd");
      }
   }

   /**
    * arg holds comma-separated percentages, one per group, and the returned constant is
    * values()[i] for the range that holds the rule id; noset means no range matched.
    */
   private CommonConstants.ABNums clcABData(AbTest abTest) {
      CommonConstants.ABNums allotAbNums = CommonConstants.ABNums.noset;
      String expNames = abTest.getArg();
      String groupId = abTest.getGroupName();
      long groupNumberId = abTest.getGroupId();
      if (!TextUtils.isEmpty(expNames)) {
         String[] expNameStr = (abTest.getArg()).split(",");
         String[] splitRange = new String[0];
         if (!TextUtils.isEmpty(groupId)) {
            // A group range such as "20-60" is read only when the group name is non-empty;
            // anything that does not split into exactly two parts uses the plain percentage path.
            splitRange = (abTest.getGroupArg()).split("-");
         }

         int uuidNumber;
         int start;
         int end;
         int i;
         // Scales each percentage into the group range: with "20-60" and arg "50,50", span is 40,
         // the first group is [20,40) and the second is [40,60), so rule id 45 gives index 1.
         if (splitRange.length == 2) {
            uuidNumber = this.getRuleId(abTest, groupId, groupNumberId);
            int[][] array = new int[expNameStr.length][2];
            start = Integer.parseInt(splitRange[0]);
            end = Integer.parseInt(splitRange[1]) - start;

            for(i = 0; i < expNameStr.length; ++i) {
               // Integer division truncates, so percentages that do not divide the span evenly
               // leave gaps at the ends of ranges.
               int availid = Integer.parseInt(expNameStr[i]) * end / 100 + start;
               array[i][0] = start;
               array[i][1] = availid;
               if (uuidNumber >= start && uuidNumber < availid) {
                  allotAbNums = CommonConstants.ABNums.values()[i];
                  break;
               }

               start = availid;
            }
         } else {
            // Without a group range the percentages are cumulative from 0: arg "30,70" gives
            // [0,30) for index 0 and [30,100) for index 1.
            uuidNumber = this.getRuleId(abTest, (String)null, 0L);
            end = 0;
            for(i = 0; i < expNameStr.length; ++i) {
               start = Integer.parseInt(expNameStr[i]);
               start = end + start;
               if (uuidNumber >= end && uuidNumber < start) {
                  allotAbNums = CommonConstants.ABNums.values()[i];
                  break;
               }

               end = start;
            }
         }
      }

      return allotAbNums;
   }

   /**
    * Ordinals 0 to 25 are treated as group slots whose per-group value is looked up; any other
    * constant skips the per-group step and uses the plain remote config value.
    */
   private String clcRemoteValueResult(String abName, String key) {
      CommonConstants.ABNums abNums = this.getAB(abName);
      String value = "";
      int abIndex = abNums.ordinal();
      if (abIndex >= 0 && abIndex < 26) {
         AbTest abTest = this.checkExNameExists(abName);
         if (abTest != null) {
            value = abTest.clcABConfig(key, abIndex);
         }

         // An empty per-group value falls back to the global remote config value, and that
         // fallback is what gets cached for this experiment and key.
         if (TextUtils.isEmpty(value)) {
            value = this.getRemoteConfigValue(key);
         }

         this.setABRemoteConfig(abName, key, value);
         return value;
      } else {
         return this.getRemoteConfigValue(key);
      }
   }

   private void setABRemoteConfig(String abName, String key, String result) {
      if (mapABConfig != null) {
         mapABConfig.put(abName + key, result);
      }

      Util_Loggers.LogE("setABRemoteConfig result===configKey: " + key + ", result: " + (String) mapConfig.get(key));
      Util_CommPrefers.putString(abName + key, result);
      // Only a real value of at most 100 characters is reported as an "rm_" user property; it is
      // still cached and persisted either way.
      if (!result.equals(CommonConstants.ABNums.noinit.toString()) && !TextUtils.isEmpty(result) && result.length() <= 100) {
         Util_Loggers.LogE("setABRemoteConfig result.put***start" + key + result);

         try {
            JSONObject userAbData = new JSONObject();
            userAbData.put("rm_" + key, result);
            QQSDKAnalytics.instance().setUserProperty(userAbData, false);
         } catch (Exception e) {
            Util_Loggers.LogE("setABRemoteConfig put exception");
         }
      }

   }

   /**
    * Without the debug override, the rule id is derived from the experiment's random value plus
    * either the group name and id with flag 1, or the experiment name with flag 0.
    */
   private int getRuleId(AbTest abTest, String groupId, long groupNumberId) {
      boolean isReadDebugModel = ToolsUtil.readValueFromManifestForDebugModel("DEBUG_MODEL");
      if (getUserid() != 999 && isReadDebugModel) {
         return getUserid();
      } else {
         return groupId != null ? Util_GrayRule.getRuleId(abTest.getRandom(), groupId, 1, groupNumberId) : Util_GrayRule.getRuleId(abTest.getRandom(), abTest.getExName(), 0, 0L);
      }
   }

   /**
    * Sends each queued entry as an abtest event, using the map key as the result state and its
    * value as the payload; the list is cleared only after every entry has been sent.
    */
   private void handleLegacyData() {
      if (HttpConfigManager.getSingleInstance().getmABReportList().isEmpty()) {
         return;
      }

      try {
         for (Map<Boolean, String> hashMap : HttpConfigManager.getSingleInstance().getmABReportList()) {
            for (Boolean resultStateKey : hashMap.keySet()) {
               boolean resultStates = resultStateKey;
               QQSDKAnalytics.instance().logTaskEventWithPage("abtest", "content", "result", resultStates, hashMap.get(resultStates));
            }
         }

         HttpConfigManager.getSingleInstance().getmABReportList().clear();
      } catch (Exception e) {
         // On failure the queue is left as it is and a -100 code is reported instead.
         this.reportDuration(false, -100, e.getMessage());
         Util_Loggers.LogE("ABTest data comparison exception==" + e);
      }

   }

   private void reportDuration(boolean resultStates, int code, String msg) {
      // Measures time since the request started; for example 2500 ms is reported as a duration of
      // 2.5 seconds.
      long duration = ToolsUtil.getElapsedRealtime() - HttpConfigManager.getSingleInstance().getRequestTime();
      Util_Loggers.LogE("resultStates" + resultStates + "code" + code + "msg" + msg + "duration" + duration);
      JSONArray jsonArray = new JSONArray();
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("code", code);
         jsonObject.put("msg", msg);
         jsonObject.put("duration", (float)duration / 1000.0F);
         jsonObject.put("ab_platform", "abtest");
         jsonObject.put("api_types", "init");
         jsonArray.put(jsonObject);
      } catch (Exception e) {
         Util_Loggers.LogE("jsonput data exception==" + e);
      }

      QQSDKAnalytics.instance().logTaskEventWithPage("abtest", "content", "result", resultStates, jsonArray.toString());
   }

   /**
    * Memory is checked before preferences. A memory entry with a null value returns noset without
    * consulting preferences, and an unknown stored name also gives noset.
    */
   private CommonConstants.ABNums getOldAB(String abName) {
      if (mABNumbers != null && mABNumbers.containsKey(abName)) {
         String abValue = mABNumbers.get(abName);
         if (abValue != null) {
            try {
               return CommonConstants.ABNums.valueOf(abValue);
            } catch (IllegalArgumentException e) {
               Util_Loggers.LogE("Invalid old AB value for experiment " + abName + ": " + abValue);
               return CommonConstants.ABNums.noset; // Default fallback
            }
         }
      } else if (!TextUtils.isEmpty(Util_CommPrefers.getStringByKey(abName))) {
         String abValue = Util_CommPrefers.getString(abName, "");
         if (abValue != null) {
            try {
               return CommonConstants.ABNums.valueOf(abValue);
            } catch (IllegalArgumentException e) {
               Util_Loggers.LogE("Invalid preference AB value for experiment " + abName + ": " + abValue);
               return CommonConstants.ABNums.noset; // Default fallback
            }
         }
      }

      return CommonConstants.ABNums.noset;
   }

   /**
    * noset is stored in memory and preferences like any group, but it is not reported as a user
    * property.
    */
   private void setAB(String abName, CommonConstants.ABNums abNums) {
      if (mABNumbers != null) {
         mABNumbers.put(abName, abNums.name());
      }

      Util_CommPrefers.putString(abName, abNums.name());
      if (!abNums.equals(CommonConstants.ABNums.noset)) {
         Util_Loggers.LogE("userAbData.put***start" + abName + abNums);

         try {
            JSONObject userAbData = new JSONObject();
            userAbData.put("ab_" + abName, abNums.name());
            QQSDKAnalytics.instance().setUserProperty(userAbData, false);
         } catch (Exception e) {
            Util_Loggers.LogE("userAbData put exception");
         }
      }

   }

   /**
    * Uses the first config entry with a matching key; dealWithCondition runs on that entry before
    * default_value is read, so the returned value reflects whatever it does.
    */
   private String verifyRemoteConfig(String key) {
      if (HttpConfigManager.getTestConfigBean().getConfig() != null) {
         for(int i = 0; i < HttpConfigManager.getTestConfigBean().getConfig().size(); ++i) {
            if (key.equals(((Config)HttpConfigManager.getTestConfigBean().getConfig().get(i)).getKey())) {
               Config config = (Config)HttpConfigManager.getTestConfigBean().getConfig().get(i);
               config.dealWithCondition();
               String value = config.getDefault_value().toString();
               this.setRemoteConfig(key, value);
               return value;
            }
         }
      } else {
         Util_Loggers.LogE("verifyRemoteConfig request result is empty!! Not performing allocation!!");
      }

      // An unmatched key returns "noinit" without caching it, so the next lookup searches again.
      return CommonConstants.ABNums.noinit.toString();
   }

   private void setRemoteConfig(String key, String result) {
      if (mapConfig != null) {
         mapConfig.put(key, result);
      }

      Util_CommPrefers.putString(key, result);
   }

   /**
    * Treats any non-empty result other than the literal "noinit" as ready.
    */
   public boolean checkReady(String configResult) {
      return !TextUtils.isEmpty(configResult) && !configResult.equals("noinit");
   }

   public ABTest() {
   }
}
