/*
 * Holds message-module constants: three message type codes, string keys, refresh action names and
 * integer codes.
 */
package zhy.petrel.hikvision.com.lib_message;

public interface Constant {


    /**
     * Fields in an interface are implicitly public static final, so these are compile-time
     * constants usable as switch cases.
     */
    interface Message_TYPE {
        //messageType 0. 告警推送消息 1. 留言消息 2. 通知公告
        int ALERT_MESSAGE = 0;
        int LEAVE_MESSAGE = 1;
        int NOTICE_MESSAGES = 2;
    }

    String ARGUMENT_IMAGE_DIRECT = "argument_image_direct";
    String IMAGE_LIST = "image_list";
    String IMAGE_LIST_CURRENT_INDEX = "image_current_index";
    String HISTORY_NOTICE = "notice_list";
    String HISTORY_NOTICE_POSITION = "notice";

    String MESSAGE_TYPE = "message_type";

    String ACTION_REFRESH_MENU = "action_refresh_menu";
    String ACTION_REFRESH_ALL_DATA = "action_refresh_all";
    String ACTION_REFRESH_UNREAD = "action_refresh_unread";

    int ACTION_REFRESH_TRUN_IN_MESSAGE = 100;

    /*
    * 播放语音的消息
    * */
    int MSG_VOICE_PLAY_COMPLETION = 101;
    int MSG_VOICE_PLAY_SUCCESS = 102;

}
