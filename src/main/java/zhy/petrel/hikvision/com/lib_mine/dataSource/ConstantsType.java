/*
 * Holds the string codes handed to data-source failure callbacks: network, JSON and unknown
 * errors, plus two server status codes.
 */
package zhy.petrel.hikvision.com.lib_mine.dataSource;

public class ConstantsType {

    public static final String NET_WORK_ERROR = "999";
    public static final String ERROR_DATA_JSON = "997";
    public static final String ERROR_DATA_UNKNOW = "998";
    public static final String ERROR_DATA_201 = "201";
    public static final String ERROR_DATA_207 = "207";

}
