package com.amazon.multimodal.smarthome.gloria.directive.handler;

public final class R {

    public static final class attr {
        public static final int keylines = 0x7f0101ce;
        public static final int statusBarBackground = 0x7f0101cf;
        public static final int layout_behavior = 0x7f0101d0;
        public static final int layout_anchor = 0x7f0101d1;
        public static final int layout_keyline = 0x7f0101d2;
        public static final int layout_anchorGravity = 0x7f0101d3;
        public static final int layout_insetEdge = 0x7f0101d4;
        public static final int layout_dodgeInsetEdges = 0x7f0101d5;
        public static final int fontProviderAuthority = 0x7f0101ee;
        public static final int fontProviderPackage = 0x7f0101ef;
        public static final int fontProviderQuery = 0x7f0101f0;
        public static final int fontProviderCerts = 0x7f0101f1;
        public static final int fontProviderFetchStrategy = 0x7f0101f2;
        public static final int fontProviderFetchTimeout = 0x7f0101f3;
        public static final int font = 0x7f0101f5;
        public static final int fontStyle = 0x7f0101f4;
        public static final int fontWeight = 0x7f0101f6;
        public static final int coordinatorLayoutStyle = 0x7f0100ac;
    }
    public static final class array {
        public static final int country_to_pfm_map = 0x7f0a001a;
        public static final int pfm_to_country_map = 0x7f0a001d;
        public static final int list_of_pfm = 0x7f0a001c;
        public static final int pfm_to_dwcs_domain = 0x7f0a001e;
        public static final int pfm_to_dwcs_url = 0x7f0a001f;
        public static final int pfm_to_shfes_domain = 0x7f0a0020;
        public static final int pfm_to_shfes_url = 0x7f0a0021;
        public static final int bedroom_image_urls = 0x7f0a0003;

        public static final int hallway_image_urls;
        public static final int kitchen_image_urls;
        public static final int living_room_image_urls;
        public static final int lounge_image_urls;
        public static final int master_bedroom_image_urls;
        public static final int family_room_image_urls;
        public static final int den_image_urls;
        public static final int backyard_image_urls;
        public static final int basement_image_urls;
        public static final int bathroom_image_urls;
        public static final int dining_room_image_urls;
        public static final int downstairs_image_urls;
        public static final int garage_image_urls;
        public static final int generic_1_image_urls;
        public static final int generic_2_image_urls;
        public static final int patio_image_urls;
        public static final int upstairs_image_urls;

