/*
 * Generic callback for asynchronous results: onSuccess carries a typed result, and onError carries
 * an integer code with a message.
 */
package zhy.petrel.hikvision.com.lib_login.data;

public interface InfoCallback<T> {

    void onSuccess(T result);

    void onError(int errorCode, String errorMsg);
}
