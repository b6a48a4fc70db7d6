/*
 * Integer status codes for discovery, connection, transfer, configuration and P2P outcomes, plus a
 * lookup that turns a few of them into names. Values are grouped by hundreds: 0 is success,
 * 101–107 advertising, scanning and radio state, 201–251 and 270–286 connection, GATT,
 * layer-switch, key-agreement and P2P failures, 301–314 transfer, 401–410 configuration and
 * permission, and 500–508 P2P hosting states. Declaration order does not follow numeric order, so
 * find a free number by value before adding a constant. Every constant currently has a distinct
 * value.
 */
package connect;

/**
 * Holds only static constants and one static method, so callers use it without creating an
 * instance.
 */
public class StatusCodes {
    /**
     * Zero is the only value named as success; getStatusCodeString returns "STATUS_SUCCESS" for
     * it.
     */
    public static final int STATUS_SUCCESS = 0;

    //广播or扫描、蓝牙状态异常
    public static final int STATUS_ADVERTISING_FAILED = 101; //启动广播失败
    public static final int STATUS_SCANNING_FAILED = 102; //启动扫描失败
    public static final int STATUS_BLUETOOTH_DISABLED = 103; //蓝牙开关关闭
    public static final int STATUS_ADVERTISING_EXIST = 104; //已存在广播
    public static final int STATUS_ADD_SESSION_ERROR = 105; //session添加失败
    public static final int STATUS_SCAN_REQUEST_EXIST = 106; //已存在扫描请求
    /**
     * Last code of the 101–107 band; the next free number in that band is 108.
     */
    public static final int STATUS_WIFI_BT_DISABLED = 107; //WiFi，蓝牙都关闭

    //连接状态异常
    public static final int STATUS_ALREADY_CONNECTED = 201; //当前已连接
    public static final int STATUS_CONN_SESSION_EXIST = 202; //已存在连接session
    public static final int STATUS_CONN_NOT_ESTABLISHED = 203; //连接未建立
    public static final int STATUS_AUTH_REMOTE_REJECTED = 204; //远端设备拒绝鉴权
    public static final int STATUS_AUTH_LOCAL_REJECTED = 205; //本端设备拒绝鉴权
    public static final int STATUS_CANNOT_FOUND_DEVICE = 206; //搜不到对端设备
    public static final int STATUS_INVALID_DEVICE = 207;

    public static final int STATUS_CONNECT_TIMEOUT = 208;
    public static final int STATUS_AUTH_REMOTE_TIMEOUT = 209;
    /**
     * 217 is declared here but sits numerically after 216, which is declared further down.
     */
    public static final int STATUS_AUTH_LOCAL_TIMEOUT = 217;

    /**
     * 403 falls in the 4xx configuration range even though it is declared among the connection
     * codes; its neighbour 404 is declared after 410.
     */
    public static final int BIND_ERROR_STATUS = 403;

    // GATT相关错误
    public static final int STATUS_GATT_UNKNOWN_ERR = 210;
    /**
     * GATT failures occupy 210–215, between the timeout codes 209 and 217.
     */
    public static final int STATUS_CANNOT_FOUND_SERVICE = 211;
    public static final int STATUS_REQUEST_ERROR = 212;
    public static final int STATUS_GATT_SERVER_NOT_OPEN = 213;
    public static final int STATUS_NOT_FIND_CHARACTERISTIC = 214;
    public static final int STATUS_NOTIFY_CHANGE_ERROR = 215;

    public static final int STATUS_SWITCH_LAYER_FAILED = 216;

    //硬件切换失败相关错误
    public static final int STATUS_LOCAL_BT_DISABLE = 220; //本端蓝牙已关闭
    /**
     * These three are declared in descending order, 220, 219, 218.
     */
    public static final int STATUS_REMOTE_WIFI_DISABLE = 219; //远端Wi-Fi不可用
    public static final int STATUS_LOCAL_WIFI_DISABLE = 218; //本地Wi-Fi不可用

    public static final int STATUS_SWITCH_LAYER_TIMEOUT = 221; //切换连接层超时
    public static final int STATUS_P2P_CONNECT_FAILED = 222; //wifi p2p连接失败

