/*
 * Returns a FilePC for a FilePCParam argument and null for any other argument, including null.
 */
package zhy.petrel.hikvision.com.lib_common.component;

public class PlayComponentFactory {
    public static IPlayComponent createPlayComponent(BasePCParam param) {
        return param instanceof FilePCParam ? new FilePC(param) : null;
    }
}
