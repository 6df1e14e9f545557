/*
 * Holds the image resource, title, subtitle and button text for a default page. A chained Builder
 * collects the values, and build copies every field into a new PageConfig.
 */
package com.lorletor.uimodule.view.defaultPage;

import android.support.annotation.DrawableRes;

public class PageConfig {

    @DrawableRes
    public int imageRes;
    public String title;
    public String subtitle;
    public String buttonText;


    /**
     * Copies the builder's values as they stand when build runs. Any field that was never set
     * keeps its default of 0 or null.
     */
    private PageConfig(Builder builder) {
        imageRes = builder.imageRes;
        title = builder.title;
        subtitle = builder.subtitle;
        buttonText = builder.buttonText;
    }

    /**
     * Each setter returns the same builder so calls can be chained. Calling build again later
     * gives a separate PageConfig from the builder's current values.
     */
    public static final class Builder {
        private int imageRes;
        private String title;
        private String subtitle;
        private String buttonText;

        public Builder() {
        }

        public Builder setImageRes(int val) {
            imageRes = val;
            return this;
        }

        public Builder setTitle(String val) {
            title = val;
            return this;
        }

        public PageConfig build() {
            return new PageConfig(this);
        }

        public Builder setSubtitle(String val) {
            subtitle = val;
            return this;
        }

        public Builder setButtonText(String val) {
            buttonText = val;
            return this;
        }
    }
}
