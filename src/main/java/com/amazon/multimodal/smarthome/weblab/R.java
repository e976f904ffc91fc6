package com.amazon.multimodal.smarthome.weblab;

public final class R {
    public static final class string {

        public static final int launchedCountries = 2131296704;

        public static final int toBeLaunchedCountries = 2131296715;

        public static final int uberDefault = 2131296716;
        public static final int bilingualCountries = 2131296683;

    }

    public static final class array {


        public static final int pfm_to_dwcs_domain = 2131361822;

        public static final int pfm_to_country_map = 2131361821;

        public static final int country_to_pfm_map = 2131361818;

        public static final int list_of_pfm = 2131361820;

        public static final int pfm_to_dwcs_url = 2131361823;

        public static final int pfm_to_shfes_domain = 2131361824;

        public static final int pfm_to_shfes_url = 2131361825;

    }

    public static final class raw {
        public static final int logic = 2131230722;

    }
}