    //远端加密没有准备好
    public static final int STATUS_REMOTE_CIPHER_NOT_READY = 223;
    //本端密钥协商失败
    public static final int STATUS_LOCAL_DO_KEY_AGREEMENT_FAILED = 224;
    //远端密钥协商失败
    public static final int STATUS_REMOTE_DO_KEY_AGREEMENT_FAILED = 225;
    //创建本端会话失败
    public static final int STATUS_LOCAL_GET_DEVICE_SESSION_FAILED = 226;
    //远端创建会话失败
    public static final int STATUS_REMOTE_GET_DEVICE_SESSION_FAILED = 227;
    // 本地加密没有准备好
    public static final int STATUS_LOCAL_CIPHER_NOT_READY = 228;
    // 无法连通Socket服务端
    public static final int STATUS_SOCKET_SERVER_UNREACHABLE = 229;
    //IP地址为空
    public static final int STATUS_IP_ADDRESS_IS_NULL = 230;
    //BR连接超时
    public static final int STATUS_BR_CONNECT_TIMEOUT = 231;
    //BLE连接超时
    public static final int STATUS_BLE_CONNECT_TIMEOUT_EXCEPTION = 232;
    /**
     * 233 is one of the eight values getStatusCodeString maps to a name; 234–240 fall to the
     * default text.
     */
    public static final int STATUS_CONNECT_ERROR = 233;
    public static final int STATUS_UNKNOWN_ERROR = 234;
    public static final int STATUS_DISCOVERING_ERROR = 235;
    public static final int STATUS_BT_DISABLE_ERROR = 236;
    public static final int STATUS_LOCAL_WIFI_UNREACHABLE = 237;
    public static final int STATUS_LOCAL_BLE_BUSY = 238;
    public static final int STATUS_LOCAL_P2P_AP_BUSY = 239;
    /**
     * 241–251 continue after this line, with 250 the only number left unused between 201 and 251.
     */
    public static final int STATUS_NOT_THE_SAME_ACCOUNT = 240;
    //旧版本连接方式不支持加密传输
    public static final int STATUS_NO_SEC_WHEN_CONNECT_OLD_VERSION = 241;
    //未知错误
    public static final int STATUS_UNKNOWN_FAILURE = 242;
    //已连接其它设备
    public static final int STATUS_ALREADY_OTHER_CONNECTED = 243;
    //本端p2p状态为连接中
    public static final int STATUS_LOCAL_P2P_CONNECTING_CONFLICT = 244;
    //远端p2p状态为连接中
    public static final int STATUS_REMOTE_P2P_CONNECTING_CONFLICT = 245;
    //本端p2p状态为已连接
    public static final int STATUS_LOCAL_P2P_CONNECTED_CONFLICT = 246;
    //远端p2p状态为已连接
    public static final int STATUS_REMOTE_P2P_CONNECTED_CONFLICT = 247;
    //启动失败
    public static final int STATUS_INITIATED_ERROR = 248;
    //连接冲突
    public static final int STATUS_P2P_PCCONFLICT_ERROR = 249;
    //本地加密未就绪：账号过期
    public static final int STATUS_LOCAL_CIPHER_NOT_READY_ACCOUNT_EXPIRATION = 251;


    /*
     *配置相关错误
     */
    public static final int STATUS_APP_NOT_AUTHORIZATION = 401; //应用没有权限
    public static final int STATUS_PARAMETER_AUTHORIZATION = 402; //参数没有权限
    public static final int CHANNEL_ID_INVALID = 405;
    public static final int REJECT_SCREEN_OFF = 406;
    public static final int NOT_RUN_IN_CURRENT_USER = 407;
    public static final int ONLY_SUPPORT_ON_PAD = 408;
    public static final int MDC_NOT_SUPPORT = 409;
    public static final int OBTAIN_NICK_NAME_AVATAR_URL_FAILED = 410;

    /**
     * Declared after 410 although its value is 404.
     */
    public static final int SERVICE_ID_INVALID = 404;

    //传输相关错误
    public static final int STATUS_TRANSFERRING = 301;
    /**
     * 301–303 are the only transfer codes the lookup names; 304–314 come back as "UNKNOWN STATUS".
     */
    public static final int STATUS_TRANSFER_FAILED = 302;
    public static final int STATUS_TRANSFER_CANCEL = 303;
    //低速通路未建立
    public static final int STATUS_LOW_SPEED_CHANNEL_NOT_BUILD = 304;
    //高速通路未建立
    public static final int STATUS_HIGH_SPEED_CHANNEL_NOT_BUILD = 305;
    //负载类型错误
    public static final int STATUS_PAYLOAD_TYPE_WRONG = 306;
    //消息超过最大值
    public static final int STATUS_BYTES_EXCEED_MAX_LENGTH = 307;
    //低速通路不支持
    public static final int STATUS_LOW_SPEED_CHANNEL_NOT_SUPPORT = 308;
    //通道正在被切换
    public static final int STATUS_CHANNEL_IS_SWITCHING = 309;
    //秘钥为空
    public static final int STATUS_TRNASFER_NULL_SECRET_KEY = 310;
    //加密失败
    public static final int STATUS_TRNASFER_ENCRYPT_FAILED = 311;
    //解密失败
    public static final int STATUS_TRNASFER_DECRYPT_FAILED = 312;
    //删除文件失败
    public static final int STATUS_TRANSFER_DELETE_ERROR = 313;
    //接收的数据为空
    public static final int STATUS_DATA_EMPTY = 314;

