/*
 * Holds constants shared across the app: intent-extra and storage key strings, broadcast actions,
 * status codes, display strings and fixed option tables, with no behaviour of its own. In this
 * document, REDIRECT_PATH, PAGE_TITLE and PAGE_TITLE_COLOR serve as the extra keys forwarded by
 * MainPage and OOBE. INVALID is MainPage's marker for having no next page, MAINTENANCE_STATE is
 * matched against broadcast actions in MainPage.onReceive, and the HELP_ keys go to
 * showHelpDialog.
 */
package com.raldero.cl.util;

/**
 * 项目中使用的基本常量
 */
public class C {

    /**
     * These are lookup keys, so whoever writes a value and whoever reads it must use the same
     * constant; changing a string makes data written under the old key unreachable.
     */
    public static final String CITY_NAME = "city_name";
    public static final String CITY_ID = "city_id";
    // 定时器
    public static final String VALIDCODE_TIMER = "validcode_timer";
    // 定时器tip
    public static final String VALIDCODE_TIP = "validcode_tip";
    
    // 搜索文本内容
    public static final String SEARCH_CONTENT = "search_content";
    
    // 地址位置
    public static final String SEARCH_LATITUDE = "latitude";
    /**
     * The key value is "longtitude"; lookups match this exact string, not the spelling of the
     * constant's name.
     */
    public static final String SEARCH_LONGTITUD = "longtitude";
    public static final String SEARCH_DIRECTION = "direction";
    public static final String SEARCH_ACCURACY = "accuracy";
    
    // home页面item的数量。
    public static final int HOME_ITEM_COUNT = 8;

    public static final String PLUGIN_INFO = "plugin_info";
    public static final String PREFERENTIAL_URL = "preferential_url";
    /**
     * Plugin state strings, compared as exact text.
     */
    public static final String PLUGIN_HIDE = "hide";
    public static final String PLUGIN_DELETE = "delete";
    public static final String PLUGIN_NORMAL = "normal";
    public static final int PLUGIN_IS_CREATED = -1;

    public static final String RECOURES_STR = "res://";

    /**
     * Float bounds for map zoom, from 3 up to 19.
     */
    public static final float MAP_MIN_ZOOM = 3;
    public static final float MAP_MAX_ZOOM = 19;
    
    public static final int PAGESIZE = 10;
    public static final String HTTP_GET = "get";
    public static final String HTTP_POST = "post";
    
    /**
     * MainPage.onReceive compares this with the broadcast action using equals, so senders must use
     * exactly this string.
     */
    public static final String MAINTENANCE_STATE = "maintenance_state";
    public static final String VIEW_PREFERENTIAL_LIST = "view_preferential_list";
    public static final int MAX_DELAY_TIME = 60;
    
    public static final String SERIES_NAME = "series_name";
    public static final String LOG_USER_NAME = "log_user_name";
    public static final String LOG_USER_PHONE = "log_user_phone";
    public static final String LOG_USER_COLOR = "log_user_color";
    public static final String LOG_CAR_TYPE = "log_car_type";
    public static final String LOG_CAR_CITY = "log_car_city";
    public static final String LOG_CAR_NUMBER = "log_car_number";
    public static final String LOG_CAR_CLASS_NUMBER = "log_car_class_number";
    public static final String LOG_CAR_ENGINE_NUMBER = "log_car_engine_number";
    public static final String LOG_YAO_HAO = "yao_hao";
    
    public static final String POSITION = "position";
    
    public static final String SELECT_MODEL = "select_model";
    
    public static final String CONTRAST_INFO = "contrast_info";
    
    public static final String HISTORY_INFO = "history_info";
    
    public static final String CAR_COMPUTING_SELECT_CAR = "car_computing_select_car";
    public static final String CONTRAST_STYLE_SELECT_CAR = "contrast_style_select_car";
    
    public static final String PAGE_SOURCE = "page_source";
    
    public static final String ILLEGAL_INFO = "Illegal_INFO";
    
    public static final String NEEDUPDATE = "needUpdate";
    
    public static final String UPDATE_TIME = "UPDATE_TIME";
    
    /**
     * Broadcast action strings; a receiver reacts only if it registers the identical string.
     */
    public static final String BROADCAST_ACTION_MODELS_COMPARE = "com.raldero.models.compare";
    
    public static final String BROADCAST_ACTION_CITY_CHANGED = "com.raldero.city.changed";
    
    public static final String BROADCAST_ACTION_COLLECTION_CHANGED = "com.raldero.collection.changed";
    
    /**
     * Written in hex but simply 0, 1 and 2, so each sort type is a distinct int.
     */
    public static final int SEQUENCE_TYPE_DEFAULT = 0x0000;
    public static final int SEQUENCE_TYPE_PRICE = 0x0001;
    public static final int SEQUENCE_TYPE_DISTANCE = 0x0002;
    
    public static final String DEALER_ID = "DealerId";
    
    public static final String LOCATE_RESULT = "Locate_result";
    
    public static final String GET_CITY_LIST = "get_city_list";
    
    /**
     * REDIRECT_PATH carries a fully-qualified activity class name that MainPage.handleRedirect
     * loads with Class.forName; PAGE_TITLE and PAGE_TITLE_COLOR are copied along with it.
     */
    public static final String REDIRECT_PATH = "redirect_path";
    public static final String PAGE_TITLE = "page_title";
    public static final String PAGE_TITLE_COLOR = "page_title_color";

