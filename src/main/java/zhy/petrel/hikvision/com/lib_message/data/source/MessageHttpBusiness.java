/*
 * Sends the history-notice request. It packs the device id, page number, page size and a json mime
 * type into request params. It fills the getHistoryNotices URL template with the common base URL
 * and hands both to the shared HTTP executor, which reports to the caller's handler.
 */
package zhy.petrel.hikvision.com.lib_message.data.source;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;

public class MessageHttpBusiness {

  /**
   * Created when the class loads; getInstance returns this same object every time.
   */
  private static final MessageHttpBusiness httpBusiness = new MessageHttpBusiness();

  public static MessageHttpBusiness getInstance() {
    return httpBusiness;
  }

  public void getHistoryNotices(String deviceId, int curPage, int pageSize, TextHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("deviceId", deviceId);
    params.put("curPage", curPage);
    params.put("numPerPage", pageSize);
    params.put("mimeType", "json");
    String url = String.format(ConstantsUrl.URL.getHistoryNotices, ConstantsUrl.URL.getCommon_url());
    AsyncHttpExecute.getIns().execute(url, params, responseHandler);
  }
}
