/*
 * Person tab, at page index 0, of the notification pages; it uses the helper key
 * "message_center_helper_person" for cached loads, network requests and start-position resets.
 * register reads the person-notification cache for the current identity, installs the
 * person-notice parser and comparer, and parses that cache into cacheList. onRefresh shows the
 * header as refreshing and resets the offset before requesting fresh data.
 */
package com.pelmedex.fragment;

import com.pelmedex.ActivityBase;
import com.pelmedex.bean.INotice;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.NotificationBaseFragment;

import java.util.List;

public class PersonNotificationFragment extends NotificationBaseFragment{
    
    public static IFragment newInstance(){
        return new PersonNotificationFragment();
    }

    @Override
    protected void register() {
        String cacheData = getCacheData(cacheDataCtrl);
        
        setParseBehavior(new ParsePersonNoticeList());
        setCompareBehavior(new CompareNewPersonNotice());
        // parseBehavior is read right after setParseBehavior, so the parser has to be installed
        // before this parse.
        cacheList = (List<INotice>)parseBehavior.parseList(cacheData);
    }
    
    @Override
    protected String getCacheData(CacheDataCtrl cacheDataCtrl){
        return cacheDataCtrl.getCacheData(CacheDataCtrl.CacheType.PersonNotification_Cache, getIdentity());
    }

    @Override
    protected void requestNotificationWithCache() {
        helper.requestNotificationWithCache("message_center_helper_person");
        ((ActivityBase)getActivity()).showLoading();
    }

    @Override
    public List<?> getNoticeList() {
        return list;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public void onRefresh() {
        updateHeadView(true);
        // The offset goes back to the start before the request; isOnRefresh is set only after the
        // request call.
        setStartPosition("message_center_helper_person", true);
        helper.requestNotification("message_center_helper_person");
        isOnRefresh = true;
    }
}
