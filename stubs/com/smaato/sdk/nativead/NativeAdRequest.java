// Stand-in for the Smaato SDK (com.smaato.sdk): not served; plain replacement that lets the project's code run.
package com.smaato.sdk.nativead;

public final class NativeAdRequest {

    final String adSpaceId;
    final String uniqueUBId;

    private NativeAdRequest(String adSpaceId, String uniqueUBId) {
        this.adSpaceId = adSpaceId;
        this.uniqueUBId = uniqueUBId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String adSpaceId;
        private String uniqueUBId;

        public Builder adSpaceId(String adSpaceId) {
            this.adSpaceId = adSpaceId;
            return this;
        }

        /** The stand-in always returns image assets as URLs. */
        public Builder shouldReturnUrlsForImageAssets(boolean urls) {
            return this;
        }

        public Builder uniqueUBId(String uniqueUBId) {
            this.uniqueUBId = uniqueUBId;
            return this;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(adSpaceId, uniqueUBId);
        }
    }
}
