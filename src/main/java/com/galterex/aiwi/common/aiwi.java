/*
 * Holds the app-wide constants, enums and static settings shared by the connection, game gallery
 * and module-loading code, plus static helpers that read and change the player list in
 * GlobalInfo.getInstance(). Several path statics (PATH_APP_FILES, MODULE_PIC_PATH, SDCARD_DIR,
 * GAME_ROOT_DIR) start with defaults and are rewritten at run time. InitAIWIValue must run before
 * CheckWhereIsGameModule, because the latter builds GAME_ROOT_DIR from PATH_APP_FILES. Player
 * helpers find entries by PlayerIndex or device IP, and several of them also reset a player's
 * ConnectionStatus to disconnected when its device objects are missing. The game-list file is
 * written by CombineAllGameItemFileContent and read back by ParseFileAllGameItem, so the two must
 * agree on its line and cell layout.
 */
package com.galterex.aiwi.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galterex.aiwi.BroadCast.DevEnumLib;
import com.galterex.aiwi.HttpDownload.RegisterDevice;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.ViewConnection;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.UI.data.UserData;
import com.galterex.aiwi.file.FileManager;
import com.galterex.aiwi.handler.XmlHandler;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import com.galterex.aiwi.security.AIWISecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Used through its static members; its inner classes (ViewData, ButtonData, MOTION and the others)
 * are non-static, so creating one needs an enclosing aiwi instance, as in new aiwi().new MOTION().
 */
public class aiwi {

    public final static String UPDATE_APKNAME = "aiwi";
    /**
     * Appended to DATA_DIR in GetSettingFileInfo to form the folder a module is copied into when
     * modules live on external storage.
     */
    public final static String MODULE_PATH = "/data/com.galterex.aiwi/libso/";
    /**
     * Joined with OEM_CODE by getOemCodeForUrl to form the suffix that goes into request URLs.
     */
    static public String LANG_CODE = "mgb";

    /**
     * Codes compared with OEM_CODE by plain string equality in the gallery defaults, the game-list
     * parser, the permission downgrade and the install check. SetOEMCode always assigns the same
     * string as the first constant here.
     */
    public static class OEM {
        public final static String Hisense = "029";
        public final static String BesTV = "032";
        public final static String ZTE = "031";
        public final static String KONKA = "033";
        public final static String Hisense_hbmt = "040";
        public final static String Hisense_Active = "301";
        public final static String Haier = "041";
        public final static String ZTE_Olympic = "030";
        public final static String ZTE_v35 = "038";
        public final static String PPTV = "037";
        public final static String TCL_SMART_BOX = "028";
        public final static String YYDigital = "036";
        public final static String SH_IPTV = "039";
    }

    /**
     * Keys for the "Preference" shared-preferences file; the stored key is the string value, not
     * the field name, so AppStoreData is saved under AutoConnectData and AutoCloseApp under
     * AutoCloseAppOnDisconnected.
     */
    public static class Properties {
        public final static String AutoConnect = "AutoConnect";
        public final static String ShowWelcome = "ShowWelcome";
        public final static String AutoLogin = "AutoLogin";
        public final static String AppStoreData = "AutoConnectData";
        public final static String WidgetLeftStartIndex = "WidgetLeftStartIndex";
        public final static String AutoCloseApp = "AutoCloseAppOnDisconnected";
        public final static String IPUserKeyIn = "IPUserKeyIn";
    }

    public final static String DY_GAME_ZONE_APK_NAME = "DyGameZone2";
    public final static String DY_GAME_ZONE_SAVENAME = "dygamezone.apk";
    public final static String UPDATE_SAVENAME = "aiwiupdate.apk";
    /**
     * Mutable flag with no fixed meaning in this class; other code may read it when deciding
     * whether to copy module files.
     */
    static public boolean COPY_GAME_MODULE = true;
    /**
     * InitAIWIValue checks the test deadline only when this is true and OEM_CODE ends with the
     * first OEM code.
     */
    static public boolean TEST_VERSION = false;
    /**
     * Parsed with the pattern yyyy-MM-dd by IsSpecificPermissionExpired, so it must keep that
     * exact layout or the parse fails.
     */
    static public String TESTVESION_DATELINE = "2012-12-31";//test version can't be used after this date

    public static String URL_GAME_ZONE_INFO = "http://download.vendor.example/AIWI/Android/game_zone_info.txt";
    public static String URL_GAME_ZONE_PIC = "http://download.vendor.example/AIWI/Android/game_zone_pic.zip";
    public static String BASE_URL_GAME_APK = "http://download.vendor.example/AIWI/Android/";
    public static String UPDATE_SERVER = "http://download.vendor.example/apk_update/";
    public static String LOGIN_PRE_URL = "http://interface2.vendor.example/AIWI_Android/AIWIAuthorize.aspx?data=";
    public static String URL_BUY_GAME_PRE = "http://www.vendor.example/shop/";
    public static String SERVER_URL_GAME_INFO = "http://interface2.vendor.example/AIWI_Android/Default.aspx?";
    public static String DY_GAME_ZONE_SERVER = "http://172.16.1.37/apk_update/";

    /**
     * Matched against PlayerInfo.PlayerIndex throughout the player helpers, and used by
     * GetSettingFileInfo to pick the 1P or 2P setting file.
     */
    public static int PLAYER_1P_INDEX = 0;
    public static int PLAYER_2P_INDEX = 1;
    /**
     * Path below SDCARD_DIR where game folders are looked for. CheckWhereIsGameModule replaces it
     * with /data/<package>/files/ when external storage holds no game folders.
     */
    public static String MODULE_PIC_PATH = "/aiwi/games/";
    /**
     * Starts as the external storage root and is switched to the data directory by
     * CheckWhereIsGameModule when modules are not on external storage.
     */
    public static String SDCARD_DIR = Environment.getExternalStorageDirectory().getPath();
    public static final String DATA_DIR = Environment.getDataDirectory().getPath();
    /**
     * Folder whose subfolders, one per game id, hold the setting files when modules are kept in
     * app storage; CheckWhereIsGameModule sets it to PATH_APP_FILES plus a slash.
     */
    public static String GAME_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/aiwi/games/";
    /**
     * Empty until InitAIWIValue sets it to the app's files directory; the game-list file, game
     * resource checks and GAME_ROOT_DIR are all built from it.
     */
    public static String PATH_APP_FILES = "";
    /**
     * Lowercased in place by CheckWhereIsGameModule when modules are in app storage; calling that
     * method again leaves it unchanged, since lowercasing twice gives the same text.
     */
    public static String GAME_PIC_FILENAME = "PicMainSmall.png";
    public static String Game_Detail_PIC_FILENAME = "PicMainDetail.png";
    /**
     * Chooses the branch in GetSettingFileInfo: true reads settings from external storage and
     * copies the module; false reads both from app storage.
     */
    public static boolean bIsGameModuleInSDCard = true;
    /**
     * Set to true by killAIWI before it disconnects devices and ends the process, so code running
     * during shutdown can tell the close was forced.
     */
    public static boolean bIsForceCloseApp = false;

    public static String SPLIT_SYMBOL_DEVICE_NAME_IP = "####";
    public static String SPLIT_SYMBOL_CONNECTED_DEVICE = "@@@@";
    public static int HEIGHT_RATIO_SCREENHEIGHT = 3;//1/3

    /**
     * The four setting-file names are chosen by player index and device index in
     * GetSettingFileInfo; the 1P name also marks an installed game in IsExistGameResource.
     */
    public static String SETTING_FILE_1P = "setting.config";
    public static String SETTING_FILE_2P = "setting.config_2p";
    public static String SETTING_FILE_1P_VII = "setting.config_vii";
    public static String SETTING_FILE_2P_VII = "setting.config_2p_vii";
    /**
     * Stays "000" until SetOEMCode runs; every OEM comparison in this class reads this field, so
     * results depend on InitAIWIValue having run first.
     */
    public static String OEM_CODE = "000";

    public static String MOBILE_CONTROL_FOLDER = "app_remote";
    public static String KYE_VENDER = "KYE";
    public static String KYE_JOYSTICK_PRE_NAME = "Joystick_";
    public static int DEVICE_ADD = 1;
    public static int DEVICE_DELETE = -1;
    public static int ENABLE_CLICK_PLAY_TIME = 3000;
    public static int ModuleLoadCount = 0;
    /**
     * Key passed to AIWISecurity.StringEncrypt when the game list is saved; whatever reads the
     * file back needs the same key.
     */
    public static String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
    public static String GAME_ZONE_INFO_FILENAME = "game_zone_info.txt";
    public static String GAME_ZONE_PIC_FILENAME = "game_zone_pic.zip";
    public static String FOLDER_NAME_GAME_ZONE_PIC = "game_zone_pic";
    public static int LOGIN_TIMEOUT = 20000;
    public static String FOLDER_NAME_IN_SD_CARD = "aiwi";
    /**
     * File name under PATH_APP_FILES written by SaveUserDataAndAllGameItem, holding the encrypted
     * user data and game list.
     */
    public static String ALL_GAME_ITEM_FILENAME = "all_game_item.txt";
    public static String FILE_NAME_LOCAL_HTTP_INFO = "http_file_info.txt";
    /**
     * Number of tab-separated cells a game line must have; ParseFileAllGameItem skips any line
     * with another count, and CombineAllGameItemFileContent writes exactly eight.
     */
    public static int NUM_CELL_ALL_GAME_ITEM = 8;
    public static String KEY_USER_ID = "Userid";
    public static String KEY_PASSWORD = "PWD";
    public static String KEY_SUCCESS = "Success";
    public static String KEY_GAME_ID = "GameID";
    public static String KEY_GAME_PRICE = "GamePrice";
    public static String KEY_MATCH_GAME_ID = "MatchGameID";
    public static String KEY_ANDROID_GAME = "AndroidGame";
    public static String KEY_FIRST_NAME = "FirstName";
    public static String KEY_LAST_NAME = "LastName";
    public static String KEY_USER_AGE = "Age";
    public static String KEY_USER_BIRTHDAY = "BirthDay";
    public static String KEY_USER_COUNTRY = "Country";
    public static String KEY_USER_SEX = "Sex";
    public static String KEY_REG_DATE_TIME = "RegDateTime";
    public static String KEY_UDIDS = "UDIDs";
    public static String KEY_AIWI_MONTH = "AiwiMonth";
    public static String KEY_AIWI_MONEY = "AiwiMoney";
    /**
     * Separates lines in the game-list file and in CombineInfoForLoadModule; ParseFileAllGameItem
     * passes it to String.split, which treats it as a regular expression, and a carriage return
     * plus line feed matches itself there.
     */
    public static String LINE_SEP = "\r\n";
    public static int NUM_GAME_GALLERY = Integer.MAX_VALUE;
    /**
     * Filled by CalcMemorySize as available memory minus the low-memory threshold, so it is
     * negative when available memory is below that threshold.
     */
    public static long SIZE_FREE_RAM = 0;
    /**
     * Filled by CalcMemorySize with free bytes on external storage, or 0 when storage is not
     * mounted.
     */
    public static long SIZE_FREE_SD_CARD = 0;
    public static String DEVICE_SPLIT = "@@@@";
    public static String DEVICE_CELL_SPLIT = "####";
    public static String FILE_NAME_GAME_DEFAULT = "game_default.png";
    public static int CYCLE_MORE_THAN_NUM = 4;
    public static String PRE_NAME_HANDSET_IP = "HS_";
    public static String HANDSET_VENDER = "VENDOR_HS";
    //Hisense machine info
    public static boolean bIsHaixinMachine = false;
    /**
     * These four are filled by DetectHaixinMachine from Build; model, manufacturer and device are
     * stored lowercased, board as reported.
     */
    public static String osBOARD = "";
    public static String osMODEL = "";
    public static String osMANUFACTURER = "";
    public static String osDEVICE = "";
    /**
     * Set only by InitAIWIValue, and only when TEST_VERSION is true and OEM_CODE ends with the
     * first OEM code; otherwise it keeps false.
     */
    public static boolean bIsSpecificPermissionExpired = false;
    public static String SPECIAL_GUEST_ID = "guest@vendor.example";
    public static String SPECIAL_GUEST_PWD = "YOUR_GUEST_PASSWORD";
    public static final int TIME_OUT=20000;

