package com.amazon.multimodal.smarthome.commons;

public final class R {
    public static final class string {
        public static final int bilingualCountries = 0x7f0901ab;

        public static final int launchedCountries = 0x7f0901c0;

        public static final int toBeLaunchedCountries = 0x7f0901cb;

        public static final int uberDefault = 0x7f0901cc;
    }

    public static final class raw {
        public static final int logic = 0x7f080002;
    }

    public static final class array {
        public static final int country_to_pfm_map = 0x7f0a001a;
        public static final int list_of_pfm = 0x7f0a001c;
        public static final int pfm_to_country_map = 0x7f0a001d;
        public static final int pfm_to_dwcs_domain = 0x7f0a001e;
        public static final int pfm_to_dwcs_url = 0x7f0a001f;
        public static final int pfm_to_shfes_domain = 0x7f0a0020;
        public static final int pfm_to_shfes_url = 0x7f0a0021;
    }
}
