package zhy.petrel.hikvision.com.lib_login.data.bean;

/**
 * 注册校验返回的萤石信息 ezvizMsg.result, 目前不读取其中字段
 */
public class EzvizResult {
}
