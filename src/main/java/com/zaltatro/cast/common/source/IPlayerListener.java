/*
 * Declares a listener that receives playback state and errors from a connected service, together
 * with the error constants meant for its error callbacks. Events cover position, start, pause,
 * stop, completion, loading, seek completion, volume, drama id and drama list. The drama callbacks
 * carry the ServiceInfo they came from. Failures are declared as a String message and an int code
 * whose names share a suffix. Such a pair fits the onError(ServiceInfo, int, String) overload.
 * Constants are grouped by the transport family named in their prefix.
 */
package com.zaltatro.cast.common.source;

import com.zaltatro.cast.common.bean.DramaBean;

/**
 * Fields declared in an interface are implicitly public static final. A String or int initialised
 * from a literal is a compile-time constant that the Java compiler copies into every class that
 * reads it, so a changed code or message reaches other classes only after they are recompiled. Ten
 * methods are abstract and must be written by each implementer. The three onError overloads, both
 * onInfo overloads and onPlayCommandSuccess have empty default bodies, so an implementer that does
 * not override them silently drops those events.
 */
public interface IPlayerListener {

    /**
     * Each message in this SmartView block is paired with the ERROR_CODE_SMARTVIEW_ constant that
     * has the same suffix. The pairing goes by name, not by position, so a new failure case needs
     * an entry under the same suffix in both blocks.
     */
    String ERROR_MSG_SMARTVIEW_PLAY_NO_MEDIA_PRESENT = "SmartView play error no media present";

    /**
     * Operations run in a fixed order through this block: play, pause, resume, seek, add volume,
     * sub volume, set volume, query, danmaku, resolution, speed, then the drama operations. Within
     * one operation, the no-response case comes before the invalid-info case.
     */
    String ERROR_MSG_SMARTVIEW_PLAY_NO_RESPONSE = "SmartView play error no response";
    String ERROR_MSG_SMARTVIEW_PLAY_INVALID_INFO = "SmartView play error invalid info";
    String ERROR_MSG_SMARTVIEW_PAUSE_NO_RESPONSE = "SmartView pause error no response";
    String ERROR_MSG_SMARTVIEW_PAUSE_INVALID_INFO = "SmartView pause error invalid info";
    String ERROR_MSG_SMARTVIEW_RESUME_NO_RESPONSE = "SmartView resume error no response";
    String ERROR_MSG_SMARTVIEW_RESUME_INVALID_INFO = "SmartView resume error invalid info";
    String ERROR_MSG_SMARTVIEW_SEEK_NO_RESPONSE = "SmartView seek error no response";
    String ERROR_MSG_SMARTVIEW_SEEK_INVALID_INFO = "SmartView seek error invalid info";
    String ERROR_MSG_SMARTVIEW_ADD_VOLUME_NO_RESPONSE = "SmartView add volume error no response";
    String ERROR_MSG_SMARTVIEW_ADD_VOLUME_INVALID_INFO = "SmartView add volume error invalid info";
    String ERROR_MSG_SMARTVIEW_SUB_VOLUME_NO_RESPONSE = "SmartView sub volume error no response";
    String ERROR_MSG_SMARTVIEW_SUB_VOLUME_INVALID_INFO = "SmartView sub volume error no response";
    String ERROR_MSG_SMARTVIEW_SET_VOLUME_NO_RESPONSE = "SmartView set volume error no response";
    String ERROR_MSG_SMARTVIEW_SET_VOLUME_INVALID_INFO = "SmartView set volume error invalid info";
    /**
     * Query has only a no-response case; no family in this interface declares an invalid-info
     * variant for it.
     */
    String ERROR_MSG_SMARTVIEW_QUERY_NO_RESPONSE = "SmartView query error no response";
    String ERROR_MSG_SMARTVIEW_DANMAKU_NO_RESPONSE = "SmartView danmaku error no response";
    String ERROR_MSG_SMARTVIEW_DANMAKU_INVALID_INFO = "SmartView danmaku error invalid info";
    /**
     * Sink-listener cases exist in this block only for danmaku, resolution and speed.
     */
    String ERROR_MSG_SMARTVIEW_DANMAKU_NULL_SINK_LISTENER = "SmartView danmaku error sink listener is null";
    String ERROR_MSG_SMARTVIEW_RESOLUTION_NO_RESPONSE = "SmartView resolution error no response";
    String ERROR_MSG_SMARTVIEW_RESOLUTION_INVALID_INFO = "SmartView resolution error invalid info";
    String ERROR_MSG_SMARTVIEW_RESOLUTION_NULL_SINK_LISTENER = "SmartView resolution error sink listener is null";
    String ERROR_MSG_SMARTVIEW_SPEED_NO_RESPONSE = "SmartView speed error no response";
    String ERROR_MSG_SMARTVIEW_SPEED_INVALID_INFO = "SmartView speed error invalid info";
    String ERROR_MSG_SMARTVIEW_SPEED_NULL_SINK_LISTENER = "SmartView speed error sink listener is null";
    String ERROR_MSG_SMARTVIEW_DRAMA_LIST_NO_RESPONSE = "SmartView play drama list error no response";
    String ERROR_MSG_SMARTVIEW_DRAMA_LIST_INVALID_INFO = "SmartView play drama list error invalid info";
    /**
     * The list-is-null and id-is-null cases appear for the drama list, drama id, previous drama,
     * next drama and clear drama operations. Only the drama list also has a not-supported case.
     */
    String ERROR_MSG_SMARTVIEW_PLAY_DRAMA_LIST_LIST_IS_NULL = "SmartView play drama list error list is null";
    String ERROR_MSG_SMARTVIEW_PLAY_DRAMA_LIST_ID_IS_NULL = "SmartView play drama list error id is null";
    String ERROR_MSG_SMARTVIEW_DRAMA_LIST_NOT_SUPPORT = "SmartView play drama list error not support";
    String ERROR_MSG_SMARTVIEW_PLAY_DRAMA_ID_NO_RESPONSE = "SmartView play drama id error no response";
    String ERROR_MSG_SMARTVIEW_PLAY_DRAMA_ID_INVALID_INFO = "SmartView play drama id error invalid info";
    String ERROR_MSG_SMARTVIEW_PLAY_DRAMA_ID_LIST_IS_NULL = "SmartView play drama id error list is null";
    String ERROR_MSG_SMARTVIEW_PLAY_DRAMA_ID_ID_IS_NULL = "SmartView play drama id error id is null";
    String ERROR_MSG_SMARTVIEW_PLAY_PRE_DRAMA_NO_RESPONSE = "SmartView play pre drama error no response";
    String ERROR_MSG_SMARTVIEW_PLAY_PRE_DRAMA_INVALID_INFO = "SmartView play pre drama error invalid info";
    String ERROR_MSG_SMARTVIEW_PLAY_PRE_DRAMA_LIST_IS_NULL = "SmartView play pre drama error list is null";
    String ERROR_MSG_SMARTVIEW_PLAY_PRE_DRAMA_ID_IS_NULL = "SmartView play pre drama error id is null";
    String ERROR_MSG_SMARTVIEW_PLAY_NEXT_DRAMA_NO_RESPONSE = "SmartView play next drama error no response";
    String ERROR_MSG_SMARTVIEW_PLAY_NEXT_DRAMA_INVALID_INFO = "SmartView play next drama error invalid info";
    String ERROR_MSG_SMARTVIEW_PLAY_NEXT_DRAMA_LIST_IS_NULL = "SmartView play next drama error list is null";
    String ERROR_MSG_SMARTVIEW_PLAY_NEXT_DRAMA_ID_IS_NULL = "SmartView play next drama error id is null";
    String ERROR_MSG_SMARTVIEW_CLEAR_DRAMA_NO_RESPONSE = "SmartView clear drama error no response";
    String ERROR_MSG_SMARTVIEW_CLEAR_DRAMA_INVALID_INFO = "SmartView clear drama error invalid info";
    String ERROR_MSG_SMARTVIEW_CLEAR_DRAMA_LIST_IS_NULL = "SmartView clear drama error list is null";
    String ERROR_MSG_SMARTVIEW_CLEAR_DRAMA_ID_IS_NULL = "SmartView clear drama error id is null";