    public static final String SHORT_TERM = "-";
    public static final String MODELS = "Models";
    public static final String DEALERS = "Dealers";
    public static final String BUYS = "Buys";
    public static final String RECOMMEND = "recommend";
    public static final String BRAND_ID = "brand_id";
    public static final String SERIES_ID = "Series_Id";
    public static final String MODEL_NAME = "Model_Name";
    public static final String BARE_PRICE = "bare_price";
    public static final String OIL_INFO = "oil_info";
    public static final String MAPPNAME = "carbox";
    public static final String YUAN = "元";
    public static final String WAN = "万";
    public static final String PRICE_EMPTY = "暂无报价";
    public static final String LIMIT_NO = "不限行";
    /**
     * In decimal these are 200 for MEDIUM, 300 for HIGH and 100 for LOW; DEFAULT is also 100, so
     * the default ranks the same as low.
     */
    public static final int MEDIUM_PRIORITY = 0x000C8;
    public static final int HIGH_PRIORITY = 0x0012C;
    public static final int LOW_PRIORITY = 0x00064;
    public static final int DEFAULT_PRIORITY = 0x00064;

    /**
     * FAIL, CANCEL, INVALID and OK are -1, -2, -3 and 0, all distinct, while the IS_ codes sit
     * apart at 100 to 102. INVALID being negative means it never matches a real page index when
     * MainPage uses it as nextPage.
     */
    public static final int FAIL = -1;
    public static final int IS_SIGNUP = 100;
    public static final int IS_CARCOMPUTING = 101;
    public static final int IS_CONTRASTSTYLE = 102;
    public static final int INVALID = -3;
    public static final int CANCEL = -2;
    public static final int OK = 0;
    
    public static final int MAX_HISTORY_COUNT = 10;
    public static final String KEY_HOME_HISTORY = "key_home_history";
    public static final String USER_CONFIG = "user_config";
    public static final String THRIDINSURANCE = "thridInsurance"; // 第三方赔偿下拉列表key 
    public static final String VEHICLELIABILITYINSURANCEVALUE = "vehicleLiabilityInsuranceValue"; //  车辆责任保险下拉列表key
    public static final String DEDUCTIBLEINSURANCEVALUE = "deductibleInsuranceValue"; // 无不计免赔，有不计免赔的selectedValue为key
    public static final String BODYSCRATCHES = "bodyScratchesValue"; // 车身划痕险下拉列表key 
    public static final String GLASSBREAKAGEVALUE = "glassBreakageValue"; // 玻璃破碎险下拉列表key 
    public static final String NATURALDAMAGEVALUE = "naturalDamageValue"; // 自燃险下拉列表key 
    public static final String CARSPILFERVALUE = "carsPilferValue";  // 车辆盗窃险下拉列表key
    public static final String LIABILITYINSURANCEVALUE = "liabilityInsuranceValue"; // 车辆负险下拉列表key
    public static final String VEHICLEINSURANCE = "vehicleInsurance"; // 车辆损失险
    // thridInsurance下拉列表内容
    public static final String[][] THRIDINSURANCEVALUE = {{ "801", "5万" },{ "971", "10万" }, { "1120", "20万" }, { "1293", "50万" }, { "1412", "100万" }};   
    // bodyScratchesValue下拉列表内容
    public static final String[][] BODYSCRATCHESVALUE = {{ "400", "2千" },{ "570", "5千" }, { "760", "1万" }, { "1140", "2万" }};
    /**
     * The response codes are the strings "1" and "0", so they must be compared with equals and not
     * with ints or ==.
     */
    public static final String CODE_RALDERO_PARAM = "@RaldeRo";
    public static final String CODE_RESPONSE_OK = "1";
    public static final String CODE_RESPONSE_FAIL = "0";
    
    public static final String COMMA = ",";
    
    public static final String MENU_HIDE = "隐藏功能";
    public static final String MENU_TOP = "置顶功能";
    public static final String MENU_SHORT_CUT = "创建桌面快捷方式";
    
    /**
     * M_NOMEDIA starts with a slash so it can be appended straight to a directory path such as
     * M_SDCARD_PATH; under Android's convention, a file named .nomedia makes the media scanner
     * skip its directory.
     */
    public static final String M_SDCARD_PATH = "/sdcard/DCIM/Camera";
    public static final String M_NOMEDIA = "/.nomedia";
    
    public static final String SERIES = "Series";
    public static final String PICTURES = "Pictures";
    
    /**
     * Matches the fully-qualified name of the OOBE class, so moving or renaming OOBE means this
     * string has to change too.
     */
    public static final String ENTRY_STR = "com.raldero.cl.entry.OOBE";
    
    // qzone相关常量
    public static final String QZEON_ID = "YOUR_QZONE_APP_ID";
    
    // 调用第三方分享时的引用文件的路径
    public static final String contentUrl = "http://m.autoshare.example/mobile-android/index.html";
    public static final String appID = "YOUR_WECHAT_APP_ID";
    
    public static final String FROMCJX = "6";
    public static final int BROADCAST_DELAYED = 2000;
    
    /**
     * MainPage passes each key to showHelpDialog together with a drawable: PULL_DOWN on create,
     * CHANGE_CITY when the drawer opens, MAIN when it closes, and ADD on the last or only page
     * while plugins are queued.
     */
    public static final String HELP_PULL_DOWN = "HELP_PULL_DOWN";
    public static final String HELP_CHANGE_CITY = "HELP_CHANGE_CITY";
    public static final String HELP_MAIN = "HELP_MAIN";
    public static final String HELP_ADD = "HELP_ADD";
    
    public static final String LOCATIONED = "locationed";
}
