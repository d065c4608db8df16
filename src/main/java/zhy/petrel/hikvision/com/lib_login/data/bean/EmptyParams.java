/*
 * Fieldless type used as the InfoCallback result when a call returns no payload, as with
 * sendSmsCode, resetPassword and changePhone.
 */
package zhy.petrel.hikvision.com.lib_login.data.bean;

public class EmptyParams {
}