    /**
     * Every SmartView code here splits as 291, a three-digit operation slot, then a two-digit
     * failure kind. For example, ERROR_CODE_SMARTVIEW_SEEK_INVALID_INFO = 29100302 reads as 291,
     * 003 (seek, the fourth operation counting play as 000) and 02 (invalid info). Keep the same
     * layout when adding a code so it does not collide with an existing value.
     */
    int ERROR_CODE_SMARTVIEW_PLAY_NO_MEDIA_PRESENT = 29100003;

    /**
     * Declared order does not follow numeric order: the no-media code above ends in 03 yet is
     * listed before 01 and 02, so look codes up by name.
     */
    int ERROR_CODE_SMARTVIEW_PLAY_NO_RESPONSE = 29100001;
    int ERROR_CODE_SMARTVIEW_PLAY_INVALID_INFO = 29100002;
    int ERROR_CODE_SMARTVIEW_PAUSE_NO_RESPONSE = 29100101;
    int ERROR_CODE_SMARTVIEW_PAUSE_INVALID_INFO = 29100102;
    int ERROR_CODE_SMARTVIEW_RESUME_NO_RESPONSE = 29100201;
    int ERROR_CODE_SMARTVIEW_RESUME_INVALID_INFO = 29100202;
    int ERROR_CODE_SMARTVIEW_SEEK_NO_RESPONSE = 29100301;
    int ERROR_CODE_SMARTVIEW_SEEK_INVALID_INFO = 29100302;
    int ERROR_CODE_SMARTVIEW_ADD_VOLUME_NO_RESPONSE = 29100401;
    int ERROR_CODE_SMARTVIEW_ADD_VOLUME_INVALID_INFO = 29100402;
    int ERROR_CODE_SMARTVIEW_SUB_VOLUME_NO_RESPONSE = 29100501;
    int ERROR_CODE_SMARTVIEW_SUB_VOLUME_INVALID_INFO = 29100502;
    int ERROR_CODE_SMARTVIEW_SET_VOLUME_NO_RESPONSE = 29100601;
    int ERROR_CODE_SMARTVIEW_SET_VOLUME_INVALID_INFO = 29100602;
    int ERROR_CODE_SMARTVIEW_QUERY_NO_RESPONSE = 29100701;
    int ERROR_CODE_SMARTVIEW_DANMAKU_NO_RESPONSE = 29100801;
    int ERROR_CODE_SMARTVIEW_DANMAKU_INVALID_INFO = 29100802;
    int ERROR_CODE_SMARTVIEW_DANMAKU_NULL_SINK_LISTENER = 29100803;
    int ERROR_CODE_SMARTVIEW_RESOLUTION_NO_RESPONSE = 29100901;
    int ERROR_CODE_SMARTVIEW_RESOLUTION_INVALID_INFO = 29100902;
    int ERROR_CODE_SMARTVIEW_RESOLUTION_NULL_SINK_LISTENER = 29100903;
    /**
     * 29101001 splits as 291, 010, 01. The operation slot is three digits, so speed takes 010
     * after resolution's 009 without reaching the family prefix.
     */
    int ERROR_CODE_SMARTVIEW_SPEED_NO_RESPONSE = 29101001;
    int ERROR_CODE_SMARTVIEW_SPEED_INVALID_INFO = 29101002;
    int ERROR_CODE_SMARTVIEW_SPEED_NULL_SINK_LISTENER = 29101003;
    int ERROR_CODE_SMARTVIEW_DRAMA_LIST_NO_RESPONSE = 29101101;
    int ERROR_CODE_SMARTVIEW_DRAMA_LIST_INVALID_INFO = 29101102;
    int ERROR_CODE_SMARTVIEW_PLAY_DRAMA_LIST_LIST_IS_NULL = 29101103;
    int ERROR_CODE_SMARTVIEW_PLAY_DRAMA_LIST_ID_IS_NULL = 29101104;
    /**
     * Failure kind 05 is used only by this not-supported case; the other drama cases stop at 04.
     */
    int ERROR_CODE_SMARTVIEW_DRAMA_LIST_NOT_SUPPORT = 29101105;
    int ERROR_CODE_SMARTVIEW_PLAY_DRAMA_ID_NO_RESPONSE = 29101201;
    int ERROR_CODE_SMARTVIEW_PLAY_DRAMA_ID_INVALID_INFO = 29101202;
    int ERROR_CODE_SMARTVIEW_PLAY_DRAMA_ID_LIST_IS_NULL = 29101203;
    int ERROR_CODE_SMARTVIEW_PLAY_DRAMA_ID_ID_IS_NULL = 29101204;
    int ERROR_CODE_SMARTVIEW_PLAY_PRE_DRAMA_NO_RESPONSE = 29101301;
    int ERROR_CODE_SMARTVIEW_PLAY_PRE_DRAMA_INVALID_INFO = 29101302;
    int ERROR_CODE_SMARTVIEW_PLAY_PRE_DRAMA_LIST_IS_NULL = 29101303;
    int ERROR_CODE_SMARTVIEW_PLAY_PRE_DRAMA_ID_IS_NULL = 29101304;
    int ERROR_CODE_SMARTVIEW_PLAY_NEXT_DRAMA_NO_RESPONSE = 29101401;
    int ERROR_CODE_SMARTVIEW_PLAY_NEXT_DRAMA_INVALID_INFO = 29101402;
    int ERROR_CODE_SMARTVIEW_PLAY_NEXT_DRAMA_LIST_IS_NULL = 29101403;
    int ERROR_CODE_SMARTVIEW_PLAY_NEXT_DRAMA_ID_IS_NULL = 29101404;
    int ERROR_CODE_SMARTVIEW_CLEAR_DRAMA_NO_RESPONSE = 29101501;
    int ERROR_CODE_SMARTVIEW_CLEAR_DRAMA_INVALID_INFO = 29101502;
    int ERROR_CODE_SMARTVIEW_CLEAR_DRAMA_LIST_IS_NULL = 29101503;
    /**
     * 29101504 splits as 291, 015 (clear drama) and 04 (id is null), which is the highest
     * operation slot in this family.
     */
    int ERROR_CODE_SMARTVIEW_CLEAR_DRAMA_ID_IS_NULL = 29101504;

