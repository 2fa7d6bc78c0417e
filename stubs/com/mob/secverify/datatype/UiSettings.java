// Stand-in for MobTech SecVerify's UiSettings (not served by any registry): the one-tap page's second custom
// agreement (name resource and URL); kept only, since no page is shown.
package com.mob.secverify.datatype;

public class UiSettings {

    private final int cusAgreementNameId2;
    private final String cusAgreementUrl2;

    private UiSettings(Builder builder) {
        this.cusAgreementNameId2 = builder.cusAgreementNameId2;
        this.cusAgreementUrl2 = builder.cusAgreementUrl2;
    }

    public static class Builder {
        private int cusAgreementNameId2;
        private String cusAgreementUrl2;

        public Builder setCusAgreementNameId2(int nameResId) {
            this.cusAgreementNameId2 = nameResId;
            return this;
        }

        public Builder setCusAgreementUrl2(String url) {
            this.cusAgreementUrl2 = url;
            return this;
        }

        public UiSettings build() {
            return new UiSettings(this);
        }
    }
}
