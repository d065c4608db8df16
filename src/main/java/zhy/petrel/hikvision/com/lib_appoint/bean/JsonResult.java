/*
 * Holds a reply that carries only a status code and a description.
 */
package zhy.petrel.hikvision.com.lib_appoint.bean;

/**
 * 只含状态与描述的返回信息
 */
public class JsonResult {
    private int Status;
    private String Description;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }
}