    /**
     * CloudLink names use the suffixes NOT_RESPONSED and NON_MEDIA where the SmartView constants
     * use NO_RESPONSE and NO_MEDIA_PRESENT, so a search by one suffix misses the other family.
     * This family has no drama constants; it stops at speed.
     */
    String ERROR_MSG_CLOUDLINK_PLAY_NON_MEDIA = "CloudLink play error no media present";
    String ERROR_MSG_CLOUDLINK_PLAY_NOT_RESPONSED = "CloudLink play error no response";
    String ERROR_MSG_CLOUDLINK_PLAY_INVALID_INFO = "CloudLink play error invalid info";
    String ERROR_MSG_CLOUDLINK_PAUSE_NOT_RESPONSED = "CloudLink pause error no response";
    String ERROR_MSG_CLOUDLINK_PAUSE_INVALID_INFO = "CloudLink pause error invalid info";
    String ERROR_MSG_CLOUDLINK_RESUME_NOT_RESPONSED = "CloudLink resume error no response";
    String ERROR_MSG_CLOUDLINK_RESUME_INVALID_INFO = "CloudLink resume error invalid info";
    String ERROR_MSG_CLOUDLINK_SEEK_NOT_RESPONSED = "CloudLink seek error no response";
    String ERROR_MSG_CLOUDLINK_SEEK_INVALID_INFO = "CloudLink seek error invalid info";
    String ERROR_MSG_CLOUDLINK_ADD_VOLUME_NOT_RESPONSED = "CloudLink add volume error no response";
    String ERROR_MSG_CLOUDLINK_ADD_VOLUME_INVALID_INFO = "CloudLink add volume error invalid info";
    String ERROR_MSG_CLOUDLINK_SUB_VOLUME_NOT_RESPONSED = "CloudLink sub volume error no response";
    String ERROR_MSG_CLOUDLINK_SUB_VOLUME_INVALID_INFO = "CloudLink sub volume error invalid info";
    String ERROR_MSG_CLOUDLINK_SET_VOLUME_NOT_RESPONSED = "CloudLink set volume error no response";
    String ERROR_MSG_CLOUDLINK_SET_VOLUME_INVALID_INFO = "CloudLink set volume error invalid info";
    String ERROR_MSG_CLOUDLINK_QUERY_NOT_RESPONSED = "CloudLink query error no response";
    String ERROR_MSG_CLOUDLINK_DANMAKU_NOT_RESPONSED = "CloudLink danmaku error no response";
    String ERROR_MSG_CLOUDLINK_DANMAKU_INVALID_INFO = "CloudLink danmaku error invalid info";
    String ERROR_MSG_CLOUDLINK_DANMAKU_NULL_SINK_LISTENER = "CloudLink danmaku error sink listener is null";
    String ERROR_MSG_CLOUDLINK_RESOLUTION_NOT_RESPONSED = "CloudLink resolution error no response";
    String ERROR_MSG_CLOUDLINK_RESOLUTION_INVALID_INFO = "CloudLink resolution error invalid info";
    String ERROR_MSG_CLOUDLINK_RESOLUTION_NULL_SINK_LISTENER = "CloudLink resolution error sink listener is null";
    String ERROR_MSG_CLOUDLINK_SPEED_NOT_RESPONSED = "CloudLink speed error no response";
    String ERROR_MSG_CLOUDLINK_SPEED_INVALID_INFO = "CloudLink speed error invalid info";
    String ERROR_MSG_CLOUDLINK_SPEED_NULL_SINK_LISTENER = "CloudLink speed error sink listener is null";

