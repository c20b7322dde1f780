/*
 * Space list page at index 1 that passes the type "1" to the shared space helper for cached and
 * network loads, and to setStartPosition when the offset is reset. register subscribes this
 * fragment to messages of type "1", "project_add_space" and "project_quit_space", and installs the
 * project item click listener and the default space comparer. getList hands back the base
 * fragment's list itself.
 */
package com.pelmedex.fragment;

import com.pelmedex.bean.Space;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.SpaceBaseFragment;
import com.pelmedex.util.MsgSender;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends SpaceBaseFragment{
    
    public static IFragment newInstance(){
        return new ProjectFragment();
    }

    @Override
    public void register() {
        List<String> types = new ArrayList<String>();
        types.add("1");
        types.add("project_add_space");
        types.add("project_quit_space");
        MsgSender.setOnMsgListener(this, types);
        
        setOnItemClickListener(new ProjectItemClickListener());
        setCompareBehavior(new MyCompareBehavior());
    }

    @Override
    public void requestSpacesWithCache() {
        helper.requestSpacesWithCache("1");
    }

    @Override
    public void requestSpaces() {
        helper.requestSpaces("1");
    }

    @Override
    public void setStartPositionToZero() {
        setStartPosition("1", true);
    }

    @Override
    public List<Space> getList() {
        return list;
    }

    @Override
    public int getPageIndex() {
        return 1;
    }

}
