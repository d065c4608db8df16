/*
 * Robolectric tests pin common-library rules: password strength grading, Config address building
 * and log-index wrapping together with its mirroring into the other module's Config, and
 * RecordComponent writing, including rollover to a new file at 512 MiB and reporting a failed
 * write through getLastError.
 */
package zhy.petrel.hikvision.com.lib_common;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import zhy.petrel.hikvision.com.lib_common.component.IRecordComponent;
import zhy.petrel.hikvision.com.lib_common.component.PCErrorCode;
import zhy.petrel.hikvision.com.lib_common.component.RecordComponent;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.PasswordLevelUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void passwordLevels() {
        PasswordLevelUtil util = PasswordLevelUtil.getIns();
        // 危险: 太短、只有一种字符、与用户名相同或反序相同
        assertEquals(PasswordLevelUtil.LEVEL_DANGEROUS, util.computePwLevel("13800000001", "Ab1234"));
        assertEquals(PasswordLevelUtil.LEVEL_DANGEROUS, util.computePwLevel("13800000001", "12345678"));
        // The password is the user name reversed.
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
        // An empty server address gives null instead of a malformed URL.
        assertNull(config.getQRPicFullAddress());
        config.setServerAddress("127.0.0.1");
        config.setServerPort("8443");
        assertEquals("https://127.0.0.1:8443/msp/mobile/getPic", config.getQRPicFullAddress());

        config.setName("张伟");
        config.setUserPhone("13800000001");
        // The two setters land in differently named fields: name becomes personName and the user
        // phone becomes name.
        assertEquals("张伟", com.pelnezo.application.Config.getIns().getPersonName());
        assertEquals("13800000001", com.pelnezo.application.Config.getIns().getName());

        config.setLogsIndex(9);
        assertEquals(9, config.getLogsIndex());
        // The index wraps at 10, so stored values stay in 0 to 9.
        config.setLogsIndex(10);
        assertEquals(0, config.getLogsIndex());
    }

    @Test
    public void recordingKeepsItsHeaderSwitchesFileAt512MiBAndReportsWriteErrors() throws Exception {
        // 存储卡挂载, 剩余 1 GiB
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2^18 available blocks of 4 KiB is 1 GiB free, enough for recording to proceed.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File first = new File(dir, "rec1.mp4");
        final File second = new File(dir, "rec2.mp4");
        RecordComponent recorder = new RecordComponent();
        recorder.setRecordExceptionListener(new IRecordComponent.IRecordStatusListener() {
            @Override
            public void onNoSapce() {
            }

            @Override
            public String filePathOfSwitchingRecordForPlayComponent() {
                return second.getPath();
            }
        });
        try {
            // The header is written first, so the file reads "HEADDATA" after one chunk.
            assertTrue(recorder.startRecord(first.getPath(), "HEAD".getBytes(), 4, null));
            assertTrue(recorder.inputData("DATA".getBytes(), 4));
            assertEquals("HEADDATA", new String(Files.readAllBytes(first.toPath())));

            // 文件到 512 MiB 后, 定时检查换到监听给的新文件, 之后的数据写进新文件
            try (RandomAccessFile file = new RandomAccessFile(first, "rw")) {
                // Extending the file reaches the 512 MiB threshold without writing that much data.
                file.setLength(512L * 1024 * 1024);
            }
            // Feed a chunk every 100 ms for up to 5 seconds so the timed check can switch files;
            // the loop stops as soon as the second file exists, so it holds only the chunk written
            // after the switch.
            long end = System.currentTimeMillis() + 5000;
            while (!second.exists() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                assertTrue(recorder.inputData("MORE".getBytes(), 4));
            }
            assertEquals("MORE", new String(Files.readAllBytes(second.toPath())));
            assertTrue(recorder.stopRecord());

            // 写不进的路径: 返回失败并记下读写错误
            assertTrue(recorder.startRecord(new File(dir, "none/rec3.mp4").getPath(), new byte[0], 0, null));
            assertFalse(recorder.inputData("DATA".getBytes(), 4));
            assertEquals(PCErrorCode.ERROR_RECORD__IO, recorder.getLastError());
        } finally {
            // Stop and delete even if an assertion failed, so no open file or 512 MiB file
            // remains.
            recorder.stopRecord();
            first.delete();
        }
    }
}