    /**
     * Callers pass ordinal() values and UpdateGamePicState compares against ordinal(), so
     * reordering these constants changes the integers in use.
     */
    public enum GameState {

        STD_VERSION,
        NEED_INSTALL,
        NEED_UPDATE,
        TRIAL_VERSION,
        STD_LIMIT_VERSION //2p or anything limit
    };

    /**
     * ReLogin sends the ordinal of ReLogin as the message's what field, so the order of these
     * constants is part of that message.
     */
    public enum LoginState {

        Login,
        Logout,
        ReLogin,
        BuyGame
    };

    /**
     * Each constant carries a fixed value from 1 to 4, returned by getIndex, independent of
     * declaration order.
     */
    public static enum EVENT_TYPE_GAME_MODULE {

        EVENT_CONNECTED(1),
        EVENT_DISCONNECT(2),
        EVENT_SWITCHVIEW(3),
        EVENT_CLOSEAPP(4);

        private EVENT_TYPE_GAME_MODULE(int iVal) {
            m_Val = iVal;
        }

        public int getIndex() {
            return m_Val;
        }
        int m_Val;
    }

    public static class HuanPayData {

        public static final String orderType = "rmb";//currency type
        public static final String paymentType = "00"; //payment type
        public static final String noticeUrl = "http://paycenter.vendor.example/Huan/Return_Url.aspx"; //payment result server callback
        public static final String appPayKey = "YOUR_APP_PAY_KEY";
        public static final String productCount = "1";
        public static final String productName = "AIWI Money 1000";
        public static final String productDetailURL = "http://www.vendor.example/shop/shop.html";
        public static final String productPrice = "1000";
        public static final String productDescribe = "AIWI Money 1000";
    }

    /**
     * Describes one view: an id, a name and its buttons; all strings start empty and the button
     * list starts empty, not null.
     */
    public class ViewData {

        public String ViewID;
        public String Name;
        public List<ButtonData> lButtonData;

        public ViewData() {
            ViewID = "";
            Name = "";
            lButtonData = new ArrayList<ButtonData>();
        }
    }

    /**
     * Button position and type are kept as strings and start as "0", so a reader must parse them
     * before doing arithmetic.
     */
    public class ButtonData {

        public String ButtonID;
        public String X;
        public String Y;
        public String Type;
        public String Name1;
        public String Name2;

        public ButtonData() {
            ButtonID = "";
            X = "0";
            Y = "0";
            Type = "0";
            Name1 = "";
            Name2 = "";
        }
    }
    //constant value
    public static final int MAX_PLAYER = 2;                          // Max players available
    /**
     * Fixed length shared with other code; its meaning is not spelled out here.
     */
    public static final int HEADER_LEN = 17;
    public static final int TCPPort = 54321;
    public static final int UDPPort = 54322;

    /**
     * One row per player: the player index followed by its UDP port; player 0 uses UDPPort (54322)
     * and player 1 uses the next port, 54323.
     */
    public static int[][] TCP_UDP_PORT_PLAYER = {
        // player index, UDP port
        {0, UDPPort},
        {1, 54323},
    };


    public static final String PACKET_HEADER = "AIWI";
    public static final int MAX_KEYMAP_QUEUE = 20;                 // Max items in keyMap queue
    public static final int MAX_KEYMAP_RESEND = 3;
    public static final int MAX_KEYMAP_BUTTONS = 12;
    public static final int MAX_BUFFER_SIZE = 2048;                // UDP Max buffer size
    public static final int MAX_STRING_LENGTH = 70;
    public static final int MAX_TOUCHES = 5;
    public static final int UDPKYEPort = 8080;

    public static final String UPDATE_VERJSONEXT = ".json";
    public static final String UPDATE_VERJSON = "ver";
    public static final String UPDATE_APKEXT = ".apk";

    //enum ****************************
    public enum PacketType {

        MESSAGE_TYPE_UDID(0),
        MESSAGE_TYPE_PIN(1),
        MESSAGE_TYPE_CONNECT(2),
        MESSAGE_TYPE_CONFIGUREVIEW(3),
        MESSAGE_TYPE_ACCELEROMETER(4),
        MESSAGE_TYPE_TOUCH(5),
        MESSAGE_TYPE_KEYMAP(6),
        MESSAGE_TYPE_KEYCONFIRM(7),
        MESSAGE_TYPE_FREQUENCY(8),
        MESSAGE_TYPE_VIBRATION(9),
        MESSAGE_TYPE_QUALITY(10),
        MESSAGE_TYPE_SENSITIVITY(11),
        MESSAGE_TYPE_REQUESTVIEW(12),
        MESSAGE_TYPE_RETURNVIEW(13),
        MESSAGE_TYPE_KEYBOARD(14),
        MESSAGE_TYPE_SWITCHVIEW(15),
        MESSAGE_TYPE_REMOVEVIEW(16),
        MESSAGE_TYPE_UDPTCPCOUNTER(17),
        MESSAGE_TYPE_UDPCHANGEPORT(18),
        MESSAGE_TYPE_SCREENRESOLUTION(19),
        MESSAGE_TYPE_EXTINFO(20),
        MESSAGE_TYPE_MOTION(21),
        MESSAGE_TYPE_MERGE_MOTION(22),
        MESSAGE_TYPE_STRING(23),
        MESSAGE_TYPE_STRING_MODE(24),
        MESSAGE_TYPE_SENSOR_LIST(25),
        MESSAGE_TYPE_MERGE_MOTION_V2(26),
        MESSAGE_TYPE_MOTION_ACC(27);
        int value = 0;

        private PacketType(int index) {
            value = index;
        }

        public final int getIndex() {
            return value;
        }

        /**
         * Adding a constant needs a matching case here too. Any value outside 0 to 27, such as 28
         * or -1, falls through the switch and returns null, so callers must check for null before
         * use.
         */
        public static PacketType getType(int index) {
            PacketType type = null;

            switch (index) {
                case 0:
                    type = PacketType.MESSAGE_TYPE_UDID;
                    break;
                case 1:
                    type = PacketType.MESSAGE_TYPE_PIN;
                    break;
                case 2:
                    type = PacketType.MESSAGE_TYPE_CONNECT;
                    break;
                case 3:
                    type = PacketType.MESSAGE_TYPE_CONFIGUREVIEW;
                    break;
                case 4:
                    type = PacketType.MESSAGE_TYPE_ACCELEROMETER;
                    break;
                case 5:
                    type = PacketType.MESSAGE_TYPE_TOUCH;
                    break;
                case 6:
                    type = PacketType.MESSAGE_TYPE_KEYMAP;
                    break;
                case 7:
                    type = PacketType.MESSAGE_TYPE_KEYCONFIRM;
                    break;
                case 8:
                    type = PacketType.MESSAGE_TYPE_FREQUENCY;
                    break;
                case 9:
                    type = PacketType.MESSAGE_TYPE_VIBRATION;
                    break;
                case 10:
                    type = PacketType.MESSAGE_TYPE_QUALITY;
                    break;
                case 11:
                    type = PacketType.MESSAGE_TYPE_SENSITIVITY;
                    break;
                case 12:
                    type = PacketType.MESSAGE_TYPE_REQUESTVIEW;
                    break;
                case 13:
                    type = PacketType.MESSAGE_TYPE_RETURNVIEW;
                    break;
                case 14:
                    type = PacketType.MESSAGE_TYPE_KEYBOARD;
                    break;
                case 15:
                    type = PacketType.MESSAGE_TYPE_SWITCHVIEW;
                    break;
                case 16:
                    type = PacketType.MESSAGE_TYPE_REMOVEVIEW;
                    break;
                case 17:
                    type = PacketType.MESSAGE_TYPE_UDPTCPCOUNTER;
                    break;
                case 18:
                    type = PacketType.MESSAGE_TYPE_UDPCHANGEPORT;
                    break;
                case 19:
                    type = PacketType.MESSAGE_TYPE_SCREENRESOLUTION;
                    break;
                case 20:
                    type = PacketType.MESSAGE_TYPE_EXTINFO;
                    break;
                case 21:
                    type = PacketType.MESSAGE_TYPE_MOTION;
                    break;
                case 22:
                    type = PacketType.MESSAGE_TYPE_MERGE_MOTION;
                    break;
                case 23:
                    type = PacketType.MESSAGE_TYPE_STRING;
                    break;
                case 24:
                    type = PacketType.MESSAGE_TYPE_STRING_MODE;
                    break;
                case 25:
                    type = PacketType.MESSAGE_TYPE_SENSOR_LIST;
                    break;
                case 26:
                    type = PacketType.MESSAGE_TYPE_MERGE_MOTION_V2;
                    break;
                case 27:
                    type = PacketType.MESSAGE_TYPE_MOTION_ACC;
                    break;
            }
            return type;
        }
    };

    /**
     * Byte widths returned by getSize; Double and Long are both 8, JChar 2 and CChar 1, and the
     * two compound entries carry their own fixed sizes.
     */
    public enum VariableSize {

        Byte(1),
        Short(2),
        Int(4),
        Double(8),
        Long(8),
        JChar(2),
        CChar(1),
        BUTTON(13),
        TOUCH(18);
        int value = 0;

        private VariableSize(int index) {
            value = index;
        }

        public int getSize() {
            return value;
        }
    };

    /**
     * Values are not in declaration order, and statuses are stored as plain ints from getIndex in
     * PlayerInfo.ConnectionStatus. ICS_PINCODERROR and AIWI_ESCGAME both carry 15, so an int
     * status of 15 matches either in the checks below.
     */
    public enum CONNECTION_STATUS {

        ICS_UDPACKFAILED(16),
        ICS_PINCODERROR(15),
        ICS_DISCONNECTED(0),
        ICS_DISCONNECTING(1),
        ICS_CONNECTING(2),
        ICS_CONNECTED(3),
        ICS_IDLE(4),
        ICS_RECOVERING(5),
        AIWI_PURCHASE(6),
        AIWI_CLOSEGAME(7),
        VII_CONNECTED(8),
        VII_DISCONNECTED(9),
        ANDROID_MODIFY(10),
        ICS_SOCKET_CREATE_FAILED(11),
        MSG_CONNECTION_WIZARD_SUCCESS(12),
        Msg_Connect_PIN_CODE_ERROR(13),
        MSG_RECOVERING_CONNECTION(14),
        AIWI_ESCGAME(15);
        int value = 0;

        private CONNECTION_STATUS(int index) {
            value = index;
        }

        public int getIndex() {
            return value;
        }
    };

    public enum CreateTCPSocketStatus {

        MSG_SOCKET_CREATE_OK(1),
        MSG_SOCKET_CREATE_FAILED(2);
        int value = 0;

        private CreateTCPSocketStatus(int index) {
            value = index;
        }

        public int getIndex() {
            return value;
        }
    };

    /**
     * Tab indices 0 to 6 in declaration order, read through getIndex.
     */
    public enum TAB_DLG {

        Account(0),
        CONNECTION(1),
        Welcome(2),
        GAME_ZONE(3),
        Market(4),
        News(5),
        About(6);
        int value = 0;

        private TAB_DLG(int index) {
            value = index;
        }

