/*
 * Holds the remote configuration read from JSON, with each field bound to its JSON key through
 * Gson's @SerializedName, so the annotation value, not the Java name, decides the mapping. Most
 * String fields start as empty strings, while the nested sections (thinking, attribution, ads,
 * tools, selectModule) start as null. The isCn and isGp flags can arrive straight from JSON or be
 * set afterwards by cnOrgp, which derives them from the lower-cased country. Apart from cnOrgp and
 * the lower-casing getCountry, the accessors read or write their field unchanged.
 */
package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Only the implicit no-argument constructor exists, so a new instance carries the field defaults
 * below.
 */
public class JsonRootBean {

    /**
     * 是否开启远程配置
     */
    @SerializedName("enableConfig")
    private boolean enableConfig;
    /**
     * Starts as an empty string rather than null, like the URL and domain strings after it, so
     * string checks need no null guard unless the parsed JSON overwrites the value with null.
     */
    @SerializedName("productName")
    private String productName = "";
    @SerializedName("packageName")
    private String packageName = "";
    @SerializedName("uri")
    private String uri = "";
    @SerializedName("domain")
    private String domain = "";
    @SerializedName("iapVerifyUrl")
    private String iapVerifyUrl = "";
    @SerializedName("priceEstimateUrl")
    private String priceEstimateUrl = "";
    @SerializedName("url_privacy")
    private String url_privacy = "";
    @SerializedName("url_termsofuse")
    private String url_termsofuse = "";
    /**
     * Kept in whatever case the JSON gives; getCountry lower-cases it, and cnOrgp compares the
     * result against "cn" and "gp", so "CN" and "cn" behave alike.
     */
    @SerializedName("country")
    private String country = "";

    /**
     * Sets isCn when the lower-cased country is "cn" and isGp when it is "gp"; for example,
     * country "GP" gives getCountry() "gp", so only isGp becomes true, and "us" changes nothing.
     * It only ever sets flags to true, so a flag already true from JSON or an earlier call stays
     * true even after the country changes. Call it after country is set, because setCountry does
     * not update the flags.
     */
    public void cnOrgp() {
        if (getCountry().equals("cn")) {
            isCn = true;
        }
        if (getCountry().equals("gp")) {
            isGp = true;
        }
    }

    /**
     * realnamekey, accessPlatFormType, platform and sdkVersion have no initializer, so they are
     * null when the JSON omits them, unlike the empty-string defaults above.
     */
    @SerializedName("realnamekey")
    private String realnamekey;
    @SerializedName("accessPlatFormType")
    private String accessPlatFormType;

    @SerializedName("platform")
    private String platform;
    @SerializedName("sdkVersion")
    private String sdkVersion;
    /**
     * Defaults to true, so JSON without this key leaves it true; it is read through
     * getIsOnlineEarning.
     */
    @SerializedName("isOnlineEarning")
    private boolean isOnlineEarning = true;

    /**
     * Nested sections like this one stay null when their key is missing, so check the getter
     * result before using it.
     */
    @SerializedName("thinking")
    private Thinking thinking;

    @SerializedName("attribution")
    private Attribution attribution;
    @SerializedName("ads")
    private Ads ads;
    @SerializedName("tools")
    private Tools tools;
    @SerializedName("selectModule")
    private SelectModule selectModule;

    /**
     * Read from its own JSON key and also set by cnOrgp; see that method for how the two sources
     * combine.
     */
    @SerializedName("isCn")
    private boolean isCn = false;

    @SerializedName("isGp")
    private boolean isGp = false;

    @SerializedName("cityUrl")
    private String cityUrl = "";

    @SerializedName("bannerRetry")
    private boolean bannerRetry = false;

    // 开发者 AD ID
    @SerializedName("accountId")
    private String accountId = "";
    // api 域名
    @SerializedName("apiHost")
    private String apiHost = "";
    // 给 api 用的 key
    @SerializedName("clientKey")
    private String clientKey = "";

    public boolean isCn() {
        return isCn;
    }

    public boolean isGp() {
        return isGp;
    }

    public String getCityUrl() {
        return cityUrl;
    }

