package zhy.petrel.hikvision.com.lib_common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.PasswordLevelUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void passwordLevels() {
        PasswordLevelUtil util = PasswordLevelUtil.getIns();
        // 危险: 太短、只有一种字符、与用户名相同或反序相同
        assertEquals(PasswordLevelUtil.LEVEL_DANGEROUS, util.computePwLevel("13800000001", "Ab1234"));
        assertEquals(PasswordLevelUtil.LEVEL_DANGEROUS, util.computePwLevel("13800000001", "12345678"));
        assertEquals(PasswordLevelUtil.LEVEL_DANGEROUS, util.computePwLevel("abcd1234", "4321dcba"));
        // 数字加一种字母为低, 特殊字符加一种或大小写字母为中, 三种以上为高
        assertEquals(PasswordLevelUtil.LEVEL_LOW, util.computePwLevel("13800000001", "abc12345"));
        assertEquals(PasswordLevelUtil.LEVEL_MID, util.computePwLevel("13800000001", "abc#defg"));
        assertEquals(PasswordLevelUtil.LEVEL_MID, util.computePwLevel("13800000001", "abcDEFGH"));
        assertEquals(PasswordLevelUtil.LEVEL_HIGH, util.computePwLevel("13800000001", "Abc12345"));
    }

    @Test
    public void configKeepsAddressesAndFeedsParkConfig() {
        Config config = Config.getIns();
        config.setServerAddress("");
        assertNull(config.getQRPicFullAddress());
        config.setServerAddress("127.0.0.1");
        config.setServerPort("8443");
        assertEquals("https://127.0.0.1:8443/msp/mobile/getPic", config.getQRPicFullAddress());

        config.setName("张伟");
        config.setUserPhone("13800000001");
        assertEquals("张伟", com.pelnezo.application.Config.getIns().getPersonName());
        assertEquals("13800000001", com.pelnezo.application.Config.getIns().getName());

        config.setLogsIndex(9);
        assertEquals(9, config.getLogsIndex());
        config.setLogsIndex(10);
        assertEquals(0, config.getLogsIndex());
    }
}
