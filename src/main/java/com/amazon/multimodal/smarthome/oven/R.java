package com.amazon.multimodal.smarthome.oven;

public final class R {

    public static final class array {
        public static final int country_to_pfm_map = 2131361818;
        public static final int list_of_pfm = 2131361820;
        public static final int pfm_to_country_map = 2131361821;
        public static final int pfm_to_dwcs_domain = 2131361822;
        public static final int pfm_to_dwcs_url = 2131361823;
        public static final int pfm_to_shfes_domain = 2131361824;
        public static final int pfm_to_shfes_url = 2131361825;

        public array() {
        }
    }

    public static final class string {
        public static final int CookingMode_AIR_FRY = 2131296275;
        public static final int CookingMode_BAKE = 2131296276;
        public static final int CookingMode_BLANCH = 2131296277;
        public static final int CookingMode_BOIL = 2131296278;
        public static final int CookingMode_BREW = 2131296279;
        public static final int CookingMode_BROIL = 2131296280;
        public static final int CookingMode_CAN = 2131296281;
        public static final int CookingMode_CONVECTION_BAKE = 2131296282;
        public static final int CookingMode_CONVECTION_BROIL = 2131296283;
        public static final int CookingMode_CONVECTION_ROAST = 2131296284;
        public static final int CookingMode_CONVECTION_STEAM = 2131296285;
        public static final int CookingMode_CURE = 2131296286;
        public static final int CookingMode_CUSTOM = 2131296287;
        public static final int CookingMode_DEFROST = 2131296288;
        public static final int CookingMode_DEHYDRATE = 2131296289;
        public static final int CookingMode_FERMENT = 2131296290;
        public static final int CookingMode_FRY = 2131296291;
        public static final int CookingMode_GRILL = 2131296292;
        public static final int CookingMode_INCUBATE = 2131296293;
        public static final int CookingMode_MELT = 2131296294;
        public static final int CookingMode_MICROWAVE = 2131296295;
        public static final int CookingMode_OFF = 2131296296;
        public static final int CookingMode_PRESET = 2131296297;
        public static final int CookingMode_PRESSURE = 2131296298;
        public static final int CookingMode_PROOF = 2131296299;
        public static final int CookingMode_REHEAT = 2131296300;
        public static final int CookingMode_ROAST = 2131296301;
        public static final int CookingMode_SAUTE = 2131296302;
        public static final int CookingMode_SEAR = 2131296303;
        public static final int CookingMode_SIMMER = 2131296304;
        public static final int CookingMode_SLOW_COOK = 2131296305;
        public static final int CookingMode_SMOKE = 2131296306;
        public static final int CookingMode_SOFTEN = 2131296307;
        public static final int CookingMode_SOUS_VIDE = 2131296308;
        public static final int CookingMode_STEAM = 2131296309;
        public static final int CookingMode_STERILIZE = 2131296310;
        public static final int CookingMode_STEW = 2131296311;
        public static final int CookingMode_STIR_FRY = 2131296312;
        public static final int CookingMode_TIMECOOK = 2131296313;
        public static final int CookingMode_TOAST = 2131296314;
        public static final int CookingMode_UNKNOWN = 2131296315;
        public static final int CookingMode_WARM = 2131296316;
        public static final int Oven_Finished_Cooking = 2131296317;
        public static final int PowerLevel = 2131296318;
        public static final int Probe = 2131296319;
        public static final int ScanToCook_Try_Saying = 2131296320;
        public static final int SmartOvenMessage_Body_ALREADY_IN_OPERATION = 2131296321;
        public static final int SmartOvenMessage_Body_CHILD_LOCK = 2131296322;
        public static final int SmartOvenMessage_Body_DOOR_OPEN = 2131296323;
        public static final int SmartOvenMessage_Body_FAILED_REQUEST_TIMED_OUT = 2131296324;
        public static final int SmartOvenMessage_Body_FIND_SCANNED_ITEM_FAILED_REQUEST_TIMED_OUT = 2131296325;
        public static final int SmartOvenMessage_Body_FOOD_NOT_SUPPORTED = 2131296326;
        public static final int SmartOvenMessage_Body_NotCooking = 2131296327;
        public static final int SmartOvenMessage_Body_PROBE_REQUIRED = 2131296328;
        public static final int SmartOvenMessage_Body_REMOVE_PROBE = 2131296329;
        public static final int SmartOvenMessage_Title_ALREADY_IN_OPERATION = 2131296330;
        public static final int SmartOvenMessage_Title_CHILD_LOCK = 2131296331;
        public static final int SmartOvenMessage_Title_DOOR_OPEN = 2131296332;
        public static final int SmartOvenMessage_Title_FAILED_REQUEST_TIMED_OUT = 2131296333;
        public static final int SmartOvenMessage_Title_FIND_SCANNED_ITEM_FAILED_REQUEST_TIMED_OUT = 2131296334;
        public static final int SmartOvenMessage_Title_FOOD_NOT_SUPPORTED = 2131296335;
        public static final int SmartOvenMessage_Title_NotCooking = 2131296336;
        public static final int SmartOvenMessage_Title_PROBE_REQUIRED = 2131296337;
        public static final int SmartOvenMessage_Title_REMOVE_PROBE = 2131296338;
        public static final int Telemetry_Try_Saying = 2131296339;
        public static final int bilingualCountries = 2131296683;
        public static final int continue_text = 2131296367;
        public static final int cooking_mode = 2131296370;
        public static final int detail_page_generic_error = 2131296381;
        public static final int food_quantity = 2131296528;
        public static final int hints_mic_symbol = 2131296639;
        public static final int launchedCountries = 2131296704;
        public static final int number_of_items = 2131296572;
        public static final int options_text = 2131296579;
        public static final int scan_to_cook_confirmation_step_1 = 2131296586;
        public static final int scan_to_cook_confirmation_step_1_instruction = 2131296587;
        public static final int scan_to_cook_confirmation_step_2 = 2131296588;
        public static final int scan_to_cook_confirmation_step_2_instruction = 2131296589;
        public static final int smart_oven_cooking_mode = 2131296593;
        public static final int smart_oven_cooking_options = 2131296594;
        public static final int smart_oven_food_quantity = 2131296595;
        public static final int smart_oven_food_uom_hint_CUP = 2131296596;
        public static final int smart_oven_food_uom_hint_ITEMS = 2131296597;
        public static final int smart_oven_food_uom_hint_LITER = 2131296598;
        public static final int smart_oven_food_uom_hint_OUNCE = 2131296599;
        public static final int smart_oven_food_uom_hint_POUND = 2131296600;
        public static final int smart_oven_food_uom_hint_UNKNOWN = 2131296601;
        public static final int smart_oven_options_error_message = 2131296602;
        public static final int smart_oven_serving_size = 2131296603;
        public static final int toBeLaunchedCountries = 2131296715;
        public static final int uberDefault = 2131296716;
        public static final int wakeword_default = 2131296635;

        public string() {
        }
    }

    public static final class raw {
        public static final int logic = 2131230722;

        public raw() {
        }
    }
}