    /**
     * CloudLink codes start with 251 and otherwise reuse the SmartView operation and kind digits.
     * For example, 25100302 and 29100302 are the same seek invalid-info failure reported by the
     * two families.
     */
    int ERROR_CODE_CLOUDLINK_PLAY_NON_MEDIA = 25100003;
    int ERROR_CODE_CLOUDLINK_PLAY_NOT_RESPONSED = 25100001;
    int ERROR_CODE_CLOUDLINK_PLAY_INVALID_INFO = 25100002;
    int ERROR_CODE_CLOUDLINK_PAUSE_NOT_RESPONSED = 25100101;
    int ERROR_CODE_CLOUDLINK_PAUSE_INVALID_INFO = 25100102;
    int ERROR_CODE_CLOUDLINK_RESUME_NOT_RESPONSED = 25100201;
    int ERROR_CODE_CLOUDLINK_RESUME_INVALID_INFO = 25100202;
    int ERROR_CODE_CLOUDLINK_SEEK_NOT_RESPONSED = 25100301;
    int ERROR_CODE_CLOUDLINK_SEEK_INVALID_INFO = 25100302;
    int ERROR_CODE_CLOUDLINK_ADD_VOLUME_NOT_RESPONSED = 25100401;
    int ERROR_CODE_CLOUDLINK_ADD_VOLUME_INVALID_INFO = 25100402;
    int ERROR_CODE_CLOUDLINK_SUB_VOLUME_NOT_RESPONSED = 25100501;
    int ERROR_CODE_CLOUDLINK_SUB_VOLUME_INVALID_INFO = 25100502;
    int ERROR_CODE_CLOUDLINK_SET_VOLUME_NOT_RESPONSED = 25100601;
    int ERROR_CODE_CLOUDLINK_SET_VOLUME_INVALID_INFO = 25100602;
    int ERROR_CODE_CLOUDLINK_QUERY_NOT_RESPONSED = 25100701;
    int ERROR_CODE_CLOUDLINK_DANMAKU_NOT_RESPONSED = 25100801;
    int ERROR_CODE_CLOUDLINK_DANMAKU_INVALID_INFO = 25100802;
    int ERROR_CODE_CLOUDLINK_DANMAKU_NULL_SINK_LISTENER = 25100803;
    int ERROR_CODE_CLOUDLINK_RESOLUTION_NOT_RESPONSED = 25100901;
    int ERROR_CODE_CLOUDLINK_RESOLUTION_INVALID_INFO = 25100902;
    int ERROR_CODE_CLOUDLINK_RESOLUTION_NULL_SINK_LISTENER = 25100903;
    int ERROR_CODE_CLOUDLINK_SPEED_NOT_RESPONSED = 25101001;
    int ERROR_CODE_CLOUDLINK_SPEED_INVALID_INFO = 25101002;
    /**
     * 25101003 splits as 251, 010 (speed) and 03 (null sink listener), which is the last case this
     * family declares.
     */
    int ERROR_CODE_CLOUDLINK_SPEED_NULL_SINK_LISTENER = 25101003;

    /**
     * GoogleCast messages follow the CloudLink naming, with the NOT_RESPONSED and NON_MEDIA
     * suffixes. Like that family, this block ends at speed with no drama cases.
     */
    String ERROR_MSG_GOOGLECAST_PLAY_NON_MEDIA = "GoogleCast play error no media present";
    String ERROR_MSG_GOOGLECAST_PLAY_NOT_RESPONSED = "GoogleCast play error no response";
    String ERROR_MSG_GOOGLECAST_PLAY_INVALID_INFO = "GoogleCast play error invalid info";
    String ERROR_MSG_GOOGLECAST_PAUSE_NOT_RESPONSED = "GoogleCast pause error no response";
    String ERROR_MSG_GOOGLECAST_PAUSE_INVALID_INFO = "GoogleCast pause error invalid info";
    String ERROR_MSG_GOOGLECAST_RESUME_NOT_RESPONSED = "GoogleCast resume error no response";
    String ERROR_MSG_GOOGLECAST_RESUME_INVALID_INFO = "GoogleCast resume error invalid info";
    String ERROR_MSG_GOOGLECAST_SEEK_NOT_RESPONSED = "GoogleCast seek error no response";
    String ERROR_MSG_GOOGLECAST_SEEK_INVALID_INFO = "GoogleCast seek error invalid info";
    String ERROR_MSG_GOOGLECAST_ADD_VOLUME_NOT_RESPONSED = "GoogleCast add volume error no response";
    String ERROR_MSG_GOOGLECAST_ADD_VOLUME_INVALID_INFO = "GoogleCast add volume error invalid info";
    String ERROR_MSG_GOOGLECAST_SUB_VOLUME_NOT_RESPONSED = "GoogleCast sub volume error no response";
    String ERROR_MSG_GOOGLECAST_SUB_VOLUME_INVALID_INFO = "GoogleCast sub volume error invalid info";
    String ERROR_MSG_GOOGLECAST_SET_VOLUME_NOT_RESPONSED = "GoogleCast set volume error no response";
    String ERROR_MSG_GOOGLECAST_SET_VOLUME_INVALID_INFO = "GoogleCast set volume error invalid info";
    String ERROR_MSG_GOOGLECAST_QUERY_NOT_RESPONSED = "GoogleCast query error no response";
    String ERROR_MSG_GOOGLECAST_DANMAKU_NOT_RESPONSED = "GoogleCast danmaku error no response";
    String ERROR_MSG_GOOGLECAST_DANMAKU_INVALID_INFO = "GoogleCast danmaku error invalid info";
    String ERROR_MSG_GOOGLECAST_DANMAKU_NULL_SINK_LISTENER = "GoogleCast danmaku error sink listener is null";
    String ERROR_MSG_GOOGLECAST_RESOLUTION_NOT_RESPONSED = "GoogleCast resolution error no response";
    String ERROR_MSG_GOOGLECAST_RESOLUTION_INVALID_INFO = "GoogleCast resolution error invalid info";
    String ERROR_MSG_GOOGLECAST_RESOLUTION_NULL_SINK_LISTENER = "GoogleCast resolution error sink listener is null";
    String ERROR_MSG_GOOGLECAST_SPEED_NOT_RESPONSED = "GoogleCast speed error no response";
    String ERROR_MSG_GOOGLECAST_SPEED_INVALID_INFO = "GoogleCast speed error invalid info";
    String ERROR_MSG_GOOGLECAST_SPEED_NULL_SINK_LISTENER = "GoogleCast speed error sink listener is null";

