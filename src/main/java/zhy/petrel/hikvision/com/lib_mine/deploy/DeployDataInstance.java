/*
 * Keeps one IndoorDevice in a lazily created, process-wide holder; setData replaces it, and
 * getData returns null until something is set.
 */
package zhy.petrel.hikvision.com.lib_mine.deploy;

import cybeza.isms.hikvision.com.zhyjtalklib.IndoorDevice;

public class DeployDataInstance {

    private static DeployDataInstance instance = null;
    private IndoorDevice mIndoorDevice;

    private DeployDataInstance() {}

    public static DeployDataInstance getIns() {
        if (instance == null) {
            instance = new DeployDataInstance();
        }
        return instance;
    }

    public void setData(IndoorDevice indoorDevice) {
        mIndoorDevice = indoorDevice;
    }

    public IndoorDevice getData() {
        return mIndoorDevice;
    }
}
