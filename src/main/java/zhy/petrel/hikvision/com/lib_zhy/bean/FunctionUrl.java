/*
 * Holds the three addresses returned under Params by the function-URL request; fastjson fills the
 * fields through these setters when RemoteZhyDataSource.getFunctionUrl parses the reply.
 */
package zhy.petrel.hikvision.com.lib_zhy.bean;

public class FunctionUrl {
    private String findCarUrl;
    private String payUrl;
    private String orderUrl;

    public String getFindCarUrl() {
        return findCarUrl;
    }

    public void setFindCarUrl(String findCarUrl) {
        this.findCarUrl = findCarUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }
}