    /**
     * GoogleCast codes start with 264 in front of the shared operation and kind digits. For
     * example, 26400903 reads as 264, 009 (resolution) and 03 (null sink listener).
     */
    int ERROR_CODE_GOOGLECAST_PLAY_NON_MEDIA = 26400003;
    int ERROR_CODE_GOOGLECAST_PLAY_NOT_RESPONSED = 26400001;
    int ERROR_CODE_GOOGLECAST_PLAY_INVALID_INFO = 26400002;
    int ERROR_CODE_GOOGLECAST_PAUSE_NOT_RESPONSED = 26400101;
    int ERROR_CODE_GOOGLECAST_PAUSE_INVALID_INFO = 26400102;
    int ERROR_CODE_GOOGLECAST_RESUME_NOT_RESPONSED = 26400201;
    int ERROR_CODE_GOOGLECAST_RESUME_INVALID_INFO = 26400202;
    int ERROR_CODE_GOOGLECAST_SEEK_NOT_RESPONSED = 26400301;
    int ERROR_CODE_GOOGLECAST_SEEK_INVALID_INFO = 26400302;
    int ERROR_CODE_GOOGLECAST_ADD_VOLUME_NOT_RESPONSED = 26400401;
    int ERROR_CODE_GOOGLECAST_ADD_VOLUME_INVALID_INFO = 26400402;
    int ERROR_CODE_GOOGLECAST_SUB_VOLUME_NOT_RESPONSED = 26400501;
    int ERROR_CODE_GOOGLECAST_SUB_VOLUME_INVALID_INFO = 26400502;
    int ERROR_CODE_GOOGLECAST_SET_VOLUME_NOT_RESPONSED = 26400601;
    int ERROR_CODE_GOOGLECAST_SET_VOLUME_INVALID_INFO = 26400602;
    int ERROR_CODE_GOOGLECAST_QUERY_NOT_RESPONSED = 26400701;
    int ERROR_CODE_GOOGLECAST_DANMAKU_NOT_RESPONSED = 26400801;
    int ERROR_CODE_GOOGLECAST_DANMAKU_INVALID_INFO = 26400802;
    int ERROR_CODE_GOOGLECAST_DANMAKU_NULL_SINK_LISTENER = 26400803;
    int ERROR_CODE_GOOGLECAST_RESOLUTION_NOT_RESPONSED = 26400901;
    int ERROR_CODE_GOOGLECAST_RESOLUTION_INVALID_INFO = 26400902;
    int ERROR_CODE_GOOGLECAST_RESOLUTION_NULL_SINK_LISTENER = 26400903;
    int ERROR_CODE_GOOGLECAST_SPEED_NOT_RESPONSED = 26401001;
    int ERROR_CODE_GOOGLECAST_SPEED_INVALID_INFO = 26401002;
    int ERROR_CODE_GOOGLECAST_SPEED_NULL_SINK_LISTENER = 26401003;

    /* error codes for DLNA begin*/
    /**
     * Error occurs when failed to get AVTransport service
     */
    String ERROR_MSG_BDDLNA_AVTRANS_SERVICE_NOT_EXIST = "BDDLNA failed due to AVTransport service is not in service list";
    /**
     * This is one of four codes in the 2251 range, all about locating the AVTransport service.
     * 22510000 is a null service, 22510001 is absent from the service list, 22510002 is absent
     * from the device list and 22510003 is absent from both. The four are declared far apart in
     * this block.
     */
    int ERROR_CODE_BDDLNA_AVTRANS_SERVICE_NOT_EXIST = 22510001;

    /**
     * The play transport failures share the 2253 range: 22530000 socket exception, 22530001 socket
     * timeout, 22530002 IO exception, 22530003 invalid response status and 22530004 parse failure.
     * In Java, SocketException and SocketTimeoutException both extend IOException. Any handler
     * that maps exceptions to these codes must therefore test the socket types before IOException,
     * or the socket codes can never be chosen.
     */
    String ERROR_MSG_BDDLNA_PLAY_SOCKET_EXCEPTION = "BDDLNA play failed due to socket exception";
    int ERROR_CODE_BDDLNA_PLAY_SOCKET_EXCEPTION = 22530000;

    String ERROR_MSG_BDDLNA_PLAY_IO_EXCEPTION = "BDDLNA play failed due to io exception";
    int ERROR_CODE_BDDLNA_PLAY_IO_EXCEPTION = 22530002;

    /**
     * BDLink pairs are interleaved with BDDLNA pairs between the DLNA begin and end markers, each
     * message sitting next to its code. BDLink codes start with 231 and reuse the shared layout,
     * so 23100001 is play (000) with no response (01).
     */
    String ERROR_MSG_BDLINK_PLAY_NO_RESPONSE = "BDLink play error no response";
    int ERROR_CODE_BDLINK_PLAY_NO_RESPONSE = 23100001;

    String ERROR_MSG_BDLINK_PLAY_INVALID_INFO = "BDLink play error invalid info";
    int ERROR_CODE_BDLINK_PLAY_INVALID_INFO = 23100002;
    /**
     * This code is declared before its message, unlike most pairs. Its text refers to play info,
     * which keeps it distinct from the player-info case with code 22000001.
     */
    int ERROR_CODE_BDDLNA_INVALID_PLAY_INFO = 22500003;
    String ERROR_MSG_BDDLNA_INVALID_PLAY_INFO = "BDDLNA failed due to null url in play info";

    String ERROR_MSG_BDLINK_SET_VOLUME_NO_RESPONSE = "BDLink set volume error no response";
    int ERROR_CODE_BDLINK_SET_VOLUME_NO_RESPONSE = 23100601;

    String ERROR_MSG_BDLINK_SET_VOLUME_INVALID_INFO = "BDLink set volume error invalid info";
    int ERROR_CODE_BDLINK_SET_VOLUME_INVALID_INFO = 23100602;

    String ERROR_MSG_BDLINK_SPEED_NO_RESPONSE = "BDLink speed error no response";
    int ERROR_CODE_BDLINK_SPEED_NO_RESPONSE = 23101001;

    String ERROR_MSG_BDLINK_SPEED_INVALID_INFO = "BDLink speed error invalid info";
    int ERROR_CODE_BDLINK_SPEED_INVALID_INFO = 23101002;

    String ERROR_MSG_BDLINK_SPEED_NULL_SINK_LISTENER = "BDLink speed error sink listener is null";
    int ERROR_CODE_BDLINK_SPEED_NULL_SINK_LISTENER = 23101003;