    //p2p托管
    public static final int STATUS_P2P_NOT_CREATE = 500; //未创建
    public static final int STATUS_P2P_CREATING = 501; //创建中
    public static final int STATUS_P2P_CREATED = 502; //创建成功
    public static final int STATUS_P2P_CREATE_FAIL = 503; //创建失败
    public static final int STATUS_P2P_ACCEPT_FAIL = 504; //接受失败
    public static final int STATUS_P2P_DISCONNECTED = 505; //已断开
    public static final int STATUS_P2P_CONNECTING = 506; //连接中
    public static final int STATUS_P2P_DISBANDED = 507; //已解散
    public static final int STATUS_P2P_BUSY = 508;       //P2P忙
    /**
     * 282 belongs numerically to the 270–286 P2P failure band, not to the 500–508 state codes
     * around it.
     */
    public static final int STATUS_P2P_PING_EXCEPTION = 282;

    /**
     * Describes the same condition as STATUS_LOCAL_P2P_AP_BUSY but uses a different value, 270
     * against 239, so a check against one value does not match the other.
     */
    public static final int NEWSTATUS_LOCAL_P2P_AP_BUSY = 270; //本端P2P AP忙
    //用户拒绝抢占
    public static final int STATUS_USER_REFUSES_TO_PREEMPT = 273;
    //远端处于冷却期
    public static final int STATUS_REMOTE_IN_COOL_DOWN_INTERVAL = 274;
    //经典蓝牙连接失败
    public static final int STATUS_CLASSIC_BLUETOOTH_CONNECTION_FAILED = 275;
    //自动连接p2p冲突
    public static final int STATUS_AUTO_CONNECT_REMOTE_P2P_CONNECTED_CONFLICT = 276;
    //BR通路链接异常断开
    public static final int STATUS_BR_CONNECTION_ABNORMALLY_DISCONNECTED = 277;
    //创建GO接口调用失败
    public static final int STATUS_P2P_CREATE_GO_INTERFACE_CALL_FAILED = 278;
    //连接结果为：p2p连接接口调用失败
    public static final int STATUS_P2P_CONNECTION_INTERFACE_CALL_FAILED = 279;
    //连接GO失败
    public static final int STATUS_P2P_FAILED_TO_CONNECT_GO = 280;
    //p2p设备不可达
    public static final int STATUS_P2P_NOT_REACHABLE = 281;
    //P2P TCP连接失败
    public static final int STATUS_P2P_TCP_CONNECTION_FAILED = 284;
    //P2P连接超时
    public static final int STATUS_P2P_CONNECTION_TIMED_OUT = 283;
    //P2P无客户端加入连接
    public static final int STATUS_P2P_NO_CLIENT_JOIN = 285;
    //Connecting状态下，不可以加入cq群
    public static final int STATUS_UNABLE_JOIN_CQ_WHILE_CONNECTING = 286;
    //本地蓝牙地址未缓存
    public static final int STATUS_BLUETOOTH_ADDRESS_NOT_CACHED = 272;
    //超出了连接上限
    public static final int STATUS_CONNECTION_LIMIT_EXCEEDED = 271;

    /**
     * Returns a name for the eight codes listed as cases and "UNKNOWN STATUS" for every other int,
     * including negatives. Example: 302 gives "STATUS_TRANSFER_FAILED", while 103 and even 234
     * (STATUS_UNKNOWN_ERROR) give "UNKNOWN STATUS". The order of the cases does not affect the
     * result.
     */
    public static String getStatusCodeString(int code) {
        // Case labels must be distinct constants, so a new case for a value already listed would
        // not compile.
        switch (code) {
            case STATUS_ADVERTISING_FAILED:
                return "STATUS_ADVERTISING_FAILED";

            case STATUS_SCANNING_FAILED:
                return "STATUS_SCANNING_FAILED";

            case STATUS_SUCCESS:
                return "STATUS_SUCCESS";

            case STATUS_AUTH_REMOTE_REJECTED:
                // This label differs from the constant's name: 204 returns
                // "STATUS_CONNECTION_REJECTED", so text matching must use that label.
                return "STATUS_CONNECTION_REJECTED";
            case STATUS_CONNECT_ERROR:
                return "STATUS_CONNECT_ERROR";

            case STATUS_TRANSFERRING:
                return "STATUS_TRANSFERRING";

            case STATUS_TRANSFER_FAILED:
                return "STATUS_TRANSFER_FAILED";

            case STATUS_TRANSFER_CANCEL:
                return "STATUS_TRANSFER_CANCEL";

            // Reached by every value without a case above, including all of 4xx and 5xx.
            default:
                return "UNKNOWN STATUS";

        }
    }
}