        public int getIndex() {
            return value;
        }
    };

    /**
     * Compared with the device index passed to GetSettingFileInfo and with GetDeviceIndex in
     * GetFirstConnectedPlayerByDeviceIndex; KYE_JOYSTICK selects the _vii setting files.
     */
    public enum DEVICE_INDEX {

        MOBILE(0),
        KYE_JOYSTICK(1),
        GENERAL_HANDSET(2);
        int value = 0;

        private DEVICE_INDEX(int index) {
            value = index;
        }

        public int getIndex() {
            return value;
        }
    };

    /**
     * Sent as Message.obj, not Message.what, by SendFocusMsgGameGallery,
     * SendMsgUpdateDataGameGallery and DeviceIsMoreThanLimited, so a receiving handler must
     * compare obj against these constants.
     */
    public enum HandlerType {

        MSG_ACC,
        MSG_TOUCH,
        Msg_Key,
        Msg_KeyBoard,
        Msg_SENSORLIST,
        Msg_Motion,
        Msg_ReflashHost,
        Msg_Get_Connection_Focus,
        Msg_CloseGame,
        Msg_EscGame,
        MSG_NOFITY_PLAY_GAME_GAMEZONE,
        MSG_NOFITY_PLAY_GAME_GAMEDETAIL,
        MSG_CONNECTING,
        MSG_CLICK_CONNECT,
        MSG_CLICK_MANU_CONNECT,
        MSG_CLICK_DISCONNECT,
        MSG_FROM_GAME,
        MSG_FOCUS_GAME_GALLERY,
        MSG_SCREEN_CHANGED,
        MSG_RESHOW_GAME_GALLERY,
        MSG_CONNECTION_GRIDVIEW_FOCUS,
        MSG_FROM_GAME_MODULE,
        MSG_UPDATE_DATA_GAME_GALLERY,
        MSG_UPDATE_PLAYER_STATUS,
        MSG_DEVICE_IS_FULL,
        MSG_TCL_SHOW_PGINSTALLING,
        MSG_TCL_DISMISS_PG
    };

    public enum VIEW {

        TOUCHPAD(0),
        KEYBOARD(1),
        GAME(2),
        EVENT_SWITCHVIEW(3);
        int value = 0;

        private VIEW(int index) {
            value = index;
        }

        public int getIndex() {
            return value;
        }
    };

    /**
     * SendConnectionMessage places CONNECTION_STATUS in msg.obj so a receiving handler can tell a
     * status update from other messages, with the status itself in msg.what.
     */
    public enum OBSERVER_STATUS_TYPE {

        CONNECTION_STATUS,
        GAMEDETAIL_FOCUS_PLAY_BUTTON,
        MAIN_MENU_CLEAR_FOCUS
    };
    
    
    

    /**
     * -999 on an axis marks a value that has not been filled in yet.
     */
    public class MOTION {

        public double x = -999;
        public double y = -999;
        public double z = -999;
    }

    /**
     * Each MOTION starts at -999 on every axis, and the heading fields use -999 the same way to
     * mean not set.
     */
    public class _SENSOR {

        public MOTION accelerometer = new MOTION();
        public MOTION gyroscope = new MOTION();
        public MOTION rawHeading = new MOTION();
        public short headingAvailable = -999;
        public double magneticHeading = -999;
        public double headingAccuracy = -999;
    }

    /**
     * -1 for the id, date number and type marks an unfilled button; the position starts at 0,0.
     */
    public class BUTTON {

        public long buttonID = -1;
        public long buttonDateNumber = -1;
        public short buttonType = -1;
        public short x = 0;
        public short y = 0;
    }

    public class TOUCH {

        public long touchID = 0;
        public double timestamp = 0;
        public short x = 0;
        public short y = 0;
        public short phase = 0;
        public short tapCount = 0;
    }

    /**
     * buttonState always holds MAX_KEYMAP_BUTTONS (12) entries, one per button slot.
     */
    public class KEYMAP {

        public double timestamp;
        public short triggerButtonIndex;
        public short triggerState;
        public int viewID;
        public short[] buttonState = new short[MAX_KEYMAP_BUTTONS];
    }

    public class KEYMAP_QUEUE {

        double interval;
        short sentCount;
    }

    //for internal function call
    //=========================================================================

    public static boolean IsConnecting(int iStatus) {
        // True for ICS_CONNECTING (2) and ICS_RECOVERING (5). Status 5 is also listed in
        // IsConnectFailed, so a recovering player answers true to both checks.
        boolean bOK = false;
        if (iStatus == CONNECTION_STATUS.ICS_CONNECTING.getIndex() || iStatus == CONNECTION_STATUS.ICS_RECOVERING.getIndex()) {
            bOK = true;
        }
        return bOK;
    }

    /**
     * True for ICS_CONNECTED (3), VII_CONNECTED (8) and MSG_CONNECTION_WIZARD_SUCCESS (12); every
     * other value, including connecting states, gives false.
     */
    public static boolean IsConnected(int iStatus) {
        boolean bOK = false;
        if (iStatus == CONNECTION_STATUS.ICS_CONNECTED.getIndex()
                || iStatus == CONNECTION_STATUS.VII_CONNECTED.getIndex()
                || iStatus == CONNECTION_STATUS.MSG_CONNECTION_WIZARD_SUCCESS.getIndex()) {
            bOK = true;
        }
        return bOK;
    }

    /**
     * Statuses outside this set, such as ICS_DISCONNECTING (1) or ICS_CONNECTED (3), give false,
     * so "not connected" and "failed" are different answers and callers must pick the right check.
     */
    public static boolean IsConnectFailed(int iStatus) {
        boolean bOK = false;
        if (iStatus == CONNECTION_STATUS.ICS_DISCONNECTED.getIndex()
                || iStatus == CONNECTION_STATUS.ICS_PINCODERROR.getIndex()
                || iStatus == CONNECTION_STATUS.ICS_IDLE.getIndex()
                || iStatus == CONNECTION_STATUS.ICS_SOCKET_CREATE_FAILED.getIndex()
                || iStatus == CONNECTION_STATUS.ICS_UDPACKFAILED.getIndex()
                || iStatus == CONNECTION_STATUS.ICS_RECOVERING.getIndex()
                || iStatus == CONNECTION_STATUS.VII_DISCONNECTED.getIndex()) {
            bOK = true;
        }
        return bOK;
    }

    /**
     * Decides once where game modules live and rewrites the shared path statics to match;
     * GetSettingFileInfo and the picture code read those statics afterwards.
     */
    public static void CheckWhereIsGameModule(Context context) {
        String sState = Environment.getExternalStorageState();
        // Any state other than removed, such as mounted or unmounted, still goes on to look for
        // the games folder on external storage.
        if (!sState.equals(Environment.MEDIA_REMOVED)) {
            String sModuleRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + MODULE_PIC_PATH;
            File fileGameDir = new File(sModuleRootDir);
            if (fileGameDir.exists()) {
                String[] listFiles = fileGameDir.list();

                // list() returns null when the path is not a readable directory; an empty folder
                // also counts as no modules and falls through to the app-storage paths.
                if (listFiles != null && listFiles.length > 0) {
                    bIsGameModuleInSDCard = true;
                    return;
                }
            }
        }

        bIsGameModuleInSDCard = false;
        MODULE_PIC_PATH = "/data/" + context.getPackageName() + "/files/";
        SDCARD_DIR = Environment.getDataDirectory().getAbsolutePath();
        // Uses PATH_APP_FILES, so InitAIWIValue must have set it first; if it is still empty,
        // GAME_ROOT_DIR becomes just a slash.
        GAME_ROOT_DIR = PATH_APP_FILES + "/";
        GAME_PIC_FILENAME = GAME_PIC_FILENAME.toLowerCase();
        Game_Detail_PIC_FILENAME = Game_Detail_PIC_FILENAME.toLowerCase();
    }

    /**
     * Returns whether focus actually landed, since requestFocus can be refused, for example when
     * the view is hidden; a null view returns false.
     */
    public static boolean TryFocusOnThisView(View view) {
        if (view == null) {
            return false;
        }
        view.setFocusable(true);
        view.requestFocus();
        return view.isFocused();
    }

    public static void SaveBooleanPreferences(Context context, String sTagName, boolean bValue) {
        SharedPreferences settings = context.getSharedPreferences("Preference", 0);
        // commit() writes to disk before returning, so the value is stored when this method ends;
        // the same holds for the other Save methods.
        settings.edit().putBoolean(sTagName, bValue).commit();
    }

    /**
     * Returns the stored value when the key exists. For a missing key it returns true for
     * AutoConnect, AutoLogin and ShowWelcome, and false for any other key, without storing those
     * defaults.
     */
    public static boolean GetBooleanPreferences(Context context, String sTagName) {
        boolean bValue = false;
        SharedPreferences settings = context.getSharedPreferences("Preference", 0);
        if (settings.contains(sTagName)) {
            bValue = settings.getBoolean(sTagName, true);
        } else {
            if (sTagName.equals(Properties.AutoConnect)) {
                bValue = true;
            } else if (sTagName.equals(Properties.AutoLogin)) {
                bValue = true;
            } else if (sTagName.equals(Properties.ShowWelcome)) {
                bValue = true;
            } else if (sTagName.equals(Properties.AutoCloseApp)) {

                // The AutoCloseApp default depends on OEM_CODE matching the smart-box code, and
                // this default alone is written back, so later calls read the stored value.
                if (OEM_CODE.equals(OEM.TCL_SMART_BOX)) {
                    bValue = true;
                } else {
                    bValue = false;
                }
                settings.edit().putBoolean(Properties.AutoCloseApp, bValue).commit();
            }
        }

        return bValue;
    }

    public static void SaveStringPreferences(Context context, String sTagName, String sValue) {
        SharedPreferences settings = context.getSharedPreferences("Preference", 0);
        settings.edit().putString(sTagName, sValue).commit();
    }

    public static String GetStringPreferences(Context context, String sTagName, String sDefaultValue) {
        SharedPreferences settings = context.getSharedPreferences("Preference", 0);
        return settings.getString(sTagName, sDefaultValue);
    }

    public static int GetIntPreferences(Context context, String sTagName, int iDefaultValue) {
        SharedPreferences settings = context.getSharedPreferences("Preference", 0);
        return settings.getInt(sTagName, iDefaultValue);
    }

    public static void SaveIntPreferences(Context context, String sTagName, int iValue) {
        SharedPreferences settings = context.getSharedPreferences("Preference", 0);
        settings.edit().putInt(sTagName, iValue).commit();
    }

    public static AlertDialog getDialog(Context parent, int layoutID){
    	AlertDialog adResult = new AlertDialog.Builder(parent).create();
    	return adResult;
    }

    /**
     * Stores the default display's pixel width and height in GlobalInfo; a null GlobalInfo leaves
     * everything unchanged.
     */
    public static void AssignScreenWidthHeight(Context context, GlobalInfo clsGlobalInfo) {

        if (clsGlobalInfo != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

            clsGlobalInfo.ScreenWidth = displayMetrics.widthPixels;
            clsGlobalInfo.ScreenHeight = displayMetrics.heightPixels;
            Log.i("AIWI", "Width = " + clsGlobalInfo.ScreenWidth + " , Height = " + clsGlobalInfo.ScreenHeight);
        }

    }