    /**
     * The timeout code 22530001 sits numerically between the socket-exception and IO codes, even
     * though it is declared after both.
     */
    String ERROR_MSG_BDDLNA_PLAY_SOCKET_TIMEOUT = "BDDLNA play failed due to socket timeout";
    int ERROR_CODE_BDDLNA_PLAY_SOCKET_TIMEOUT = 22530001;

    String ERROR_MSG_BDDLNA_PARSE_EXCEPTION = "BDDLNA failed due to parse http stream exception";
    int ERROR_CODE_BDDLNA_PARSE_EXCEPTION = 22530004;

    String ERROR_MSG_BDDLNA_INVALID_PLAYER_INFO = "BDDLNA failed due to null url in player info";
    /**
     * The 2200 range holds two BDDLNA failures, null url in player info and null status, with
     * codes kept apart from the 225 ranges used by the rest of this family.
     */
    int ERROR_CODE_BDDLNA_INVALID_PLAYER_INFO = 22000001;

    String ERROR_MSG_BDDLNA_NULL_STATUS = "BDDLNA failed due to null status";
    int ERROR_CODE_BDDLNA_NULL_STATUS = 22000002;

    String ERROR_MSG_BDDLNA_INVALID_RESPONSE_STATUS = "BDDLNA failed due to invalid status with response from server";
    int ERROR_CODE_BDDLNA_INVALID_RESPONSE_STATUS = 22530003;

    /**
     * A missing device has two codes in this family: 22500002 here and 22560000 for the customized
     * path. A listener that treats any missing device alike must check for both values.
     */
    String ERROR_MSG_BDDLNA_NO_DEVICE = "BDDLNA failed due to no device";
    int ERROR_CODE_BDDLNA_NO_DEVICE = 22500002;

    /**
     * The numbered suffixes _2 and _3 separate where the AVTransport service was looked for: the
     * device list, or both the service and the device lists. These sit alongside the service-list
     * case that has no suffix.
     */
    String ERROR_MSG_BDDLNA_AVTRANS_SERVICE_NOT_EXIST_2 = "BDDLNA failed due to AVTransport service is not in device list";
    int ERROR_CODE_BDDLNA_AVTRANS_SERVICE_NOT_EXIST_2 = 22510002;

    String ERROR_MSG_BDDLNA_AVTRANS_SERVICE_NOT_EXIST_3 = "BDDLNA failed due to AVTransport service is not in service and device list";
    int ERROR_CODE_BDDLNA_AVTRANS_SERVICE_NOT_EXIST_3 = 22510003;

    /**
     * The 2252 range covers lookups inside the service description. 22520000 is a null scpd,
     * 22520001 a null action list, 22520002 a null SetAVTransportURI action and 22520003 a null
     * play action. The play action is declared before SetAVTransportURI even though its code is
     * higher.
     */
    String ERROR_MSG_BDDLNA_NULL_SCPD = "BDDLNA failed due to null scpd";
    int ERROR_CODE_BDDLNA_NULL_SCPD = 22520000;

    String ERROR_MSG_BDDLNA_NULL_ACTION_LIST = "BDDLNA failed due to null action list";
    int ERROR_CODE_BDDLNA_NULL_ACTION_LIST = 22520001;

    String ERROR_MSG_BDDLNA_NULL_PLAY_ACTION = "BDDLNA failed due to null play action";
    int ERROR_CODE_BDDLNA_NULL_PLAY_ACTION = 22520003;

    String ERROR_MSG_BDDLNA_NULL_SETAVTRANS_ACTION = "BDDLNA failed due to null SetAVTransportURI action";
    int ERROR_CODE_BDDLNA_NULL_SETAVTRANS_ACTION = 22520002;
    /**
     * Error occurs when failed to get AVTransport service
     */
    String ERROR_MSG_BDDLNA_NULL_AVTRANS_SERVICE = "BDDLNA failed due to null AVTransport service";
    int ERROR_CODE_BDDLNA_NULL_AVTRANS_SERVICE = 22510000;

    /**
     * BDLink seek uses operation slot 003, the same slot seek has in the SmartView, CloudLink and
     * GoogleCast codes.
     */
    String ERROR_MSG_BDLINK_SEEK_INVALID_INFO = "BDLink seek error invalid info";
    int ERROR_CODE_BDLINK_SEEK_INVALID_INFO = 23100302;

    String ERROR_MSG_BDLINK_SEEK_NO_RESPONSE = "BDLink seek error no response";
    int ERROR_CODE_BDLINK_SEEK_NO_RESPONSE = 23100301;

    String ERROR_MSG_BDLINK_RESUME_INVALID_INFO = "BDLink resume error invalid info";
    int ERROR_CODE_BDLINK_RESUME_INVALID_INFO = 23100202;

    String ERROR_MSG_BDLINK_RESUME_NO_RESPONSE = "BDLink resume error no response";
    int ERROR_CODE_BDLINK_RESUME_NO_RESPONSE = 23100201;

    String ERROR_MSG_BDLINK_PAUSE_INVALID_INFO = "BDLink pause error invalid info";
    int ERROR_CODE_BDLINK_PAUSE_INVALID_INFO = 23100102;

    String ERROR_MSG_BDLINK_PAUSE_NO_RESPONSE = "BDLink pause error no response";
    int ERROR_CODE_BDLINK_PAUSE_NO_RESPONSE = 23100101;

    /**
     * Sub volume takes operation slot 005 in this family, as in the others.
     */
    String ERROR_MSG_BDLINK_SUB_VOLUME_NO_RESPONSE = "BDLink sub volume error no response";
    int ERROR_CODE_BDLINK_SUB_VOLUME_NO_RESPONSE = 23100501;

    String ERROR_MSG_BDLINK_SUB_VOLUME_INVALID_INFO = "BDLink sub volume error no response";
    int ERROR_CODE_BDLINK_SUB_VOLUME_INVALID_INFO = 23100502;

    /**
     * As elsewhere, BDLink query has only a no-response code, 23100701.
     */
    String ERROR_MSG_BDLINK_QUERY_NO_RESPONSE = "BDLink query error no response";
    int ERROR_CODE_BDLINK_QUERY_NO_RESPONSE = 23100701;

