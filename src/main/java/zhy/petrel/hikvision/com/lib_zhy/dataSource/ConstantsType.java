/*
 * String failure codes handed to the data-source callbacks' onFailure, one per kind of failure.
 */
package zhy.petrel.hikvision.com.lib_zhy.dataSource;

public class ConstantsType {

    public static final String ERROR_DATA_201 = "201";
    public static final String ERROR_DATA_UNKNOW = "998";
    public static final String ERROR_DATA_JSON = "997";
    public static final String NET_WORK_ERROR = "999";
}
