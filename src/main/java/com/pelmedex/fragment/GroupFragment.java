/*
 * Configures the shared space list for spaces of type "2". It subscribes to that type and to the
 * add and quit space messages, installs its click and comparison behaviors, and sends paged and
 * cached requests through the helper.
 */
package com.pelmedex.fragment;

import com.pelmedex.bean.Space;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.SpaceBaseFragment;
import com.pelmedex.util.MsgSender;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends SpaceBaseFragment {

    public static IFragment newInstance() {
        return new GroupFragment();
    }

    @Override
    public void register() {
        List<String> types = new ArrayList<String>();
        // The key "2" is used throughout this class: as a message type here, as the helper's
        // request key, as the start-position key and as the page index.
        types.add("2");
        types.add("group_add_space");
        types.add("group_quit_space");
        MsgSender.setOnMsgListener(this, types);

        setOnItemClickListener(new GroupItemClickListener());
        setCompareBehavior(new MyCompareBehavior());
    }

    @Override
    public void requestSpacesWithCache() {
        helper.requestSpacesWithCache("2");
    }

    @Override
    public void requestSpaces() {
        helper.requestSpaces("2");
    }

    @Override
    public void setStartPositionToZero() {
        setStartPosition("2", true);
    }

    @Override
    public List<Space> getList() {
        return list;
    }

    @Override
    public int getPageIndex() {
        return 2;
    }

}
