/*
 * System tab, at page index 2, of the notification pages; it uses the helper key
 * "message_center_helper_system" for cached loads, network requests and start-position resets.
 * register reads the system-notification cache for the current identity, installs the general
 * notice parser and comparer, and parses that cache into cacheList. onRefresh shows the header as
 * refreshing and resets the offset before requesting again.
 */
package com.pelmedex.fragment;

import com.pelmedex.ActivityBase;
import com.pelmedex.bean.INotice;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.NotificationBaseFragment;

import java.util.List;

public class SystemNotificationFragment extends NotificationBaseFragment{
    
    public static IFragment newInstance(){
        return new SystemNotificationFragment();
    }

    @Override
    protected void register() {
        String cacheData = getCacheData(cacheDataCtrl);
        
        setParseBehavior(new ParseNoticeList());
        setCompareBehavior(new CompareNewNotice());
        // The parser set two lines above must already be in place, because parseBehavior is used
        // here.
        cacheList = (List<INotice>)parseBehavior.parseList(cacheData);
    }

    @Override
    protected String getCacheData(CacheDataCtrl cacheDataCtrl) {
        return cacheDataCtrl.getCacheData(CacheDataCtrl.CacheType.SystemNotification_Cache, getIdentity());
    }

    @Override
    protected void requestNotificationWithCache() {
        helper.requestNotificationWithCache("message_center_helper_system");
        ((ActivityBase)getActivity()).showLoading();
    }

    @Override
    public List<?> getNoticeList() {
        return list;
    }

    @Override
    public int getPageIndex() {
        return 2;
    }

    @Override
    public void onRefresh() {
        updateHeadView(true);
        setStartPosition("message_center_helper_system", true);
        helper.requestNotification("message_center_helper_system");
        isOnRefresh = true;
    }
}
