package com.altario.CircularConfiguration;

public final class R {
    public static final class raw {
        public static final int app_config=0x7f070000;
        public static final int feature_config=0x7f070002;
        public static final int gtm_analytics=0x7f070003;
        public static final int retailer_config=0x7f070005;
        public static final int state_config=0x7f070006;
        public static final int ws_config=0x7f070007;
    }
}