        static {
            hallway_image_urls = 0x7f0a000c;
            kitchen_image_urls = 0x7f0a000d;
            living_room_image_urls = 0x7f0a000e;
            lounge_image_urls = 0x7f0a000f;
            master_bedroom_image_urls = 0x7f0a0010;
            family_room_image_urls = 0x7f0a0008;
            den_image_urls = 0x7f0a0005;
            backyard_image_urls = 0x7f0a0000;
            basement_image_urls = 0x7f0a0001;
            bathroom_image_urls = 0x7f0a0002;
            dining_room_image_urls = 0x7f0a0006;
            downstairs_image_urls = 0x7f0a0007;
            garage_image_urls = 0x7f0a0009;
            generic_1_image_urls = 0x7f0a000a;
            generic_2_image_urls = 0x7f0a000b;
            patio_image_urls = 0x7f0a0011;
            upstairs_image_urls = 0x7f0a0012;
        }
    }
    public static final class color {
        public static final int secondary_text_default_material_dark = 0x7f0d0186;
        public static final int notification_icon_bg_color = 0x7f0d0179;
        public static final int ripple_material_light = 0x7f0d0185;
        public static final int secondary_text_default_material_light = 0x7f0d0187;
        public static final int primary_text_default_material_dark = 0x7f0d0180;
        public static final int notification_material_background_media_default_color = 0x7f0d017a;
        public static final int notification_action_color_filter = 0x7f0d00b7;
    }
    public static final class styleable {
        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f0101d0, 0x7f0101d1, 0x7f0101d2,
                0x7f0101d3, 0x7f0101d4, 0x7f0101d5
        };
        public static final int[] FontFamily = {
                0x7f0101ee, 0x7f0101ef, 0x7f0101f0, 0x7f0101f1,
                0x7f0101f2, 0x7f0101f3
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f0101f4,
                0x7f0101f5, 0x7f0101f6
        };
        public static final int[] CoordinatorLayout = {
                0x7f0101ce, 0x7f0101cf
        };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f0e029e;
        public static final int compat_button_inset_vertical_material = 0x7f0e029f;
        public static final int compat_button_padding_horizontal_material = 0x7f0e02a0;
        public static final int compat_button_padding_vertical_material = 0x7f0e02a1;
        public static final int compat_control_corner_material = 0x7f0e02a2;
        public static final int notification_action_icon_size = 0x7f0e03c7;
        public static final int notification_action_text_size = 0x7f0e03c8;
        public static final int notification_big_circle_margin = 0x7f0e03c9;
        public static final int notification_content_margin_start = 0x7f0e025b;
        public static final int notification_large_icon_height = 0x7f0e03cc;
        public static final int notification_large_icon_width = 0x7f0e03cd;
        public static final int notification_main_column_padding_top = 0x7f0e025c;
        public static final int notification_media_narrow_margin = 0x7f0e025d;
        public static final int notification_right_icon_size = 0x7f0e03ce;
        public static final int notification_right_side_padding_top = 0x7f0e0185;
        public static final int notification_small_icon_background_padding = 0x7f0e03cf;
        public static final int notification_small_icon_size_as_large = 0x7f0e03d0;
        public static final int notification_subtext_size = 0x7f0e03d1;
        public static final int notification_top_pad = 0x7f0e03d3;
        public static final int notification_top_pad_large_text = 0x7f0e03d4;

    }
    public static final class layout {
        public static final int notification_action = 0x7f03019d;
        public static final int notification_action_tombstone = 0x7f03019e;
        public static final int notification_media_action = 0x7f0301a0;
        public static final int notification_media_cancel_action = 0x7f0301a1;
        public static final int notification_template_big_media = 0x7f0301a2;
        public static final int notification_template_big_media_custom = 0x7f0301a3;
        public static final int notification_template_big_media_narrow = 0x7f0301a4;
        public static final int notification_template_big_media_narrow_custom = 0x7f0301a5;
        public static final int notification_template_custom_big = 0x7f0301a6;
        public static final int notification_template_icon_group = 0x7f0301a7;
        public static final int notification_template_lines_media = 0x7f0301a8;
        public static final int notification_template_media = 0x7f0301a9;
        public static final int notification_template_media_custom = 0x7f0301aa;
        public static final int notification_template_part_chronometer = 0x7f0301ab;
        public static final int notification_template_part_time = 0x7f0301ac;
    }
    public static final class id {
        public static final int all = 0x7f1100ed;
        public static final int action_container = 0x7f1101b4;
        public static final int action_image = 0x7f1101b5;
        public static final int action_text = 0x7f1101b6;
        public static final int actions = 0x7f1101c3;
        public static final int top = 0x7f1100bc;
        public static final int bottom = 0x7f1100b7;
        public static final int cancel_action = 0x7f1101b8;
        public static final int media_actions = 0x7f1101ba;
        public static final int notification_background = 0x7f1101c2;
        public static final int right = 0x7f1100ba;
        public static final int line1 = 0x7f110096;
        public static final int left = 0x7f1100b9;
        public static final int line3 = 0x7f110097;
        public static final int right_icon = 0x7f1101c5;
        public static final int time = 0x7f1101bf;
        public static final int tag_transition_group = 0x7f1100a3;
        public static final int icon = 0x7f11010d;
        public static final int icon_group = 0x7f1101c4;
        public static final int chronometer = 0x7f1101c0;
        public static final int none = 0x7f1100ca;
        public static final int text = 0x7f1100a4;

        public static final int async = 0x7f1100ef;
        public static final int status_bar_latest_event_content = 0x7f1101b9;
        public static final int blocking = 0x7f1100f0;
        public static final int center = 0x7f1100e3;
        public static final int center_horizontal = 0x7f1100e4;
        public static final int center_vertical = 0x7f1100e5;
        public static final int clip_horizontal = 0x7f1100e9;
        public static final int clip_vertical = 0x7f1100ea;
        public static final int fill = 0x7f1100eb;
        public static final int fill_horizontal = 0x7f1100ec;
        public static final int fill_vertical = 0x7f1100e6;
        public static final int end = 0x7f1100b8;
        public static final int forever = 0x7f1100f1;
        public static final int info = 0x7f1101c1;
        public static final int end_padder = 0x7f1101c6;
        public static final int italic = 0x7f1100f2;
        public static final int normal = 0x7f1100cd;
        public static final int start = 0x7f1100bb;
        public static final int action_divider = 0x7f1101bb;
        public static final int notification_main_column = 0x7f1101bd;
        public static final int text2 = 0x7f1100a5;
        public static final int right_side = 0x7f1101be;
        public static final int title = 0x7f1100a9;
        public static final int notification_main_column_container = 0x7f1101bc;
        public static final int action0 = 0x7f1101b7;
    }
    public static final class drawable {
        public static final int notification_bg_normal_pressed = 0x7f020873;
        public static final int notification_icon_background = 0x7f020874;
        public static final int notification_bg = 0x7f02086e;
        public static final int notification_bg_low = 0x7f02086f;
        public static final int notification_bg_low_normal = 0x7f020870;
        public static final int notification_bg_low_pressed = 0x7f020871;
        public static final int notification_bg_normal = 0x7f020872;
        public static final int notification_template_icon_bg = 0x7f020882;
        public static final int notification_template_icon_low_bg = 0x7f020883;
        public static final int notification_tile_bg = 0x7f020875;
        public static final int notify_panel_notification_icon_bg = 0x7f020876;
        public static final int notification_action_background = 0x7f02086d;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0c0003;
    }
    public static final class xml {
        public static final int appliance_type = 0x7f070000;
        public static final int appliance_type_to_device_category;
        public static final int appliance_type_to_secondary_text;

        static {
            appliance_type_to_device_category = 0x7f070001;
            appliance_type_to_secondary_text = 0x7f070002;
        }
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0f0199;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f019a;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f019b;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f03d9;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f03da;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0f019c;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f019d;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f019e;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f019f;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f01a0;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f021f;
        public static final int Widget_Compat_NotificationActionText = 0x7f0f0220;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0f05d7;
    }
    public static final class string {
        public static final int CookingMode_AIR_FRY = 0x7f090013;
        public static final int CookingMode_BAKE = 0x7f090014;
        public static final int CookingMode_BLANCH = 0x7f090015;
        public static final int CookingMode_BOIL = 0x7f090016;
        public static final int CookingMode_BREW = 0x7f090017;
        public static final int CookingMode_BROIL = 0x7f090018;
        public static final int CookingMode_CAN = 0x7f090019;
        public static final int CookingMode_CONVECTION_BAKE = 0x7f09001a;
        public static final int CookingMode_CONVECTION_BROIL = 0x7f09001b;
        public static final int CookingMode_CONVECTION_ROAST = 0x7f09001c;
        public static final int CookingMode_CONVECTION_STEAM = 0x7f09001d;
        public static final int CookingMode_CURE = 0x7f09001e;
        public static final int CookingMode_CUSTOM = 0x7f09001f;
        public static final int CookingMode_DEFROST = 0x7f090020;
        public static final int CookingMode_DEHYDRATE = 0x7f090021;
        public static final int CookingMode_FERMENT = 0x7f090022;
        public static final int CookingMode_FRY = 0x7f090023;
        public static final int CookingMode_GRILL = 0x7f090024;
        public static final int CookingMode_INCUBATE = 0x7f090025;
        public static final int CookingMode_MELT = 0x7f090026;
        public static final int CookingMode_MICROWAVE = 0x7f090027;
        public static final int CookingMode_OFF = 0x7f090028;
        public static final int CookingMode_PRESET = 0x7f090029;
        public static final int CookingMode_PRESSURE = 0x7f09002a;
        public static final int CookingMode_PROOF = 0x7f09002b;
        public static final int CookingMode_REHEAT = 0x7f09002c;
        public static final int CookingMode_ROAST = 0x7f09002d;
        public static final int CookingMode_SAUTE = 0x7f09002e;
        public static final int CookingMode_SEAR = 0x7f09002f;
        public static final int CookingMode_SIMMER = 0x7f090030;
        public static final int CookingMode_SLOW_COOK = 0x7f090031;
        public static final int CookingMode_SMOKE = 0x7f090032;
        public static final int CookingMode_SOFTEN = 0x7f090033;
        public static final int CookingMode_SOUS_VIDE = 0x7f090034;
        public static final int CookingMode_STEAM = 0x7f090035;
        public static final int CookingMode_STERILIZE = 0x7f090036;
        public static final int CookingMode_STEW = 0x7f090037;
        public static final int CookingMode_STIR_FRY = 0x7f090038;
        public static final int CookingMode_TIMECOOK = 0x7f090039;
        public static final int CookingMode_TOAST = 0x7f09003a;
        public static final int CookingMode_UNKNOWN = 0x7f09003b;
        public static final int CookingMode_WARM = 0x7f09003c;
        public static final int Oven_Finished_Cooking = 0x7f09003d;
        public static final int PowerLevel = 0x7f09003e;
        public static final int Probe = 0x7f09003f;
        public static final int ScanToCook_Try_Saying = 0x7f090040;
        public static final int SmartOvenMessage_Body_ALREADY_IN_OPERATION = 0x7f090041;
        public static final int SmartOvenMessage_Body_CHILD_LOCK = 0x7f090042;
        public static final int SmartOvenMessage_Body_DOOR_OPEN = 0x7f090043;
        public static final int SmartOvenMessage_Body_FAILED_REQUEST_TIMED_OUT = 0x7f090044;
        public static final int SmartOvenMessage_Body_FIND_SCANNED_ITEM_FAILED_REQUEST_TIMED_OUT = 0x7f090045;
        public static final int SmartOvenMessage_Body_FOOD_NOT_SUPPORTED = 0x7f090046;
        public static final int SmartOvenMessage_Body_NotCooking = 0x7f090047;
        public static final int SmartOvenMessage_Body_PROBE_REQUIRED = 0x7f090048;
        public static final int SmartOvenMessage_Body_REMOVE_PROBE = 0x7f090049;
        public static final int SmartOvenMessage_Title_ALREADY_IN_OPERATION = 0x7f09004a;
        public static final int SmartOvenMessage_Title_CHILD_LOCK = 0x7f09004b;
        public static final int SmartOvenMessage_Title_DOOR_OPEN = 0x7f09004c;
        public static final int SmartOvenMessage_Title_FAILED_REQUEST_TIMED_OUT = 0x7f09004d;
        public static final int SmartOvenMessage_Title_FIND_SCANNED_ITEM_FAILED_REQUEST_TIMED_OUT = 0x7f09004e;
        public static final int SmartOvenMessage_Title_FOOD_NOT_SUPPORTED = 0x7f09004f;
        public static final int SmartOvenMessage_Title_NotCooking = 0x7f090050;
        public static final int SmartOvenMessage_Title_PROBE_REQUIRED = 0x7f090051;
        public static final int SmartOvenMessage_Title_REMOVE_PROBE = 0x7f090052;
        public static final int Telemetry_Try_Saying = 0x7f090053;
        public static final int alexa_hint_mic_symbol;
        public static final int alexa_hints_default;
        public static final int alexa_hints_show_smarthome;
        public static final int allDevicesTabString;
        public static final int allGroupsTabString;
        public static final int backyard;
        public static final int basement;
        public static final int bathroom;
        public static final int bedroom = 0x7f090067;
        public static final int bilingualCountries = 0x7f0901ab;
        public static final int brightnessString = 0x7f090068;
        public static final int comingSoonString = 0x7f090069;
        public static final int confirm_no;
        public static final int confirm_yes;
        public static final int confirmation_setTargetTemperature;
        public static final int continue_text = 0x7f09006f;
        public static final int controlButtonOffText;
        public static final int controlButtonOnText;
        public static final int cooking_mode = 0x7f090072;
        public static final int cooling_image_url;
        public static final int currentTemp;
        public static final int currentTemperatureText;
        public static final int current_temp_format_Thermostat;
        public static final int decreaseTemperatureAccessibilityString;
        public static final int default_image_url;
        public static final int den;
        public static final int detail_page_generic_error;
        public static final int detailsButtonText;
        public static final int devicesStringSecondaryText = 0x7f090086;
        public static final int dining_room;
        public static final int downstairs;
        public static final int dualthermostatLowerStateText;
        public static final int dualthermostatUpperStateText;
        public static final int error_message_consent_not_granted_detail_card;
        public static final int family_room;
        public static final int food_quantity = 0x7f090110;
        public static final int garage;
        public static final int hallway;
        public static final int heating_image_url;
        public static final int hints_mic_symbol = 0x7f09017f;
        public static final int increaseTemperatureAccessibilityString;
        public static final int kitchen;
        public static final int launchedCountries = 0x7f0901c0;
        public static final int living_room;
        public static final int lounge;
        public static final int master_bedroom;
        public static final int number_of_items = 0x7f09013c;
        public static final int options_text = 0x7f090143;
        public static final int patio;
        public static final int recentsNavigationToCategoriesString;
        public static final int recentsNavigationToGroupsString;
        public static final int scan_to_cook_confirmation_step_1 = 0x7f09014a;
        public static final int scan_to_cook_confirmation_step_1_instruction = 0x7f09014b;
        public static final int scan_to_cook_confirmation_step_2 = 0x7f09014c;
        public static final int scan_to_cook_confirmation_step_2_instruction = 0x7f09014d;
        public static final int secondaryText_Light_brightness_unit;
        public static final int secondaryText_format_Light = 0x7f0901c7;
        public static final int secondaryText_format_Thermostat;
        public static final int sip_recentsHeaderTitleText;
        public static final int smart_oven_cooking_mode = 0x7f090151;
        public static final int smart_oven_cooking_options = 0x7f090152;
        public static final int smart_oven_food_quantity = 0x7f090153;
        public static final int smart_oven_food_uom_hint_CUP = 0x7f090154;
        public static final int smart_oven_food_uom_hint_ITEMS = 0x7f090155;
        public static final int smart_oven_food_uom_hint_LITER = 0x7f090156;
        public static final int smart_oven_food_uom_hint_OUNCE = 0x7f090157;
        public static final int smart_oven_food_uom_hint_POUND = 0x7f090158;
        public static final int smart_oven_food_uom_hint_UNKNOWN = 0x7f090159;
        public static final int smart_oven_options_error_message = 0x7f09015a;
        public static final int smart_oven_serving_size = 0x7f09015b;
        public static final int stateTextAllDevicesChecked;
        public static final int stateTextNoDevicesChecked;
        public static final int stateTextVariableDevicesChecked;
        public static final int state_checked_text;
        public static final int state_unchecked_text;
        public static final int stateful_light_secondary_text;
        public static final int stateless_max_button;
        public static final int stateless_min_button;
        public static final int status_bar_notification_info_overflow = 0x7f090012;
        public static final int thermostatAutoMode;
        public static final int thermostatAutoModeText = 0x7f090165;
        public static final int thermostatCoolMode;
        public static final int thermostatCoolModeText;
        public static final int thermostatCustomMode = 0x7f090168;
        public static final int thermostatCustomModeBoostText;
        public static final int thermostatCustomModeDehumidifyText;
        public static final int thermostatCustomModeFanText;
        public static final int thermostatCustomModeHomeText;
        public static final int thermostatCustomModeHumidifyText;
        public static final int thermostatCustomModeLaundryText;
        public static final int thermostatCustomModeSleepText;
        public static final int thermostatCustomModeText;
        public static final int thermostatEcoMode;
        public static final int thermostatEcoModeText = 0x7f090172;
        public static final int thermostatHeatMode;
        public static final int thermostatHeatModeText;
        public static final int thermostatOffMode;
        public static final int thermostatOffModeText = 0x7f090176;
        public static final int toBeLaunchedCountries = 0x7f0901cb;
        public static final int uberDefault = 0x7f0901cc;
        public static final int upstairs;
        public static final int viewButtonText;
        public static final int wakeword_default;

        static {
            alexa_hint_mic_symbol = 0x7f090181;
            alexa_hints_default = 0x7f09005f;
            alexa_hints_show_smarthome = 0x7f090060;
            allDevicesTabString = 0x7f090061;
            allGroupsTabString = 0x7f090062;
            backyard = 0x7f090064;
            basement = 0x7f090065;
            bathroom = 0x7f090066;
            confirm_no = 0x7f09006c;
            confirm_yes = 0x7f09006d;
            confirmation_setTargetTemperature = 0x7f09006e;
            controlButtonOffText = 0x7f090070;
            controlButtonOnText = 0x7f090071;
            cooling_image_url = 0x7f090073;
            currentTemp = 0x7f090076;
            currentTemperatureText = 0x7f090077;
            current_temp_format_Thermostat = 0x7f0901ae;
            decreaseTemperatureAccessibilityString = 0x7f09007a;
            default_image_url = 0x7f09007b;
            den = 0x7f09007c;
            detail_page_generic_error = 0x7f09007d;
            detailsButtonText = 0x7f09007e;
            dining_room = 0x7f090089;
            downstairs = 0x7f09008d;
            dualthermostatLowerStateText = 0x7f09008e;
            dualthermostatUpperStateText = 0x7f09008f;
            error_message_consent_not_granted_detail_card = 0x7f090093;
            family_room = 0x7f09010e;
            garage = 0x7f090111;
            hallway = 0x7f090114;
            heating_image_url = 0x7f090115;
            increaseTemperatureAccessibilityString = 0x7f090116;
            kitchen = 0x7f090117;
            living_room = 0x7f09011a;
            lounge = 0x7f09011c;
            master_bedroom = 0x7f09011e;
            patio = 0x7f090144;
            recentsNavigationToCategoriesString = 0x7f090146;
            recentsNavigationToGroupsString = 0x7f090147;
            secondaryText_Light_brightness_unit = 0x7f0901c6;
            secondaryText_format_Thermostat = 0x7f0901c8;
            sip_recentsHeaderTitleText = 0x7f09014f;
            stateTextAllDevicesChecked = 0x7f09015c;
            stateTextNoDevicesChecked = 0x7f09015d;
            stateTextVariableDevicesChecked = 0x7f09015e;
            state_checked_text = 0x7f09015f;
            state_unchecked_text = 0x7f090160;
            stateful_light_secondary_text = 0x7f090161;
            stateless_max_button = 0x7f090162;
            stateless_min_button = 0x7f090163;
            thermostatAutoMode = 0x7f090164;
            thermostatCoolMode = 0x7f090166;
            thermostatCoolModeText = 0x7f090167;
            thermostatCustomModeBoostText = 0x7f090169;
            thermostatCustomModeDehumidifyText = 0x7f09016a;
            thermostatCustomModeFanText = 0x7f09016b;
            thermostatCustomModeHomeText = 0x7f09016c;
            thermostatCustomModeHumidifyText = 0x7f09016d;
            thermostatCustomModeLaundryText = 0x7f09016e;
            thermostatCustomModeSleepText = 0x7f09016f;
            thermostatCustomModeText = 0x7f090170;
            thermostatEcoMode = 0x7f090171;
            thermostatHeatMode = 0x7f090173;
            thermostatHeatModeText = 0x7f090174;
            thermostatOffMode = 0x7f090175;
            upstairs = 0x7f090178;
            viewButtonText = 0x7f090179;
            wakeword_default = 0x7f09017b;
        }
    }
    public static final class raw {
        public static final int logic = 0x7f080002;
    }
    public static final class plurals {
        public static final int alexa_hints;
        public static final int group_secondary_text;

        static {
            alexa_hints = 0x7f0b0000;
            group_secondary_text = 0x7f0b0002;
        }
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f10004f;
        public static final int recent_device_list_max_count;
        public static final int status_bar_notification_info_maxnum = 0x7f10005c;

        static {
            recent_device_list_max_count = 0x7f100005;
        }
    }

}