    public static boolean GetSettingFileInfo(int iPlayerIndex, XmlHandler xmlSettingFile, Context context, GlobalInfo clsGlobalInfo, String sGameID, String[] aryModPath, boolean bVibration, int iDeviceIndex) {
        // Returns false for an empty game id, an unsafe module name, a module found in none of the
        // search folders, or any exception. On success with a non-null aryModPath it fills index 0
        // with the module folder, 1 with the full module path and 2 with the fifo socket name, so
        // the array needs at least three slots.
        boolean bRtn = true;

        // sGameID must be non-null: length() is called outside the try block, so null throws to
        // the caller instead of returning false.
        if (sGameID.length() == 0) {
            bRtn = false;//there is no select game...
        } else {
            // Worked example: player index 1 with device index 1 (KYE_JOYSTICK) selects
            // setting.config_2p_vii, while player 1 on a phone selects setting.config_2p.
            if (iPlayerIndex == PLAYER_1P_INDEX) {
                if (iDeviceIndex == DEVICE_INDEX.KYE_JOYSTICK.getIndex()) {
                    xmlSettingFile.SetConfileFileName(SETTING_FILE_1P_VII);
                } else {
                    xmlSettingFile.SetConfileFileName(SETTING_FILE_1P);
                }
            } else if (iPlayerIndex == PLAYER_2P_INDEX) {
                if (iDeviceIndex == DEVICE_INDEX.KYE_JOYSTICK.getIndex()) {
                    xmlSettingFile.SetConfileFileName(SETTING_FILE_2P_VII);
                } else {
                    xmlSettingFile.SetConfileFileName(SETTING_FILE_2P);
                }
            } else {
                // Any index other than 1P or 2P is logged and treated as 1P, so it still reads a
                // setting file.
                Log.i("AIWI", "[warning]GetSettingFileInfo : iPlayerIndex is not 1P and 2P, set 1P");
                if (iDeviceIndex == DEVICE_INDEX.KYE_JOYSTICK.getIndex()) {
                    xmlSettingFile.SetConfileFileName(SETTING_FILE_1P_VII);
                } else {
                    xmlSettingFile.SetConfileFileName(SETTING_FILE_1P);
                }
            }
            try {
                String sSettingFileDir = "";
                String sTrueModDir = "";
                String sTrueModPath = "";
                // External-storage branch: settings are read from SDCARD_DIR + MODULE_PIC_PATH +
                // game id, for example /sdcard/aiwi/games/A00000102 when SDCARD_DIR is /sdcard,
                // and the module named there is copied into the libso folder.
                if (bIsGameModuleInSDCard) {
                    sSettingFileDir = SDCARD_DIR + MODULE_PIC_PATH + sGameID;
                    xmlSettingFile.readFileFromLocal(sSettingFileDir);
                    // copy the module from the sdcard folder to /data/com.galterex.aiwi/libso/
                    StringBuffer sdcard_modPath = new StringBuffer();
                    sdcard_modPath.append(sSettingFileDir).append("/").append(xmlSettingFile.m_Config.ModuleFile);
                    // When DATA_DIR is /data this gives /data/data/com.galterex.aiwi/libso/, the
                    // folder the module is copied into.
                    sTrueModDir = new StringBuilder(DATA_DIR).append(MODULE_PATH).toString();
                    // The module name comes from the setting file, so it is checked against both
                    // the source and destination folders before copying; a name such as ../x.so
                    // resolves outside them and ends the call with false.
                    if (!isInsideDir(sSettingFileDir, xmlSettingFile.m_Config.ModuleFile)
                            || !isInsideDir(sTrueModDir, xmlSettingFile.m_Config.ModuleFile)) {
                        Log.e("AIWI", "Error : invalid module file name :" + xmlSettingFile.m_Config.ModuleFile);
                        return false;
                    }
                    UT.WriteFile(sdcard_modPath.toString(), sTrueModDir);
                } else {
                    // App-storage branch: settings and module both sit in the files folder under
                    // the game id, so nothing is copied.
                    sSettingFileDir = GAME_ROOT_DIR + sGameID;
                    xmlSettingFile.readFileFromLocal(sSettingFileDir);
                    //path format: /data/data/AIWI_packageName/fileFolder/gameID/
                    sTrueModDir = context.getFilesDir() + "/" + sGameID + "/";
                }
                sTrueModPath = new StringBuilder(sTrueModDir).append(xmlSettingFile.m_Config.ModuleFile).toString();
                Log.i("AIWI", "GetSettingFileInfo : sTrueModPath = " + sTrueModPath);
                // Checked again for both branches, since in the app-storage branch this is the
                // first check of the module name.
                if (!isInsideDir(sTrueModDir, xmlSettingFile.m_Config.ModuleFile)) {
                    Log.e("AIWI", "Error : invalid module file name :" + xmlSettingFile.m_Config.ModuleFile);
                    return false;
                }
                String sFifoSvrName = xmlSettingFile.m_Config.FifoSocketName;

                //module not found in place: look in the app's lib folder, then in /system/lib
                if (aryModPath != null) {
                    if (!new File(sTrueModPath).exists()) {
                        Log.e("AIWI", "Error : file not exist :" + sTrueModPath + " , try check /data/data/packagename/lib/... ");
                        // First fallback: the app's own lib folder under its data directory.
                        sTrueModDir = new StringBuilder(context.getApplicationInfo().dataDir).append("/lib/").toString();
                        sTrueModPath = new StringBuilder(sTrueModDir).append(xmlSettingFile.m_Config.ModuleFile).toString();
                        Log.i("AIWI", "GetSettingFileInfo : sTrueModPath = " + sTrueModPath);
                        if (!new File(sTrueModPath).exists()) {
                            Log.e("AIWI", "Error : file not exist :" + sTrueModPath + " , try check /system/lib ");
                            // Last fallback: the system library folder; if the module is missing
                            // there too, the call ends with false and aryModPath is left as it
                            // was.
                            sTrueModDir = "/system/lib/";
                            sTrueModPath = "/system/lib/" + xmlSettingFile.m_Config.ModuleFile;
                            if (!new File(sTrueModPath).exists()) {
                                Log.e("AIWI", "Error : file not exist :" + sTrueModPath + " , exit function");
                                return false;
                            }
                        }
                    }
                    aryModPath[0] = sTrueModDir;
                    aryModPath[1] = sTrueModPath;
                    aryModPath[2] = sFifoSvrName;
                }
            } catch (Exception e) {
                bRtn = false;
            }
        }

        return bRtn;
    }

    /**
     * Canonical paths resolve . and .. before the prefix test. A trailing separator is added to
     * the base, so a file in /a/bc does not pass for folder /a/b, and a name of . (the folder
     * itself) also fails. A null name gives false; canonicalization errors are thrown to the
     * caller.
     */
    private static boolean isInsideDir(String sDir, String sName) throws IOException {
        if (sName == null) {
            return false;
        }
        File fileDir = new File(sDir);
        String sBase = fileDir.getCanonicalPath() + File.separator;
        return new File(fileDir, sName).getCanonicalPath().startsWith(sBase);
    }

    /**
     * handlerNotify must be non-null. The receiving handler reads the status from msg.what and the
     * message kind from msg.obj.
     */
    public static void SendConnectionMessage(int iStatus, Handler handlerNotify) {
        Message msg = new Message();
        OBSERVER_STATUS_TYPE type = OBSERVER_STATUS_TYPE.CONNECTION_STATUS;
        msg.obj = type;
        msg.what = iStatus;//this is status in ConnectionManager
        handlerNotify.sendMessage(msg);
    }

    //send message to notify players status connected or not    
    public static void SendConnectionMessage(int iPlayerIndex, int iStatus, Handler handlerNotify) {
        // Same message as the two-argument form plus a PlayerIndex entry in the data bundle, so a
        // receiver can tell which player changed.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("PlayerIndex", iPlayerIndex);
        OBSERVER_STATUS_TYPE type = OBSERVER_STATUS_TYPE.CONNECTION_STATUS;
        msg.obj = type;
        msg.what = iStatus;//this is status in ConnectionManager
        msg.setData(bundle);
        handlerNotify.sendMessage(msg);
    }

    /**
     * Acts only on the first player that is connected and has a device object, then stops; returns
     * whether such a player was found.
     */
    public static boolean EnableMouseOfAllPlayer(GlobalInfo clsGlobalInfo, boolean bEnableMouse) {
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (IsPlayerConnected(clsPlayerInfo) && clsPlayerInfo.clsIDevicePlayer != null) {
                clsPlayerInfo.clsIDevicePlayer.EnableMouse(bEnableMouse);
                bRtn = true;
                break;
            }
        }