    String ERROR_MSG_BDLINK_DANMAKU_NO_RESPONSE = "BDLink danmaku error no response";
    int ERROR_CODE_BDLINK_DANMAKU_NO_RESPONSE = 23100801;

    String ERROR_MSG_BDLINK_DANMAKU_INVALID_INFO = "BDLink danmaku error invalid info";
    int ERROR_CODE_BDLINK_DANMAKU_INVALID_INFO = 23100802;

    /**
     * 23100803 reads as 231, 008 (danmaku) and 03 (null sink listener).
     */
    String ERROR_MSG_BDLINK_DANMAKU_NULL_SINK_LISTENER = "BDLink danmaku error sink listener is null";
    int ERROR_CODE_BDLINK_DANMAKU_NULL_SINK_LISTENER = 23100803;

    String ERROR_MSG_BDLINK_ADD_VOLUME_NO_RESPONSE = "BDLink add volume error no response";
    int ERROR_CODE_BDLINK_ADD_VOLUME_NO_RESPONSE = 23100401;

    String ERROR_MSG_BDLINK_ADD_VOLUME_INVALID_INFO = "BDLink add volume error invalid info";
    int ERROR_CODE_BDLINK_ADD_VOLUME_INVALID_INFO = 23100402;

    /**
     * For play, failure kind 03 marks a missing media item, so 23100003 matches 29100003 in the
     * SmartView block.
     */
    String ERROR_MSG_BDLINK_PLAY_NO_MEDIA_PRESENT = "BDLink play error no media present";
    int ERROR_CODE_BDLINK_PLAY_NO_MEDIA_PRESENT = 23100003;

    String ERROR_MSG_BDLINK_RESOLUTION_NO_RESPONSE = "BDLink resolution error no response";
    int ERROR_CODE_BDLINK_RESOLUTION_NO_RESPONSE = 23100901;

    String ERROR_MSG_BDLINK_RESOLUTION_INVALID_INFO = "BDLink resolution error invalid info";
    int ERROR_CODE_BDLINK_RESOLUTION_INVALID_INFO = 23100902;

    String ERROR_MSG_BDLINK_RESOLUTION_NULL_SINK_LISTENER = "BDLink resolution error sink listener is null";
    int ERROR_CODE_BDLINK_RESOLUTION_NULL_SINK_LISTENER = 23100903;

    /**
     * The customized BDDLNA path uses the 2256 range, numbered 0000 to 0004 in the order declared:
     * no device, no player info, JSON construction, empty response or body, then response parsing.
     */
    String ERROR_MSG_BDDLNA_CUSTOMIZED_NON_DEVICE = "BDDLNA customized, failed due to no device";
    int ERROR_CODE_BDDLNA_CUSTOMIZED_NON_DEVICE = 22560000;

    String ERROR_MSG_BDDLNA_CUSTOMIZED_NON_PLAYERI_INFO = "BDDLNA customized, failed due to non playerInfo";
    int ERROR_CODE_BDDLNA_CUSTOMIZED_NON_PLAYERI_INFO = 22560001;

    String ERROR_MSG_BDDLNA_CUSTOMIZED_CONSTRUCT_JSON = "BDDLNA customized, failed due to construct json";
    int ERROR_CODE_BDDLNA_CUSTOMIZED_CONSTRUCT_JSON = 22560002;

    /**
     * This case covers both an absent response and an empty body under one code, 22560003. A
     * listener cannot tell those two apart by code alone.
     */
    String ERROR_MSG_BDDLNA_CUSTOMIZED_INVALID_REPSONSE = "BDDLNA customized, failed due to empty reponse or empty body";
    int ERROR_CODE_BDDLNA_CUSTOMIZED_INVALID_REPSONSE = 22560003;

    String ERROR_MSG_BDDLNA_CUSTOMIZED_PARSE_RESPONSE = "BDDLNA customized, failed due to exception occurs while parse response body";
    int ERROR_CODE_BDDLNA_CUSTOMIZED_PARSE_RESPONSE = 22560004;

    /**
     * BDLink drama cases reuse the SmartView operation slots: 011 drama list, 012 drama id, 013
     * previous, 014 next and 015 clear.
     */
    String ERROR_MSG_BDLINK_DRAMA_LIST_NO_RESPONSE = "BDLink play drama list error no response";
    int ERROR_CODE_BDLINK_DRAMA_LIST_NO_RESPONSE = 23101101;

    String ERROR_MSG_BDLINK_DRAMA_LIST_INVALID_INFO = "BDLink play drama list error invalid info";
    int ERROR_CODE_BDLINK_DRAMA_LIST_INVALID_INFO = 23101102;

    String ERROR_MSG_BDLINK_PLAY_DRAMA_LIST_LIST_IS_NULL = "BDLink play drama list error list is null";
    int ERROR_CODE_BDLINK_PLAY_DRAMA_LIST_LIST_IS_NULL = 23101103;

    String ERROR_MSG_BDLINK_PLAY_DRAMA_LIST_ID_IS_NULL = "BDLink play drama list error id is null";
    int ERROR_CODE_BDLINK_PLAY_DRAMA_LIST_ID_IS_NULL = 23101104;

    /**
     * 23101105 is the only BDLink code with failure kind 05, matching the single SmartView
     * not-supported case.
     */
    String ERROR_MSG_BDLINK_DRAMA_LIST_NOT_SUPPORT = "BDLink play drama list error not support";
    int ERROR_CODE_BDLINK_DRAMA_LIST_NOT_SUPPORT = 23101105;

    String ERROR_MSG_BDLINK_PLAY_DRAMA_ID_NO_RESPONSE = "BDLink play drama id error no response";
    int ERROR_CODE_BDLINK_PLAY_DRAMA_ID_NO_RESPONSE = 23101201;

    String ERROR_MSG_BDLINK_PLAY_DRAMA_ID_INVALID_INFO = "BDLink play drama id error invalid info";
    int ERROR_CODE_BDLINK_PLAY_DRAMA_ID_INVALID_INFO = 23101202;

