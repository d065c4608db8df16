package zhy.petrel.hikvision.com.lib_common.widget.refreshlayout;

/**
 * Description ：下拉刷新监听
 */
public abstract class MaterialRefreshListener {

    /**
     * 用户下拉松手后调用，处理完后调用 {@link MaterialRefreshLayout#finishRefresh()}
     */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /**
     * 刷新结束 ({@link MaterialRefreshLayout#finishRefresh()}) 后调用
     */
    public void onfinish() {
    }
}
