/*
 * Rates a password against a user name on a scale from LEVEL_DANGEROUS to LEVEL_HIGH.
 * computePwLevel first rejects empty, short, name-derived or single-kind passwords. It then tries
 * the two-kind patterns in isPwLevelLow and then isPwLevelMid, and rates anything left over as
 * high. Callers reach the single instance through getIns, and getReverseStr reuses one static
 * buffer.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.utils.RegExpUtil;

/**
 * 密码级别相关逻辑
 */
public class PasswordLevelUtil {

    /**
     * 正则表达式：验证密码
     */
    //数字和特殊字符
    private static final String REG_NUM_AND_SPECIAL_CHAR = "^(?![0-9]+$)" +
            "(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)" +
            "[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、" +
            "0-9]+$";

    //大写字母和特殊字符
    private static final String REG_SPECIAL_AND_HIGHER_CHAR = "^(?![A-Z]+$)" +
            "(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)" +
            "[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、" +
            "A-Z]+$";
    //小写字母和特殊字符
    private static final String REG_SPECIAL_AND_LOWER_CHAR = "^(?![a-z]+$)" +
            "(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)" +
            "[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、" +
            "a-z]+$";

    //数字和大写字母
    private static final String REG_NUM_AND_HIGHER_CHAR = "^(?![0-9]+$)(?![A-Z]+$)[0-9A-Z]+$";

    //数字和小写字母
    private static final String REG_NUM_AND_LOWER_CHAR = "^(?![a-z]+$)(?![0-9]+$)[0-9a-z]+$";

    //大写字母和小写字母
    private static final String REG_HIGHER_AND_LOWER_CHAR = "^(?![A-Z]+$)(?![a-z]+$)[a-zA-Z]+$";

    /**
     * 危险密码
     */
    public static final int LEVEL_DANGEROUS = -1;

    /**
     * 低级密码
     */
    public static final int LEVEL_LOW = 0;

    /**
     * 中级密码
     */
    public static final int LEVEL_MID = 1;

    /**
     * 密码级别：安全
     */
    public static final int LEVEL_HIGH = 2;

    /**
     * Reused by getReverseStr for every reversal instead of allocating a new buffer; it is static,
     * so every caller shares it.
     */
    private static StringBuffer sBuffer = new StringBuffer();

    /**
     * Holder class: the JVM creates INSTANCE only when getIns first touches this class, giving
     * lazy creation without explicit locking.
     */
    private static class InstanceHolder {
        private final static PasswordLevelUtil INSTANCE = new PasswordLevelUtil();
    }

    /**
     * 获取实例
     */
    public static PasswordLevelUtil getIns() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 计算密码级别
     *
     * @param userName 用户名
     * @param password 密码
     * @return 密码级别
     */
    public int computePwLevel(String userName, String password) {
        // The first matching branch decides the level, so the order of the checks matters: a short
        // mixed password like "ab1" stops at the dangerous branch before any pattern is tried.
        int pwLevel = LEVEL_HIGH;

        /**
         * 危险的密码
         * 密码为空
         * 密码长度小于８位
         * 密码和用户名相同
         * 密码和用户名反序相同
         * 密码只包含一种字符
         */
        if (TextUtils.isEmpty(password)
                || (8 > password.length())
                || password.equals(userName)
                || password.equals(getReverseStr(userName))
                || RegExpUtil.isNum(password)
                || RegExpUtil.isHigherEngCharater(password)
                || RegExpUtil.isLowwerEngCharater(password)
                || RegExpUtil.isSpecialChar(password)) {
            // The length test comes before the equals and pattern checks, and || stops at the
            // first true term, so a 5-character password never reaches the user-name comparisons.
            pwLevel = LEVEL_DANGEROUS;
        } else if ((8 <= password.length()) && isPwLevelLow(password)) {//数字和字母两种组合
            // Digits plus a single letter case, with at least one of each: "abc12345" or
            // "ABC12345" ends here.
            pwLevel = LEVEL_LOW;
        } else if ((8 <= password.length()) && isPwLevelMid(password)) {//其他任意两种组合
            // Reached by a listed special character mixed with one other kind, or by both letter
            // cases alone: "Abcdefgh" and "abcd@#$%" rate mid.
            pwLevel = LEVEL_MID;
        } else {//否则符合最高密码组合规则
            // A password that passes the dangerous checks but fits none of the two-kind patterns
            // lands here, such as the three-kind "Abc123@#".
            pwLevel = LEVEL_HIGH;
        }
        return pwLevel;
    }

    /**
     * 数字和小写字母或数字和大写字母两种组合
     */
    private boolean isPwLevelLow(String password) {
        boolean result = false;
        // 数字和小写字母
        Pattern pattern1 = Pattern.compile(REG_NUM_AND_LOWER_CHAR);
        Matcher m1 = pattern1.matcher(password);
        // 数字和大写字母
        Pattern pattern2 = Pattern.compile(REG_NUM_AND_HIGHER_CHAR);
        Matcher m2 = pattern2.matcher(password);
        // The negative lookaheads in each pattern forbid a run of only one kind, so "12345678"
        // fails both patterns even though each character is allowed.
        if (m1.matches() || (m2.matches())) {
            result = true;
        }
        return result;
    }

    /**
     * 特殊字符与其他一种字符，或大小写字母两种组合
     */
    private boolean isPwLevelMid(String password) {
        boolean result = false;
        // 数字和特殊字符
        Pattern pattern1 = Pattern.compile(REG_NUM_AND_SPECIAL_CHAR);
        Matcher m1 = pattern1.matcher(password);
        // 大写字母和特殊字符
        Pattern pattern2 = Pattern.compile(REG_SPECIAL_AND_HIGHER_CHAR);
        Matcher m2 = pattern2.matcher(password);
        // 小写字母和特殊字符
        Pattern pattern3 = Pattern.compile(REG_SPECIAL_AND_LOWER_CHAR);
        Matcher m3 = pattern3.matcher(password);
        // 大写字母和小写字母
        Pattern pattern4 = Pattern.compile(REG_HIGHER_AND_LOWER_CHAR);
        Matcher m4 = pattern4.matcher(password);
        // The special set is exactly the one written in the patterns; a mark outside it, such as
        // "!", makes all three special-character patterns fail.
        if (m1.matches() || m2.matches() || m3.matches() || m4.matches()) {
            result = true;
        }
        return result;
    }

    /**
     * 倒序字符串
     */
    private String getReverseStr(String value) {
        // Clearing the shared buffer first keeps text from an earlier call out of the result;
        // "admin" yields "nimda".
        sBuffer.setLength(0);
        return sBuffer.append(value).reverse().toString();
    }

}
