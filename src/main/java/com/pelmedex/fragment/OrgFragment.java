/*
 * Space list page at index 0 that passes the type "0" to the shared space helper for cached and
 * network loads, and to setStartPosition when the offset is reset. register subscribes this
 * fragment to messages of type "0", "org_add_space" and "org_quit_space", and installs the org
 * item click listener and the default space comparer. getList hands back the base fragment's list
 * itself, not a copy.
 */
package com.pelmedex.fragment;

import com.pelmedex.bean.Space;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.SpaceBaseFragment;
import com.pelmedex.util.MsgSender;

import java.util.ArrayList;
import java.util.List;

public class OrgFragment extends SpaceBaseFragment{
    
    public static IFragment newInstance(){
        return new OrgFragment();
    }

    @Override
    public void register() {
        List<String> types = new ArrayList<String>();
        types.add("0");
        types.add("org_add_space");
        types.add("org_quit_space");
        MsgSender.setOnMsgListener(this, types);
        
        setOnItemClickListener(new OrgItemClickListener());
        setCompareBehavior(new MyCompareBehavior());
        
    }

    @Override
    public void requestSpacesWithCache() {
        helper.requestSpacesWithCache("0");
    }

    @Override
    public void setStartPositionToZero() {
        setStartPosition("0", true);
    }

    @Override
    public void requestSpaces() {
        helper.requestSpaces("0");
    }

    @Override
    public List<Space> getList() {
        return list;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }
}