    String ERROR_MSG_BDLINK_PLAY_DRAMA_ID_LIST_IS_NULL = "BDLink play drama id error list is null";
    int ERROR_CODE_BDLINK_PLAY_DRAMA_ID_ID_IS_NULL = 23101204;

    String ERROR_MSG_BDLINK_PLAY_DRAMA_ID_ID_IS_NULL = "BDLink play drama id error id is null";
    int ERROR_CODE_BDLINK_PLAY_DRAMA_ID_LIST_IS_NULL = 23101203;

    /**
     * 23101301 reads as 231, 013 (previous drama) and 01 (no response).
     */
    String ERROR_MSG_BDLINK_PLAY_PRE_DRAMA_NO_RESPONSE = "BDLink play pre drama error no response";
    int ERROR_CODE_BDLINK_PLAY_PRE_DRAMA_NO_RESPONSE = 23101301;

    String ERROR_MSG_BDLINK_PLAY_PRE_DRAMA_INVALID_INFO = "BDLink play pre drama error invalid info";
    int ERROR_CODE_BDLINK_PLAY_PRE_DRAMA_INVALID_INFO = 23101302;

    String ERROR_MSG_BDLINK_PLAY_PRE_DRAMA_LIST_IS_NULL = "BDLink play pre drama error list is null";
    int ERROR_CODE_BDLINK_PLAY_PRE_DRAMA_LIST_IS_NULL = 23101303;

    String ERROR_MSG_BDLINK_PLAY_PRE_DRAMA_ID_IS_NULL = "BDLink play pre drama error id is null";
    int ERROR_CODE_BDLINK_PLAY_PRE_DRAMA_ID_IS_NULL = 23101304;

    /**
     * The next-drama cases take slot 014 and the same four kinds as the previous-drama group: 01
     * no response, 02 invalid info, 03 list is null and 04 id is null.
     */
    String ERROR_MSG_BDLINK_PLAY_NEXT_DRAMA_NO_RESPONSE = "BDLink play next drama error no response";
    int ERROR_CODE_BDLINK_PLAY_NEXT_DRAMA_NO_RESPONSE = 23101401;

    String ERROR_MSG_BDLINK_PLAY_NEXT_DRAMA_INVALID_INFO = "BDLink play next drama error invalid info";
    int ERROR_CODE_BDLINK_PLAY_NEXT_DRAMA_INVALID_INFO = 23101402;

    String ERROR_MSG_BDLINK_PLAY_NEXT_DRAMA_LIST_IS_NULL = "BDLink play next drama error list is null";
    int ERROR_CODE_BDLINK_PLAY_NEXT_DRAMA_LIST_IS_NULL = 23101403;

    String ERROR_MSG_BDLINK_PLAY_NEXT_DRAMA_ID_IS_NULL = "BDLink play next drama error id is null";
    int ERROR_CODE_BDLINK_PLAY_NEXT_DRAMA_ID_IS_NULL = 23101404;

    /**
     * Clearing a drama takes slot 015, the highest BDLink operation slot.
     */
    String ERROR_MSG_BDLINK_CLEAR_DRAMA_NO_RESPONSE = "BDLink clear drama error no response";
    int ERROR_CODE_BDLINK_CLEAR_DRAMA_NO_RESPONSE = 23101501;

    String ERROR_MSG_BDLINK_CLEAR_DRAMA_INVALID_INFO = "BDLink clear drama error invalid info";
    int ERROR_CODE_BDLINK_CLEAR_DRAMA_INVALID_INFO = 23101502;

    String ERROR_MSG_BDLINK_CLEAR_DRAMA_LIST_IS_NULL = "BDLink clear drama error list is null";
    int ERROR_CODE_BDLINK_CLEAR_DRAMA_LIST_IS_NULL = 23101503;

    String ERROR_MSG_BDLINK_CLEAR_DRAMA_ID_IS_NULL = "BDLink clear drama error id is null";
    /**
     * 23101504 is the BDLink counterpart of 29101504: clear drama with a null id. It is the last
     * constant before the callback methods.
     */
    int ERROR_CODE_BDLINK_CLEAR_DRAMA_ID_IS_NULL = 23101504;
    /* error codes for DLNA end*/

    /**
     * Update playback position
     */
    void onPositionUpdate(long duration, long position);

    /**
     * Update playback completion
     */
    void onCompletion();

    /**
     * Warning: This Callback will be deprecated DO NOT use anymore
     *
     * Update playback error
     */
    @Deprecated
    default void onError(int mirroringSession, int errorCode) {
        //do nothing
    }

    /**
     * Start to play
     */
    void onStart();

    /**
     * Pause to play
     */
    void onPause();

    /**
     * Stop to play
     */
    void onStop();

    /**
     * Notify drama id to UI layer
     */
    void onDramaId(ServiceInfo serviceInfo, String dramaId);

    /**
     * Notify drama list to UI layer
     */
    void onDramaList(ServiceInfo serviceInfo, DramaBean[] dramaList);

    /**
     * Callback on interaction between client and service
     *
     * @param errorCode return errorCode
     * @param errorMsg return errorMsg
     */
    @Deprecated
    default void onError(int errorCode,
                       String errorMsg) {
        //do nothing
    }

    /**
     * Callback on interaction between client and service
     *
     * @param serviceInfo Current service connected
     * @param errorCode return errorCode
     * @param errorMsg return errorMsg
     */
    default void onError(ServiceInfo serviceInfo,int errorCode,
                       String errorMsg) {
        //do nothing
    }

    /**
     * Callback when player params changed
     *
     * @param type Type of param
     * @param value value of param
     */
    default void onInfo(int type,
                        int value) {

    }

    /**
     * Callback when player params changed
     *
     * @param type Type of param
     * @param value value of param
     * @param other as name said ,any thing
     */
    default void onInfo(int type,
                        int value,String other) {

    }

    /**
     * Trigger seek to value , but receiver has not resolve the position yet.
     */
    void onLoading();

    /**
     * Seek to the target position completed.
     * @param position
     */
    void onSeekComplete(long position);

    /**
     * Trigger @setVolume when volume changed
     * @param volume new volume
     */
    void onVolumeChanged(float volume);

    /**
     * When @sendPlayCommand is execuetd successfully.
     */
    default void onPlayCommandSuccess(){
        //do nothing;
    }




}
