/*
 * Validates user-entered strings against fixed regular expressions: names, letter classes, special
 * characters, mobile numbers, plate numbers, passwords, digit strings, device serials and server
 * addresses. Each check compiles its pattern on every call and requires the whole string to match.
 * Only regexAddress, validateDeviceSerialNo and isCarNumLegal deal with null themselves; the
 * others hand it straight to the matcher or to TextUtils.isDigitsOnly.
 */
package cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtil
{
    private static final String TAG = RegExpUtil.class.getSimpleName();

    /**
     * 方法描述:名称是否只含中文、英文、数字、下划线
     */
    private static final String REG_RENAME_CHAR = "^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$";
    /**
     * Needs at least one character, and only basic-block CJK ideographs, ASCII letters, digits and
     * underscore are allowed, so any space fails.
     */
    public static boolean isLegalName(String source)
    {
        Pattern p = Pattern.compile(REG_RENAME_CHAR);
        Matcher m = p.matcher(source);
        return m.matches();
    }

    //  小写英文字符
    private static final String REG_LOWWER_ENG = "^[a-z]+$";
    public static boolean isLowwerEngCharater(String source)
    {
        Pattern p = Pattern.compile(REG_LOWWER_ENG);
        Matcher m = p.matcher(source);
        return m.matches();
    }

    //  特殊字符
    private static final String REG_SPECIAL_CHAR = "^[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$";
    public static boolean isSpecialChar(String source)
    {
        Pattern p = Pattern.compile(REG_SPECIAL_CHAR);
        Matcher m = p.matcher(source);
        return m.matches();
    }

    //  手机号
    private static final String REG_EXP_MOBIL_PHONE = "(^1[3|4|5|7|8|9][0-9]\\d{8}$)|(^$)";
    public static boolean isMobilPhoneNumLegal(String strPhoneNumber)
    {
        boolean retBoolean = false;

        // An empty string counts as digits-only, and the pattern's (^$) branch then matches it, so
        // "" returns true. Any other string needs 11 digits starting with 1: 13812345678 passes,
        // while 12345678901 fails on its second digit.
        if(!TextUtils.isDigitsOnly(strPhoneNumber))
        {
            Log.i(TAG,"isMobilPhoneNumber:strPhoneNumber isEmpty or not digitsOnly!");
        }
        else
        {
            Pattern p = Pattern.compile(REG_EXP_MOBIL_PHONE);
            Matcher m = p.matcher(strPhoneNumber);
            retBoolean =  m.matches();
        }
        return retBoolean;
    }

    //  车牌号
    private static final String REG_EXP_CAR_NUM = "(^$)|^[\\u4e00-\\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}[a-zA-Z_0-9_\\u4e00-\\u9fa5]$|^[a-zA-Z]{2}\\d{2}[a-zA-Z_0-9]{5}$";
    public static boolean isCarNumLegal(String strCarNum)
    {
        boolean retBoolean = false;

        // Null or empty input returns false here, so the pattern's (^$) branch is never reached.
        // Two forms pass: 7 characters made of one CJK character, one letter and five letters,
        // digits or underscores (the last may also be CJK); or 9 characters made of two letters,
        // two digits and five letters, digits or underscores, e.g. AB12CDE34.
        if(TextUtils.isEmpty(strCarNum))
        {
            Log.i(TAG,"isMobilPhoneNumber:strPhoneNumber isEmpty or not digitsOnly!");
        }
        else
        {
            Pattern p = Pattern.compile(REG_EXP_CAR_NUM);
            Matcher m = p.matcher(strCarNum);
            retBoolean =  m.matches();
        }
        return retBoolean;
    }

    //  中文、数字、英文、点 字符，不包含空格
    private static final String REG_EXP_CHN_NUM_ENG = "^[.\\u4e00-\\u9fa5a-zA-Z0-9]*";
    /**
     * The * quantifier lets an empty string match, so "" returns true.
     */
    public static boolean isChnNumEngCharater(String source)
    {
        Pattern p = Pattern.compile(REG_EXP_CHN_NUM_ENG);
        Matcher m = p.matcher(source);
        return m.matches();
    }

    //  大写字符字符，不包含空格
    private static final String REG_HIGHER_ENG = "^[A-Z]*";
    /**
     * As with the pattern above, * makes "" return true.
     */
    public static boolean isHigherEngCharater(String source)
    {
        Pattern p = Pattern.compile(REG_HIGHER_ENG);
        Matcher m = p.matcher(source);
        return m.matches();
    }

    //  密码规则:8到32位（英文大小写字母、数字、特殊字符中的任意两种）
    private static final String REG_PSD_VALID = "^((?=.*[a-z])(?=.*[0-9])|(?=.*[A-Z])(?=.*[0-9])|(?=.*[A-Z])(?=.*[a-z])|(((?=.*[a-z])|(?=.*[0-9])|(?=.*[A-Z]))(?=.*\\W)))[a-zA-Z0-9\\W]{8,32}$";
    /**
     * Length must be 8 to 32, over letters, digits and non-word characters, and the lookaheads
     * demand two categories: abc12345 passes and abcdefgh fails. An underscore is rejected because
     * it is neither \W nor in the class.
     */
    public static boolean isPsdValid(String source)
    {
        Pattern p = Pattern.compile(REG_PSD_VALID);
        Matcher m = p.matcher(source);
        return m.matches();
    }

    /**
     * 方法描述：校验设备序列号合法性
     */
    public static boolean validateDeviceSerialNo(String deviceSerialNo)
    {
        boolean valid = false;
        // Exactly nine characters, all digits by TextUtils.isDigitsOnly; null is rejected before
        // its length is read.
        if(deviceSerialNo != null && deviceSerialNo.length() == 9 &&
                TextUtils.isDigitsOnly(deviceSerialNo))
        {
            valid = true;
        }

        return valid;
    }

    //  只能是数字、不能有其他字符
    private static final String REG_NUM = "^[0-9]+$";
    public static boolean isNum(String source)
    {
        Pattern p = Pattern.compile(REG_NUM);
        Matcher m = p.matcher(source);
        return m.matches();
    }

    //  服务器地址: IPv4 地址或域名
    private static final String REG_IP = "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$";
    private static final String REG_DOMAIN = "^([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)*[a-zA-Z]([a-zA-Z0-9-]*[a-zA-Z0-9])?$";
    public static boolean regexAddress(String source)
    {
        return source != null && (Pattern.matches(REG_IP, source) || Pattern.matches(REG_DOMAIN, source));
    }
}