    public void setCityUrl(String cityUrl) {
        this.cityUrl = cityUrl;
    }

    public boolean isEnableConfig() {
        return enableConfig;
    }

    public void setEnableConfig(boolean enableConfig) {
        this.enableConfig = enableConfig;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDomain() {
        return domain;
    }

    public String getIapVerifyUrl() {
        return iapVerifyUrl;
    }

    public void setIapVerifyUrl(String iapVerifyUrl) {
        this.iapVerifyUrl = iapVerifyUrl;
    }

    public String getPriceEstimateUrl() {
        return priceEstimateUrl;
    }

    public void setPriceEstimateUrl(String priceEstimateUrl) {
        this.priceEstimateUrl = priceEstimateUrl;
    }

    public String getUrl_privacy() {
        return url_privacy;
    }

    public void setUrl_privacy(String url_privacy) {
        this.url_privacy = url_privacy;
    }

    public String getUrl_termsofuse() {
        return url_termsofuse;
    }

    public void setUrl_termsofuse(String url_termsofuse) {
        this.url_termsofuse = url_termsofuse;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Lower-cases with Locale.ROOT, so the result does not depend on the device locale, where a
     * Turkish default would turn "I" into a dotless i. The stored value must be non-null, since
     * toLowerCase is called on it directly.
     */
    public String getCountry() {
        return country.toLowerCase(Locale.ROOT);
    }

    public String getRealnamekey() {
        return realnamekey;
    }

    public void setRealnamekey(String realnamekey) {
        this.realnamekey = realnamekey;
    }

    public void setAccessPlatFormType(String accessPlatFormType) {
        this.accessPlatFormType = accessPlatFormType;
    }

    public String getAccessPlatFormType() {
        return accessPlatFormType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public boolean getIsOnlineEarning() {
        return isOnlineEarning;
    }

    public void setIsOnlineEarning(boolean isOnlineEarning) {
        this.isOnlineEarning = isOnlineEarning;
    }

    public void setThinking(Thinking thinking) {
        this.thinking = thinking;
    }

    public Thinking getThinking() {
        return thinking;
    }

    public void setAttribution(Attribution attribution) {
        this.attribution = attribution;
    }

    public Attribution getAttribution() {
        return attribution;
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }

    public Ads getAds() {
        return ads;
    }

    public void setTools(Tools tools) {
        this.tools = tools;
    }

    public Tools getTools() {
        return tools;
    }

    public void setSelectModule(SelectModule selectModule) {
        this.selectModule = selectModule;
    }

    public SelectModule getSelectModule() {
        return selectModule;
    }

    public boolean isBannerRetry() {
        return bannerRetry;
    }

    public void setBannerRetry(boolean bannerRetry) {
        this.bannerRetry = bannerRetry;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    /**
     * Prints every field, nested sections through their own toString, and unset fields as the text
     * null.
     */
    @Override
    public String toString() {
        return "JsonRootBean{" +
                "enableConfig=" + enableConfig +
                ", productName='" + productName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", uri='" + uri + '\'' +
                ", domain='" + domain + '\'' +
                ", iapVerifyUrl='" + iapVerifyUrl + '\'' +
                ", priceEstimateUrl='" + priceEstimateUrl + '\'' +
                ", url_privacy='" + url_privacy + '\'' +
                ", url_termsofuse='" + url_termsofuse + '\'' +
                ", country='" + country + '\'' +
                ", realnamekey='" + realnamekey + '\'' +
                ", accessPlatFormType='" + accessPlatFormType + '\'' +
                ", platform='" + platform + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", isOnlineEarning=" + isOnlineEarning +
                ", thinking=" + thinking +
                ", attribution=" + attribution +
                ", ads=" + ads +
                ", tools=" + tools +
                ", selectModule=" + selectModule +
                ", isCn=" + isCn +
                ", isGp=" + isGp +
                ", cityUrl='" + cityUrl + '\'' +
                ", bannerRetry=" + bannerRetry +
                ", accountId='" + accountId + '\'' +
                ", apiHost='" + apiHost + '\'' +
                ", clientKey='" + clientKey + '\'' +
                '}';
    }
}
