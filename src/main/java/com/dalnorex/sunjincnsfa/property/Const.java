/*
 * Holds compile-time constants: integer message codes 101 to 114, a boolean switch, and two
 * fragment choice type codes.
 */
package com.dalnorex.sunjincnsfa.property;

public class Const {
    // Message
    public static final int HANDLE_MESSAGE_DETAIL_PAGE          = 101;
    /**
     * Message codes run one after another from 101, so a new code should take the next free number
     * to stay distinct from every other message value.
     */
    public static final int HANDLE_MESSAGE_PHOTO                = 102;
    public static final int HANDLE_MESSAGE_PHOTO_DELETE         = 103;
    public static final int HANDLE_MESSAGE_GO_BACK              = 104;
    public static final int HANDLE_MESSAGE_SEND_DEVICE_INFO     = 105;
    public static final int HANDLE_MESSAGE_SUBMIT               = 106;
    public static final int HANDLE_MESSAGE_REFRESH_LIST         = 107;
    public static final int HANDLE_MESSAGE_SESSION_LOGOUT       = 108;
    public static final int HANDLE_MESSAGE_PUSH_MESSAGE         = 109;
    public static final int HANDLE_MESSAGE_LOAD_MESSAGE         = 110;
    public static final int HANDLE_MESSAGE_WRITE_VISIBLE        = 111;
    public static final int HANDLE_MESSAGE_MARKET_UPDATE_CHECK  = 112;
    public static final int HANDLE_MESSAGE_QRCODE               = 113;
    public static final int HANDLE_MESSAGE_GOOGLE_DRIVE_LOGIN   = 114;


    //네이티브 데이터 베이스 여부
    public static final boolean NATIVE_DATABASE                 = false;


    // Fragment choice type
    public static final int CHOICE_TYPE_SCHEDULE                = 1001; //일정
    /**
     * 1002 sits unused between the two choice types, so a new type must avoid both 1001 and 1003.
     */
    public static final int CHOICE_TYPE_SCHEDULE_OTHER  		= 1003;
}