        return bRtn;
    }

    /**
     * True as soon as one player's status is in the failed set of IsConnectFailed; an empty list
     * gives false.
     */
    public static boolean IsSomePlayerDisConnected(GlobalInfo clsGlobalInfo) {
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (IsPlayerDisConnected(clsPlayerInfo)) {
                bRtn = true;
                break;
            }
        }

        return bRtn;
    }

    /**
     * Connecting players count too. Each check may reset a player with missing device objects to
     * disconnected, so this call can change shared state.
     */
    public static boolean IsSomePlayerConnected(GlobalInfo clsGlobalInfo) {
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (IsPlayerConnectedOrConnecting(clsPlayerInfo)) {
                bRtn = true;
                break;
            }
        }

        return bRtn;
    }

    /**
     * An empty list gives true, since nothing fails the check; connecting players count as
     * connected here.
     */
    public static boolean IsAllPlayerConnected(GlobalInfo clsGlobalInfo) {
        boolean bRtn = true;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (!IsPlayerConnectedOrConnecting(clsPlayerInfo)) {
                bRtn = false;
                break;
            }
        }

        return bRtn;
    }

    /**
     * Counts connecting players as well, and may reset players with missing device objects to
     * disconnected while counting.
     */
    public static int GetCountOfPlayerConnected(GlobalInfo clsGlobalInfo) {
        int iCount = 0;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (IsPlayerConnectedOrConnecting(clsPlayerInfo)) {
                iCount++;
            }
        }

        return iCount;
    }

    /**
     * Reads the status only and never changes it, unlike IsPlaerConnected, which first resets
     * players with missing device objects.
     */
    public static boolean IsPlayerConnected(ViewConnection.PlayerInfo clsPlayerInfo) {
        boolean bRtn = false;

        if (IsConnected(clsPlayerInfo.ConnectionStatus)) {
            bRtn = true;
        }

        return bRtn;
    }

    /**
     * If the device player, its device info or the inner DevInfo is null, the status is first
     * overwritten with ICS_DISCONNECTED, so this check changes shared state as well as reading it.
     */
    public static boolean IsPlaerConnected(ViewConnection.PlayerInfo clsPlayerInfo) {
        boolean bRtn = false;

        if (clsPlayerInfo.clsIDevicePlayer == null || clsPlayerInfo.PlayerDevInfo == null || clsPlayerInfo.PlayerDevInfo.DevInfo == null) {
            clsPlayerInfo.ConnectionStatus = CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
        }

        if (IsConnected(clsPlayerInfo.ConnectionStatus)) {
            bRtn = true;
        }

        return bRtn;
    }

    /**
     * Same reset as IsPlaerConnected before testing for ICS_CONNECTING or ICS_RECOVERING.
     */
    public static boolean IsPlayerConnecting(ViewConnection.PlayerInfo clsPlayerInfo) {
        boolean bRtn = false;

        if (clsPlayerInfo.clsIDevicePlayer == null || clsPlayerInfo.PlayerDevInfo == null || clsPlayerInfo.PlayerDevInfo.DevInfo == null) {
            clsPlayerInfo.ConnectionStatus = CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
        }

        if (IsConnecting(clsPlayerInfo.ConnectionStatus)) {
            bRtn = true;
        }

        return bRtn;
    }

    /**
     * Acts only while the player is connecting. With no device object the status is set to
     * disconnected directly; otherwise the device's DisConnect is called and the status is not
     * changed here.
     */
    public static void disconnectPlayerConnecting(ViewConnection.PlayerInfo clsPlayerInfo) {
        if (IsConnecting(clsPlayerInfo.ConnectionStatus))
        {
            if (clsPlayerInfo.clsIDevicePlayer == null) {
                clsPlayerInfo.ConnectionStatus = CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
            } else {
                clsPlayerInfo.clsIDevicePlayer.DisConnect();
            }
        }
    }

    public static boolean IsPlayerConnectedOrConnecting(ViewConnection.PlayerInfo clsPlayerInfo) {
        boolean bRtn = false;
        // After this reset, a true result means clsIDevicePlayer is non-null, because the
        // disconnected status (0) is neither connected nor connecting; callers such as
        // GetFirstConnectedPlayerByDeviceIndex rely on that.
        if (clsPlayerInfo.clsIDevicePlayer == null || clsPlayerInfo.PlayerDevInfo == null || clsPlayerInfo.PlayerDevInfo.DevInfo == null) {
            clsPlayerInfo.ConnectionStatus = CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
        }
        if (IsConnected(clsPlayerInfo.ConnectionStatus) || IsConnecting(clsPlayerInfo.ConnectionStatus)) {
            bRtn = true;
        }

        return bRtn;
    }

    /**
     * Always assigns the same code, equal to OEM's first constant, replacing the "000" default;
     * InitAIWIValue calls it before any OEM comparison that follows.
     */
    public static void SetOEMCode() {
        OEM_CODE = "029";
        Log.i("AIWI", "OEM_CODE = " + OEM_CODE);
    }

    //==================================================================================
    //static player util function
    //==================================================================================//
    public static boolean IsPlayerConnectedOrConnectingByIndex(int iPlayerIndex, GlobalInfo clsGlobalInfo) {
        // The first entry whose PlayerIndex matches decides the answer and ends the loop; later
        // entries with the same index are ignored, and an unknown index gives false.
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex != iPlayerIndex) {
                continue;
            } else {
                if (IsPlayerConnectedOrConnecting(clsPlayerInfo)) {
                    bRtn = true;
                }
                break;
            }
        }

        return bRtn;
    }

    /**
     * Same first-match rule as above, using IsPlayerConnected, so nothing is reset here.
     */
    public static boolean IsPlayerConnectedByIndex(int iPlayerIndex, GlobalInfo clsGlobalInfo) {
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex != iPlayerIndex) {
                continue;
            } else {
                if (IsPlayerConnected(clsPlayerInfo)) {
                    bRtn = true;
                }
                break;
            }
        }

        return bRtn;
    }

    /**
     * Same first-match rule, testing the failed set of IsConnectFailed; an unknown index gives
     * false, not true.
     */
    public static boolean IsPlayerDisConnectedByIndex(int iPlayerIndex, GlobalInfo clsGlobalInfo) {
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex != iPlayerIndex) {
                continue;
            } else {
                if (IsPlayerDisConnected(clsPlayerInfo)) {
                    bRtn = true;
                }
                break;
            }
        }

        return bRtn;
    }

    public static boolean IsPlayerDisConnected(ViewConnection.PlayerInfo clsPlayerInfo) {
        boolean bRtn = false;

        if (IsConnectFailed(clsPlayerInfo.ConnectionStatus)) {
            bRtn = true;
        }

        return bRtn;
    }

    /**
     * Finds the player through the device's IP; false when the device is null or no player has
     * that IP.
     */
    public static boolean IsConnected(GlobalInfo clsGlobalInfo, DevEnumLib.PlayerDeviceInfo clsPlayerDeviceInfo) {
        boolean bRtn = false;

        if (clsPlayerDeviceInfo != null) {
            ViewConnection.PlayerInfo clsPlayerInfo = GetPlayerByDevice(clsGlobalInfo, clsPlayerDeviceInfo);

            if (clsPlayerInfo != null) {
                bRtn = IsConnected(clsPlayerInfo.ConnectionStatus);
            }
        }

        return bRtn;
    }

    /**
     * Matches on IP only; clsPlayerDeviceInfo.DevInfo must be non-null, since its IP is read
     * without a check.
     */
    public static ViewConnection.PlayerInfo GetPlayerByDevice(GlobalInfo clsGlobalInfo, DevEnumLib.PlayerDeviceInfo clsPlayerDeviceInfo) {
        if (clsPlayerDeviceInfo == null) {
            return null;
        }

        String sIP = clsPlayerDeviceInfo.DevInfo.IP;
        ViewConnection.PlayerInfo clsPlayerInfo = GetPlayerByIP(clsGlobalInfo, sIP);

        return clsPlayerInfo;
    }

    /**
     * True when any entry has IsLoadModule set; an empty list gives false.
     */
    public static boolean IsSomePlayerLoadModule(GlobalInfo clsGlobalInfo) {
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.IsLoadModule) {
                bRtn = true;
                break;
            }
        }

        return bRtn;
    }

    /**
     * Unlike the other index lookups, a matching entry with IsLoadModule false does not end the
     * loop, so a later entry with the same index can still make this true.
     */
    public static boolean IsPlayerLoadModule(int iPlayerIndex, GlobalInfo clsGlobalInfo) {
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex != iPlayerIndex) {
                continue;
            } else if (clsPlayerInfo.IsLoadModule) {
                bRtn = true;
                break;
            }
        }

        return bRtn;
    }

    /**
     * Returns -1 when no entry has the index; -1 is not the value of any CONNECTION_STATUS
     * constant, so every Is* check treats it as false.
     */
    public static int GetConnectionStatusOfPlayer(int iPlayerIndex, GlobalInfo clsGlobalInfo) {
        int iConnectionStatus = -1;

        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex == iPlayerIndex) {
                iConnectionStatus = clsPlayerInfo.ConnectionStatus;
                break;
            }
        }

        return iConnectionStatus;
    }

    /**
     * Writes two table characters per byte, high half first. Example: byte 0x3C gives v = 60, v
     * >>> 4 = 3 and v & 0xF = 12, so entries 3 and 12 are written; the result is twice as long as
     * the input, and bytes must be non-null.
     */
    public static String getByteArrayHexString(byte[] bytes) throws UnsupportedEncodingException {
        byte[] HEX_CHAR_TABLE = {
            (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
        };
        byte[] hex = new byte[2 * bytes.length];
        int index = 0;

        for (byte b : bytes) {
            // Masking with 0xFF turns negative bytes into 0 to 255, so v >>> 4 stays within the
            // 16-entry table; without it a byte like -1 would index out of range.
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }

        return new String(hex, "ASCII");
    }

    /**
     * Returns false both when the player is not loaded and when no entry has the index, so the two
     * cases look the same to the caller.
     */
    public static boolean GetIsLoadModuleOfPlayer(int iPlayerIndex, GlobalInfo clsGlobalInfo) {
        boolean bIsLoadModule = false;

        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex == iPlayerIndex) {
                bIsLoadModule = clsPlayerInfo.IsLoadModule;
                break;
            }
        }

        return bIsLoadModule;
    }

    /**
     * Returns true only when the status actually changed; setting the same value, or naming an
     * unknown index, gives false.
     */
    public static boolean SetConnectionStatusOfPlayer(int iPlayerIndex, GlobalInfo clsGlobalInfo, int iConnectionStatus) {
        boolean bRtn = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex != iPlayerIndex) {
                continue;
            } else {
                if (clsPlayerInfo.ConnectionStatus != iConnectionStatus) {
                    bRtn = true;
                    SetPlayerConnectionStatus(clsPlayerInfo, iConnectionStatus);
                }
                break;
            }
        }

        return bRtn;
    }

    public static void SetPlayerConnectionStatus(ViewConnection.PlayerInfo clsPlayerInfo, int iConnectionStatus) {
        if (clsPlayerInfo == null) {
            Log.e("AIWI", "SetPlayerConnectionStatus : clsPlayerInfo == null");
        } else {
            clsPlayerInfo.ConnectionStatus = iConnectionStatus;
        }
    }

    /**
     * Returns true whenever a matching entry is found, even if the flag already had that value,
     * unlike SetConnectionStatusOfPlayer.
     */
    public static boolean SetIsLoadModuleOfPlayer(int iPlayerIndex, GlobalInfo clsGlobalInfo, boolean bIsLoadModule) {
        boolean bRtn = false;

        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex == iPlayerIndex) {
                bRtn = true;
                clsPlayerInfo.IsLoadModule = bIsLoadModule;
                break;
            }
        }

        return bRtn;
    }

    public static void SetIsLoadModuleOfAllPlayer(GlobalInfo clsGlobalInfo, boolean bValue) {
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            clsPlayerInfo.IsLoadModule = bValue;
        }
    }

    /**
     * Same as SetIsLoadModuleOfPlayer without the result; only the first matching entry is
     * updated.
     */
    public static void SetIsLoadModuleByPlayerIndex(int iPlayerIndex, GlobalInfo clsGlobalInfo, boolean bValue) {
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex == iPlayerIndex) {
                clsPlayerInfo.IsLoadModule = bValue;
                break;
            }
        }
    }

    /**
     * The loop leaves the last element in clsPlayerInfo even when nothing matches, so bFind
     * decides whether null is returned instead.
     */
    public static ViewConnection.PlayerInfo GetFirstDisConnectedPlayer(GlobalInfo clsGlobalInfo) {
        ViewConnection.PlayerInfo clsPlayerInfo = null;
        boolean bFind = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);

            if (IsPlayerDisConnected(clsPlayerInfo)) {
                bFind = true;
                break;
            }
        }

        if (!bFind) {
            clsPlayerInfo = null;
        }

        return clsPlayerInfo;
    }

    /**
     * Returns the first connected or connecting player whose device has the given index;
     * GetDeviceIndex is safe to call here because IsPlayerConnectedOrConnecting is true only when
     * the device object is non-null.
     */
    public static ViewConnection.PlayerInfo GetFirstConnectedPlayerByDeviceIndex(GlobalInfo clsGlobalInfo, int iDeviceIndex) {
        ViewConnection.PlayerInfo clsPlayerInfo = null;
        boolean bFind = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);

            if (IsPlayerConnectedOrConnecting(clsPlayerInfo)) {
                if (clsPlayerInfo.clsIDevicePlayer.GetDeviceIndex() == iDeviceIndex) {
                    bFind = true;
                    break;
                }
            }
        }

        if (!bFind) {
            clsPlayerInfo = null;
        }

        return clsPlayerInfo;
    }

    public static ViewConnection.PlayerInfo GetLastConnectedPlayer(GlobalInfo clsGlobalInfo) {
        ViewConnection.PlayerInfo clsPlayerInfo = null;
        boolean bFind = false;
        // Scans from the end, so with players at indexes 0 and 1 both connected, the player at
        // list position 1 is returned.
        for (int i = clsGlobalInfo.aryPlayerInfo.size() - 1; i >= 0; i--) {
            clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);

            if (IsPlayerConnectedOrConnecting(clsPlayerInfo)) {
                bFind = true;
                break;
            }
        }

        if (!bFind) {
            clsPlayerInfo = null;
        }

        return clsPlayerInfo;
    }

    /**
     * Returns the first entry whose PlayerIndex matches, or null when none does.
     */
    public static ViewConnection.PlayerInfo GetPlayerByIndex(int iPlayerIndex, GlobalInfo clsGlobalInfo) {
        ViewConnection.PlayerInfo clsPlayerInfo = null;
        boolean bFind = false;

        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
            clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
            if (clsPlayerInfo.PlayerIndex == iPlayerIndex) {
                bFind = true;
                break;
            }

        }

        if (!bFind) {
            clsPlayerInfo = null;
        }
        return clsPlayerInfo;
    }

    /**
     * Players with no device info are skipped; the IP is compared exactly with equals, so a null
     * sIP matches nothing, but DevInfo.IP itself must be non-null.
     */
    public static ViewConnection.PlayerInfo GetPlayerByIP(GlobalInfo clsGlobalInfo, String sIP) {
        ViewConnection.PlayerInfo clsPlayerInfo = null;

        boolean bFind = false;
        for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {

            clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);

            if (clsPlayerInfo.PlayerDevInfo == null || clsPlayerInfo.PlayerDevInfo.DevInfo == null) {
                continue;
            }

            if (clsPlayerInfo.PlayerDevInfo.DevInfo.IP.equals(sIP)) {
                bFind = true;
                break;
            }
        }
        if (!bFind) {
            clsPlayerInfo = null;
        }

        return clsPlayerInfo;
    }

    /**
     * Wraps a gallery position into 0 to iItemCount-1. Example with 6 items: -1 becomes 5 and 13
     * becomes 1. Only one count is added to a negative position, so positions must be at least
     * -iItemCount to give a non-negative result; zero items always gives 0.
     */
    public static int GetGalleryTruePos(int iPosition, int iItemCount) {
        int iTruePos;
        if (iItemCount == 0) {
            iTruePos = 0;
        } else {
            if (iPosition < 0) {
                iPosition += iItemCount;
            }

            iTruePos = iPosition % iItemCount;
        }

        return iTruePos;
    }

    /**
     * The handler receives MSG_RESHOW_GAME_GALLERY in obj; when no gallery handler is registered
     * the request is only logged.
     */
    public static void SendFocusMsgGameGallery() {
        if (GlobalInfo.getInstance().handlerOfGameGallery != null) {
            Message m = new Message();
            m.obj = HandlerType.MSG_RESHOW_GAME_GALLERY;
            GlobalInfo.getInstance().handlerOfGameGallery.sendMessage(m);
        } else {
            Log.i("AIWI", "SendFocusMsgGameGallery:handlerOfGameGallery == null");
        }
    }

    /**
     * A null MAC from WifiInfo becomes an empty string, so callers can compare without a null
     * check.
     */
    public static String GetLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        Log.i("AIWI", "main::getLocalMacAddress:" + info.getMacAddress());
        String sMacAddress = info.getMacAddress();
        if (sMacAddress == null) {
            sMacAddress = "";
        }
        return sMacAddress;
    }

    /**
     * Returns the first address, in interface enumeration order, that is not loopback and has no
     * colon in its text, which excludes IPv6; returns null when none is found or the interface
     * list fails.
     */
    public static String GetLocalIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(":") <= -1) {
                        Log.i("AIWI", "main::getLocalIpAddress:" + inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * The force-close flag is set first, then every player with a device object is disconnected,
     * the main group is finished, and the process is killed; the kill does not wait for the finish
     * to complete.
     */
    public static void killAIWI() {
        bIsForceCloseApp = true;
        GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();

        Log.i("AIWI", "Close All Device Connection.");
        if (clsGlobalInfo != null) {
            for (int i = 0; i < clsGlobalInfo.aryPlayerInfo.size(); i++) {
                ViewConnection.PlayerInfo clsPlayerInfo = clsGlobalInfo.aryPlayerInfo.get(i);
                if (clsPlayerInfo != null && clsPlayerInfo.clsIDevicePlayer != null) {
                    clsPlayerInfo.clsIDevicePlayer.DisConnect();
                }
            }

            if (main.mainGroup != null) {
                Log.d("AIWI", "Call MainGroup.finish()");
                main.mainGroup.finish();
            }
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Compares against ordinals: NEED_INSTALL and NEED_UPDATE show their badge, and every other
     * state, including STD_VERSION and TRIAL_VERSION, clears the image to transparent.
     */
    public static void UpdateGamePicState(ImageView imgState, int iGameState) {
        if (iGameState == GameState.NEED_INSTALL.ordinal()) {
            imgState.setImageResource(R.drawable.app_need_install);
        } else if (iGameState == GameState.NEED_UPDATE.ordinal()) {
            imgState.setImageResource(R.drawable.app_need_update);
        } else {
            imgState.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * The gallery handler receives MSG_UPDATE_DATA_GAME_GALLERY in obj; used after the game list
     * changes, as in ChangePermission2Lite.
     */
    public static void SendMsgUpdateDataGameGallery() {
        if (GlobalInfo.getInstance().handlerOfGameGallery != null) {
            Message m = new Message();
            m.obj = HandlerType.MSG_UPDATE_DATA_GAME_GALLERY;
            GlobalInfo.getInstance().handlerOfGameGallery.sendMessage(m);
        } else {
            Log.i("AIWI", "SendMsgUpdateDataGameGallery : handlerOfGameGallery == null");
        }
    }

    /**
     * Builds a built-in game list whose content depends on OEM_CODE. Names and descriptions come
     * from string resources, and any exception ends the build and returns the games added so far.
     */
    public static List<GameItem> getDefaultAllGameItem(Context context) {
        Log.d("AIWI", "getDefaultAllGameItem");
        List<GameItem> data = new ArrayList<GameItem>();

        try {
            // For the first OEM code, six games are listed and marked non-trial, four of them with
            // 2P support.
            if (OEM_CODE.equals(OEM.Hisense)) {
                GameItem itemGame = new GameItem();
                itemGame.GameID = "A00000102";
                itemGame.IsTrailVersion = false;
                itemGame.IsSupport2P = true;
                itemGame.Name = context.getResources().getString(R.string.viewgamegallery_kob_gamename);
                itemGame.PackageName = "com.galterex.kingofboxing";
                itemGame.GameDesc = context.getResources().getString(R.string.viewgamegallery_kob_gamedesc);
                data.add(itemGame);

                GameItem itemGame1 = new GameItem();
                itemGame1.GameID = "A00000126";
                itemGame1.IsTrailVersion = false;
                itemGame1.IsSupport2P = true;
                itemGame1.Name = context.getResources().getString(R.string.viewgamegallery_jetski_gamename);
                itemGame1.PackageName = "com.Galterex.JetSki";
                itemGame1.GameDesc = context.getResources().getString(R.string.viewgamegallery_jetski_gamedesc);
                data.add(itemGame1);

                GameItem itemGame2 = new GameItem();
                itemGame2.GameID = "A00000124";
                itemGame2.IsTrailVersion = false;
                itemGame2.IsSupport2P = true;
                itemGame2.Name = context.getResources().getString(R.string.viewgamegallery_archer_gamename);
                itemGame2.PackageName = "com.Galterex.CuteArcher";
                itemGame2.GameDesc = context.getResources().getString(R.string.viewgamegallery_archer_gamedesc);
                data.add(itemGame2);

                GameItem itemGame3 = new GameItem();
                itemGame3.GameID = "A00000128";
                itemGame3.IsTrailVersion = true;
                itemGame3.IsSupport2P = false;
                itemGame3.Name = context.getResources().getString(R.string.viewgamegallery_ball_gamename);
                itemGame3.PackageName = "com.Galterex.CrazyBall";
                itemGame3.GameDesc = context.getResources().getString(R.string.viewgamegallery_ball_gamedesc);
                data.add(itemGame3);

                GameItem itemGame4 = new GameItem();
                itemGame4.GameID = "A00000153";
                itemGame4.IsTrailVersion = false;
                itemGame4.IsSupport2P = false;
                itemGame4.Name = context.getResources().getString(R.string.viewgamegallery_rushhour_gamename);
                itemGame4.PackageName = "com.Galterex.RushHours";
                itemGame4.GameDesc = context.getResources().getString(R.string.viewgamegallery_rushhour_gamedesc);
                data.add(itemGame4);

                GameItem itemGame5 = new GameItem();
                itemGame5.GameID = "A00000154";
                itemGame5.IsTrailVersion = false;
                itemGame5.IsSupport2P = true;
                itemGame5.Name = context.getResources().getString(R.string.viewgamegallery_badminton_gamename);
                itemGame5.PackageName = "com.Galterex.Badminton";
                itemGame5.GameDesc = context.getResources().getString(R.string.viewgamegallery_badminton_gamedesc);
                data.add(itemGame5);
            } else {
                // For other OEM codes, five games are listed, all as trial without 2P.
                GameItem itemGame = new GameItem();
                itemGame.GameID = "A00000102";
                itemGame.IsTrailVersion = true;
                itemGame.IsSupport2P = false;
                itemGame.Name = context.getResources().getString(R.string.viewgamegallery_kob_gamename);
                itemGame.PackageName = "com.galterex.kingofboxing";
                itemGame.GameDesc = context.getResources().getString(R.string.viewgamegallery_kob_gamedesc);
                data.add(itemGame);

                GameItem itemGame1 = new GameItem();
                itemGame1.GameID = "A00000128";
                itemGame1.IsTrailVersion = true;
                itemGame1.IsSupport2P = false;
                itemGame1.Name = context.getResources().getString(R.string.viewgamegallery_ball_gamename);
                itemGame1.PackageName = "com.Galterex.CrazyBall";
                itemGame1.GameDesc = context.getResources().getString(R.string.viewgamegallery_ball_gamedesc);
                data.add(itemGame1);

                GameItem itemGame2 = new GameItem();
                itemGame2.GameID = "A00000126";
                itemGame2.IsTrailVersion = true;
                itemGame2.IsSupport2P = false;
                itemGame2.Name = context.getResources().getString(R.string.viewgamegallery_jetski_gamename);
                itemGame2.PackageName = "com.Galterex.JetSki";
                itemGame2.GameDesc = context.getResources().getString(R.string.viewgamegallery_jetski_gamedesc);
                data.add(itemGame2);

                GameItem itemGame3 = new GameItem();
                itemGame3.GameID = "A00000124";
                itemGame3.IsTrailVersion = true;
                itemGame3.IsSupport2P = false;
                itemGame3.Name = context.getResources().getString(R.string.viewgamegallery_archer_gamename);
                itemGame3.PackageName = "com.Galterex.CuteArcher";
                itemGame3.GameDesc = context.getResources().getString(R.string.viewgamegallery_archer_gamedesc);
                data.add(itemGame3);

                GameItem itemGame4 = new GameItem();
                itemGame4.GameID = "A00000153";
                itemGame4.IsTrailVersion = true;
                itemGame4.IsSupport2P = false;
                itemGame4.Name = context.getResources().getString(R.string.viewgamegallery_rushhour_gamename);
                itemGame4.PackageName = "com.Galterex.RushHours";
                itemGame4.GameDesc = context.getResources().getString(R.string.viewgamegallery_rushhour_gamedesc); 
                data.add(itemGame4);
                
                // The sixth game is added only for the two OEM codes named in this test.
                if (OEM_CODE.equals(OEM.BesTV) || OEM_CODE.equals(OEM.TCL_SMART_BOX)) {
                    GameItem itemGame5 = new GameItem();
                    itemGame5.GameID = "A00000154";
                    itemGame5.IsTrailVersion = true;
                    itemGame5.IsSupport2P = false;
                    itemGame5.Name = context.getResources().getString(R.string.viewgamegallery_badminton_gamename);
                    itemGame5.PackageName = "com.Galterex.Badminton";
                    itemGame5.GameDesc = context.getResources().getString(R.string.viewgamegallery_badminton_gamedesc);
                    data.add(itemGame5);
                }
            }
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Fills GlobalInfo's game list and clsUserData from decrypted file text and returns 0 on
     * success, -1 for empty text, -2 for null user data, -3 for a null game list and -4 for fewer
     * than three lines. sContent must be non-null.
     */
    public static int ParseFileAllGameItem(String sContent, UserData clsUserData) {
        int iRtn = 0;

        if (sContent.length() <= 0) {
            Log.e("AIWI", "ViewUserAccount::ParseFileAllGameItem , sContent.length() <= 0");
            iRtn = -1;
        } else if (clsUserData == null) {
            Log.e("AIWI", "ViewUserAccount::ParseFileAllGameItem , clsUserData == null");
            iRtn = -2;
        } else {
            List<GameItem> lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
            if (lstAllGame == null) {
                Log.e("AIWI", "ViewUserAccount::ParseFileAllGameItem , lstAllGame == null");
                iRtn = -3;
            } else {
                String sLineSep = LINE_SEP;
                // LINE_SEP is a mutable static, so a null value falls back to a carriage return
                // plus line feed.
                if (sLineSep == null) {
                    sLineSep = "\r\n";
                }
                // The -1 limit keeps trailing empty strings; text ending in a line separator gives
                // a final empty element, which has one cell and is skipped below.
                String[] arysItem = sContent.split(sLineSep, -1);

                if (arysItem.length < 3) {
                    Log.e("AIWI", "ViewUserAccount::ParseFileAllGameItem , arysItem.length < 3");
                    iRtn = -4;
                } else {
                    // The first three lines are user id, password and MAC address in that order,
                    // matching what CombineAllGameItemFileContent writes.
                    clsUserData.UserID = arysItem[0];
                    clsUserData.Password = arysItem[1];
                    clsUserData.MACAddress = arysItem[2];

                    //column indices of a game line
                    final int GAME_ID = 0;
                    final int GAME_NAME = 1;
                    final int PACKAGE_NAME = 2;
                    final int IS_TRIAL = 3;
                    final int IS_SUPPORT_2P = 4;
                    final int LAST_VER_CODE = 5;
                    final int LAST_VER_NAME = 6;
                    final int GAME_DESC = 7;
                    // The list is cleared before parsing, so text with the three header lines but
                    // no valid game lines leaves it empty.
                    lstAllGame.clear();
                    for (int i = 3; i < arysItem.length; i++) {
                        //comments start with #
                        if (arysItem[i].startsWith("#")) {
                            continue;
                        }
                        // Lines starting with # are skipped first, which drops the column header
                        // CombineAllGameItemFileContent writes at index 3.
                        String[] aryCell = arysItem[i].split("\t", -1);
                        // A line needs seven tabs to give eight cells; any other count is dropped
                        // without a log. A non-numeric cell in a numeric column throws from
                        // parseInt out of this method, leaving the list partly filled.
                        if (aryCell.length == NUM_CELL_ALL_GAME_ITEM) {
                            GameItem clsGameItem = new GameItem();

                            clsGameItem.GameID = aryCell[GAME_ID];
                            clsGameItem.Name = aryCell[GAME_NAME];
                            clsGameItem.PackageName = aryCell[PACKAGE_NAME];
                            clsGameItem.LastVerName = aryCell[LAST_VER_NAME];
                            clsGameItem.GameDesc = aryCell[GAME_DESC];
                            
                            // For the first OEM code the trial cell is ignored and every game is
                            // marked non-trial.
                            if (OEM_CODE.equals(OEM.Hisense)) {
                                clsGameItem.IsTrailVersion = false;
                            } else {
                                clsGameItem.IsTrailVersion = (Integer.parseInt(aryCell[IS_TRIAL]) == 1);
                            }
                            clsGameItem.IsSupport2P = (Integer.parseInt(aryCell[IS_SUPPORT_2P]) == 1);
                            clsGameItem.LastVerCode = Integer.parseInt(aryCell[LAST_VER_CODE]);

                            lstAllGame.add(clsGameItem);
                        }
                    }
                }
            }
        }

        return iRtn;
    }

    /**
     * sGameID must be non-null; an empty id or an id not in the list returns null.
     */
    public static GameItem GetGameItemByID(String sGameID) {
        GameItem clsGameItem = null;
        List<GameItem> lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
        if (sGameID.length() > 0 && lstAllGame != null) {
            boolean bFind = false;
            for (int i = 0; i < lstAllGame.size(); i++) {
                clsGameItem = lstAllGame.get(i);
                if (clsGameItem != null && clsGameItem.GameID.equals(sGameID)) {
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                clsGameItem = null;
            }
        }

        return clsGameItem;
    }

    /**
     * True only when the vendor string of the phone info contains the word being checked, compared
     * case-insensitively after toUpperCase; vender must be non-null when Phoneinfo is present.
     */
    public static boolean IsAppleMobile(DevEnumLib.PlayerDeviceInfo clsPlayerDeviceInfo) {
        boolean bRtn = false, bApple = false;
        if (clsPlayerDeviceInfo != null
                && clsPlayerDeviceInfo.DevInfo != null
                && clsPlayerDeviceInfo.DevInfo.Phoneinfo != null) {
            if (clsPlayerDeviceInfo.DevInfo.Phoneinfo.vender.toUpperCase().indexOf("APPLE") >= 0) {
                bApple = true;
            }
            bRtn = bApple;
        }

        return bRtn;
    }

    public static void InitAIWIValue(Context context) {
        // Files path is set first, since later code builds paths from it; SetOEMCode then runs
        // before the expiry check, which reads OEM_CODE.
        PATH_APP_FILES = context.getFilesDir().getAbsolutePath();
        CalcMemorySize(context);
        SetOEMCode();
        AssignScreenWidthHeight(context, GlobalInfo.getInstance());

        // endsWith is used here, where other OEM checks use equals.
        if (OEM_CODE.endsWith(OEM.Hisense) && TEST_VERSION) {
            bIsSpecificPermissionExpired = IsSpecificPermissionExpired();
        }
    }

    /**
     * Refreshes both free-size statics; each call replaces the values from the last.
     */
    public static void CalcMemorySize(Context context) {
        SIZE_FREE_SD_CARD = GetSDCardSize();

        //get ram size
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem and threshold are both in bytes, so the result is the room left before the
        // system counts memory as low, and it can be negative.
        SIZE_FREE_RAM = mi.availMem - mi.threshold;
    }

    /**
     * Returns 0 unless external storage is mounted.
     */
    private static long GetSDCardSize() {//get sd card size
        long lSize = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            //file block size
            long nBlocSize = statfs.getBlockSize();
            //available File numbers
            long nAvailaBlock = statfs.getAvailableBlocks();
            //available SD card capacity                                                                              
            long nSDFreeSize = nAvailaBlock * nBlocSize;
            // Both factors are held as long before multiplying, so a result such as 4096 bytes
            // times 1,000,000 blocks (4,096,000,000) does not overflow.
            Log.i("AIWI", "ViewUserAccount::SDCardSizeTest,nSDFreeSize = " + nSDFreeSize);
            lSize = nSDFreeSize;
        }

        return lSize;
    }

    /**
     * Builds the plain text, encrypts it with ENCRYPT_KEY and writes it as UTF-8 to
     * ALL_GAME_ITEM_FILENAME under PATH_APP_FILES; null user data writes nothing.
     */
    public static void SaveUserDataAndAllGameItem(UserData clsUserData) {
        if (clsUserData != null) {
            String sAllGameItemContent = CombineAllGameItemFileContent(clsUserData);
            sAllGameItemContent = AIWISecurity.StringEncrypt(ENCRYPT_KEY, sAllGameItemContent);
            FileManager.Write2UTF8File(sAllGameItemContent, new StringBuilder(PATH_APP_FILES).append("/").append(ALL_GAME_ITEM_FILENAME).toString());
        }
    }

    /**
     * Writes user id, password and MAC on the first three lines, then a # header, then one
     * tab-separated line per game; GlobalInfo's game list must be non-null. Field text containing
     * a tab or line separator would change the cell count when parsed back.
     */
    public static String CombineAllGameItemFileContent(UserData clsUserData) {
        String sContent = null;
        List<GameItem> lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
        StringBuilder sbContent = new StringBuilder();
        GameItem clsGameItem;
        String sLine;
        String sLineSep = LINE_SEP;

        sbContent.append(clsUserData.UserID);
        sbContent.append(sLineSep);
        sbContent.append(clsUserData.Password);
        sbContent.append(sLineSep);
        sbContent.append(clsUserData.MACAddress);
        sbContent.append(sLineSep);

        // Starts with # so ParseFileAllGameItem skips it; it only names the eight columns for a
        // human reader.
        sLine = "#game_id\tg_name\tpackage_name\tis_trial\t2p\tlast_code\tlast_ver_name\tgame_desc";
        sbContent.append(sLine);
        sbContent.append(sLineSep);

        for (int i = 0; i < lstAllGame.size(); i++) {
            clsGameItem = lstAllGame.get(i);
            if (clsGameItem != null) {
                // Booleans are written as 1 or 0 because the parser treats only the integer 1 as
                // true.
                sLine = clsGameItem.GameID + "\t" + clsGameItem.Name + "\t" + clsGameItem.PackageName + "\t" + (clsGameItem.IsTrailVersion ? "1" : "0")
                        + "\t" + ((clsGameItem.IsSupport2P) ? "1" : "0")
                        + "\t" + clsGameItem.LastVerCode
                        + "\t" + clsGameItem.LastVerName
                        + "\t" + clsGameItem.GameDesc;
                sbContent.append(sLine);
                sbContent.append(sLineSep);
            }
        }

        sContent = sbContent.toString();

        return sContent;
    }

    //posts the view's id to the handler from a background thread
    static public void FocusViewByThread(final View viewCur, final Handler handler) {
        // The background thread only builds and sends the message; the handler's own thread does
        // the work, and the view's id travels in the bundle under WidgetID.
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("WidgetID", viewCur.getId());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        background.start();
    }

    static public void ChangePermission2Lite() {
        // Removes 2P support from every game and makes non-trial games trial, except under the
        // first OEM code, where they stay non-trial.
        List<GameItem> m_lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
        if (m_lstAllGame != null) {
            for (int i = 0; i < m_lstAllGame.size(); i++) {
                GameItem clsGameItem = m_lstAllGame.get(i);
                if (clsGameItem != null) {
                    clsGameItem.IsSupport2P = false;
                    if (clsGameItem.IsTrailVersion == false) {
                        if (OEM_CODE.equals(OEM.Hisense)) {
                            clsGameItem.IsTrailVersion = false;
                        } else {
                            clsGameItem.IsTrailVersion = true;
                        }
                    }
                }
            }

            //======================================
            //notify to update data because AIWI is foreground
            aiwi.SendMsgUpdateDataGameGallery();
        }
    }

    /**
     * Returns -1 with no GlobalInfo and -2 with no user data; otherwise 0, even when no login
     * handler is set and no message is sent.
     */
    static public int ReLogin() {
        int iRtn = 0;
        GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();

        if (clsGlobalInfo == null) {
            Log.e("AIWI", "aiwi::ReLogin ,clsGlobalInfo == null");
            iRtn = -1;
        } else if (clsGlobalInfo.clsUserData == null) {
            Log.e("AIWI", "aiwi::handlerLogin ,clsGlobalInfo.clsUserData == null");
            iRtn = -2;
        } else {
            Message msgRelogin;
            if (clsGlobalInfo.handlerLogin != null) {
                msgRelogin = new Message();
                msgRelogin.what = LoginState.ReLogin.ordinal();

                clsGlobalInfo.handlerLogin.sendMessage(msgRelogin);
            }
        }

        return iRtn;
    }

    /**
     * A game id that is not in the list counts as not trial.
     */
    static public boolean IsTrialByGameID(String sGameID) {
        GameItem clsGameItem = aiwi.GetGameItemByID(sGameID);
        boolean bTrial = false;
        if (clsGameItem == null) {
            bTrial = false;
        } else {
            bTrial = clsGameItem.IsTrailVersion;
        }

        return bTrial;
    }

    /**
     * Example: device Pad and a trial game give device@Pad, a line separator, then license@trial;
     * a game not in the list gets license@std.
     */
    static public String CombineInfoForLoadModule(String sDeviceName, String sGameID) {
        String sInfo = "";
        boolean bTrial = IsTrialByGameID(sGameID);

        if (bTrial) {
            sInfo = "device@" + sDeviceName + LINE_SEP + "license@trial";
        } else {
            sInfo = "device@" + sDeviceName + LINE_SEP + "license@std";
        }

        return sInfo;
    }

    /**
     * Reads the version of the fixed package name; returns -1 when that package is not found.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo("com.galterex.aiwi", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AIWI", e.getMessage());
        }
        return verCode;
    }

    /**
     * Returns an empty string when the package is not found.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo("com.galterex.aiwi", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AIWI", e.getMessage());
        }
        return verName;
    }

    public static String getAppName(Context context) {
        String verName = context.getResources().getText(R.string.app_name).toString();
        return verName;
    }

    /**
     * Sends the player's index, UDID and device name to the server; DevInfo.Phoneinfo must be
     * non-null, since it is not checked here.
     */
    public static void RegisterDevice(ViewConnection.PlayerInfo clsPlayerInfo) {
        if (clsPlayerInfo.PlayerDevInfo != null && clsPlayerInfo.PlayerDevInfo.DevInfo != null && clsPlayerInfo.clsIDevicePlayer != null) {
            RegisterDevice.getInstance().AddDevice2Server(clsPlayerInfo.PlayerIndex, clsPlayerInfo.clsIDevicePlayer.GetUDID(), clsPlayerInfo.PlayerDevInfo.DevInfo.Phoneinfo.devname);
        }
    }

    /**
     * Marks the user's device list as full, downgrades every game through ChangePermission2Lite,
     * which also refreshes the gallery, and then tells the connection view.
     */
    static public void DeviceIsMoreThanLimited() {
        GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();

        if (clsGlobalInfo != null && clsGlobalInfo.clsUserData != null) {
            clsGlobalInfo.clsUserData.IsDeviceFull = true;

            ChangePermission2Lite();
            //======================================			
            //notify to update data because AIWI is foreground
            if (clsGlobalInfo.handlerOfViewConnection != null) {
                Message msgDevice = new Message();
                msgDevice.obj = HandlerType.MSG_DEVICE_IS_FULL;
                clsGlobalInfo.handlerOfViewConnection.sendMessage(msgDevice);
            }
        }
    }

    /**
     * Registers the 1P device only when it is connected and its UDID is not already a substring of
     * the user's UDIDs text. The list must contain a 1P entry and UDIDs must be non-null.
     */
    static public void Register_1P_DeviceIfConnected() {
        GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();

        if (clsGlobalInfo != null && clsGlobalInfo.clsUserData != null) {
            ViewConnection.PlayerInfo clsPlayerInfo = GetPlayerByIndex(aiwi.PLAYER_1P_INDEX, clsGlobalInfo);
            if (IsPlaerConnected(clsPlayerInfo)) {
                String sUdids = clsGlobalInfo.clsUserData.UDIDs;
                String sUDID = clsPlayerInfo.clsIDevicePlayer.GetUDID();
                if (sUdids.indexOf(sUDID) < 0) {
                    RegisterDevice(clsPlayerInfo);
                }
            }
        }
    }

    /**
     * True only when the game's resources exist and its package is installed; getPackageInfo
     * throws when the package is missing, which leaves the result false.
     */
    public static boolean IsGameExist(Context context, String sPackage, String sGameID) {
        boolean bExist = false;

        //resources copied, then check the package is installed
        if (IsExistGameResource(context, sGameID)) {
            bExist = false;
            try {
                int iGameVersionCode = context.getPackageManager().getPackageInfo(sPackage, 0).versionCode;
                String sGameVersionName = context.getPackageManager().getPackageInfo(sPackage, 0).versionName;
                Log.i("AIWI", String.format("Package : %s , Version Code : %d , Version Name : %s", sPackage, iGameVersionCode, sGameVersionName));

                bExist = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bExist;
    }

    /**
     * Counts a game's resources as present when PATH_APP_FILES/<game id>/setting.config exists, so
     * PATH_APP_FILES must already be set.
     */
    public static boolean IsExistGameResource(Context context, String sGameID) {
        boolean bExist = false;
        String sDir = new StringBuilder(PATH_APP_FILES).append("/").append(sGameID).toString();
        String sFilePath = new StringBuilder(sDir).append("/").append(SETTING_FILE_1P).toString();

        if (new File(sFilePath).exists()) {
            bExist = true;
        }

        return bExist;
    }

    /**
     * A null context gives an empty string; otherwise the package of the application context.
     */
    public static String GetAIWIPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Maps screen density to three buckets: up to 120 dpi is ldpi, up to 160 is mdpi, and anything
     * higher, such as 240 or 320, is hdpi. A non-Activity context skips the measurement, returns
     * hdpi and logs a densityDpi of 0.
     */
    public static String getDensity(Context context) {
        String sDensity;
        DisplayMetrics metrics = new DisplayMetrics();
        if (!(context instanceof Activity)) {
            sDensity = "hdpi";
        } else {
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
                sDensity = "ldpi";
            } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                sDensity = "mdpi";
            } else {
                sDensity = "hdpi";
            }
        }

        Log.i("AIWI", "Density=" + sDensity + " , densityDpi=" + metrics.densityDpi);
        return sDensity;
    }

    /**
     * Returns true when the product series property contains either of the two fixed markers.
     * Otherwise both a brand match on model or manufacturer and a board or device marker must
     * hold; it also stores the Build values in the os statics.
     */
    static public boolean DetectHaixinMachine() {
        boolean bMachine = false;
        final String s6501 = "910";
        final String s6501e = "680";
        boolean bHisenseMODEL = false;
        boolean bHisenseBOARD = false;

        String sBOARD = Build.BOARD;
        String sMODEL = Build.MODEL.toLowerCase();
        String sMANUFACTURER = Build.MANUFACTURER.toLowerCase();
        String sDEVICE = Build.DEVICE.toLowerCase();
        osBOARD = sBOARD;
        osMODEL = sMODEL;
        osMANUFACTURER = sMANUFACTURER;
        osDEVICE = sDEVICE;
        //ro.product.series=HE680-HA
        String sSeries = getProp("ro.product.series");

        Log.i("aiwi", "DetectHaixinMachine, ro.product.series=" + sSeries);

        if (sSeries != null && sSeries.length() > 0
                && (sSeries.indexOf(s6501) >= 0 || sSeries.indexOf(s6501e) >= 0)) {
            Log.i("aiwi", "DetectHaixinMachine, std ver!");
            bMachine = true;
        } else {
            // Model and manufacturer were lowercased above, so the brand match ignores case.
            if (sMODEL.indexOf("hisense") >= 0 || sMANUFACTURER.indexOf("hisense") >= 0) {
                bHisenseMODEL = true;
            }

            // The board text is not lowercased, so these two checks are case-sensitive, while the
            // device check below works on lowercased text.
            if (sBOARD.indexOf("mt5505") >= 0) {
                bHisenseBOARD = true;
            } else if (sBOARD.indexOf("6A801") >= 0) {
                bHisenseBOARD = true;
            } else if (sBOARD.indexOf("6A901") >= 0) {
                bHisenseBOARD = true;
            } else if (sDEVICE.indexOf("mst901") >= 0) {
                bHisenseBOARD = true;
            }
            if (bHisenseMODEL && bHisenseBOARD) {
                bMachine = true;
            }
        }

        return bMachine;
    }

    //check file exists
    static public boolean isFileExit(String path) {
        // True when the path is non-null and the file exists; a null path gives false.
        boolean bExist = false;
        if (path != null) {
            try {
                File f = new File(path);
                if (!f.exists()) {
                    return bExist;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bExist = true;
        }
        return bExist;
    }

    /**
     * Joins all lines without separators, starts at the first gModelName and returns the text
     * between the next two double quotes. Example: gModelName = "X1"; gives X1. A missing key or
     * unreadable file gives an empty string; a single quote also gives empty.
     */
    static public String readTextGetModelName(String path) {
        String readData = "";
        String gModleName = "";
        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);

            String temp = br.readLine();
            while (temp != null) {
                readData += temp;
                temp = br.readLine();
            }
            br.close();
            int iquotes1;
            int iquotes2;

            // When gModelName is absent, indexOf gives -1 and substring throws, which the catch
            // turns into the empty result.
            readData = readData.substring(readData.indexOf("gModelName"));
            iquotes1 = readData.indexOf("\"");
            iquotes2 = readData.substring(iquotes1 + 1).indexOf("\"");

            if (iquotes1 >= 0 && iquotes2 >= 0) {
                iquotes1++;
                iquotes2 += iquotes1;

                gModleName = readData.substring(iquotes1, iquotes2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gModleName;
    }

    /**
     * True only when today is strictly after the test deadline; both dates go through yyyy-MM-dd,
     * so they compare at midnight and the deadline day itself is not expired.
     */
    static public boolean IsSpecificPermissionExpired() {
        boolean bExpired = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateNow = sdf.format(new Date());
        int result;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(sdf.parse(TESTVESION_DATELINE));
            c2.setTime(sdf.parse(dateNow));
        } catch (ParseException e) {
            ;
        }
        result = c1.compareTo(c2);

        if (result < 0) {
            bExpired = true;
        }

        return bExpired;
    }

    /**
     * Returns 1 for the two OEM codes tested here without reading settings; otherwise the secure
     * setting, read as 0 when absent.
     */
    static public int checkInstallNonMarketApps(Context c) {
        int result;

        if (OEM_CODE.equals(OEM.TCL_SMART_BOX) || OEM_CODE.equals(OEM.Hisense)) {
            result = 1;
        } else {
            result = Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        }
        return result;
    }

    /**
     * Calls the platform's SystemProperties.get(String) through reflection; any failure, such as
     * the class or method not being found, is printed and gives an empty string.
     */
    static private final String getProp(String key) {
        String s;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method me = clazz.getMethod("get", String.class);
            s = (String) me.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    /**
     * With the defaults this gives _000_mgb, and _029_mgb once SetOEMCode has run.
     */
    static public String getOemCodeForUrl() {
        String sRtn;

        sRtn = "_" + aiwi.OEM_CODE + "_" + aiwi.LANG_CODE;

        return sRtn;
    }

    /**
     * True when the package manager knows the package; a missing package throws and gives false.
     */
    static public boolean IsPackageExist(Context context, String sPackage) {
        boolean bExist = false;
        try {
            int iGameVersionCode = context.getPackageManager().getPackageInfo(sPackage, 0).versionCode;
            String sGameVersionName = context.getPackageManager().getPackageInfo(sPackage, 0).versionName;
            Log.i("AIWI", String.format("IsPackageExist,Package : %s , Version Code : %d , Version Name : %s", sPackage, iGameVersionCode, sGameVersionName));
            bExist = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bExist;
    }

    /**
     * Call this on the main view's onDestroy()
     *
     * anything passed to it needs to be unbound and all callbacks.. etc
     */
    public static void unbindDrawables(View view) {
        // Depth-first: each child is unbound before removeAllViews runs on its parent. AdapterView
        // subclasses throw on removeAllViews; the catch stops that branch and lets the caller
        // continue.
        try {
            // if the view left around has a background, we need to unbind it...
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call this once you are done with your activity
     *
     * @param w - the activity's window
     */
    public static void unbindWindowDrawables(Window w) {
        // Starts from the content view rather than the decor view, so the window's own decor
        // background keeps its callback.
        if (w != null && w.getDecorView() != null) {
            View d = w.getDecorView();
            View root = null;

            if ((root = d.findViewById(android.R.id.content)) != null) {
                unbindDrawables(root);
            }
        }
    }
}
