/*
 * Configures the shared comment list for received comments. It sets the click and comparison
 * behaviors, and uses the "comment_me_helper_receive" key for cached and network requests and for
 * resetting the start position.
 */
package com.pelmedex.fragment;

import com.pelmedex.fragment.base.CommentMeBaseFragment;
import com.pelmedex.fragment.base.IFragment;

public class CommentMeReceiveFragment extends CommentMeBaseFragment {

    public static IFragment newInstance() {
        return new CommentMeReceiveFragment();
    }

    @Override
    public void register() {
        setOnItemClickListener(new MyReceivedCommentOnItemClickListener());
        setCompareBehavior(new MyCompareBehavior());
        // Rows show the commenter's name and head, as the @我 comments do.
        adapter.setListType(2);
    }

    @Override
    public void requestCommentsWithCache() {
        helper.requestCommentsWithCache("comment_me_helper_receive");
    }

    @Override
    public void requestComments() {
        helper.requestComments("comment_me_helper_receive");
    }

    @Override
    public void setStartPositionToZero() {
        // Passing true resets this key's offset to the first page.
        setStartPosition("comment_me_helper_receive", true);
    }
}
