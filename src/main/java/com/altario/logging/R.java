package com.altario.logging;

public final class R {
    public static final class raw {
        public static final int gtm_analytics = 2131165187;
        public static final int gtm_default_container = 2131165188;
    }
}
