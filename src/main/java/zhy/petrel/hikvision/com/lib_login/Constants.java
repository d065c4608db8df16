/*
 * Shared constants for the login module: integer result codes, a port upper bound, view-type
 * selectors, SMS send-type numbers and the string keys used for Intent extras.
 */
package zhy.petrel.hikvision.com.lib_login;

public interface Constants {
    int RESULT_SUCCESS = 200;

    int FIRST_PASSWORD_MODIFY = 202;
    int PASSWORD_WEAK = 203;

    int PASSWORD_OVERDUE = 204;

    int PASSWORD_ERROR = 208;
    int CAPTCHA_ERROR = 211;//验证码不正确
    int USER_NOTREGISTER_ERROR = 212;//用户未注册

    /**
     * 65535 is the largest value an unsigned 16-bit port number can hold.
     */
    int MAX_PORT = 65535;

    int VIEW_TYPE_REGISTER = 101;
    int VIEW_TYPE_FIND_PASSWORD = 102;
    int VIEW_TYPE_CHANGE_ONE = 103;
    int VIEW_TYPE_CHANGE_TWO = 104;
    int VIEW_TYPE_CHANGE_PASSWORD = 105;

    /**
     * The SMS send-type values run from 0 to 3 and are declared in descending order.
     */
    int SMS_MODIFY_PHONE_NUM = 3;
    int SMS_RESET_PASSWORD = 2;
    int SMS_REGISTER_SEND = 1;
    int SMS_NOT_VERIFY = 0;

    String INTENT_REGISTER_OR_FIND_PASSWORD = "intent_register_or_find_password";
    String INTENT_USER_PHONE = "intent_user_phone";
    String INTENT_USER_CHANGE_PHONE_ONE_OR_TWO = "intent_user_change_phone_one";
    String INTENT_OWNER_ADDRESS = "intent_owner_address";
    String INTENT_OWNER_NAME = "intent_owner_name";
}
