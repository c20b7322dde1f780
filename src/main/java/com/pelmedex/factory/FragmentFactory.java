/*
 * Groups small factories, one per fragment screen. Each returns whatever that fragment's static
 * newInstance returns, so code holding only an IFragmentFactory can build a screen without naming
 * the fragment class. The factories are inner, non-static classes, so creating one needs an
 * enclosing instance, for example new FragmentFactory().new OrgFactory(). No factory keeps state.
 * Each call simply forwards to newInstance.
 */
package com.pelmedex.factory;

import com.pelmedex.fragment.ActivityFragment;
import com.pelmedex.fragment.AllMemberFragment;
import com.pelmedex.fragment.AtMeCommentFragment;
import com.pelmedex.fragment.AtMeContentFragment;
import com.pelmedex.fragment.CommentMeReceiveFragment;
import com.pelmedex.fragment.CommentMeSendFragment;
import com.pelmedex.fragment.CompletedTodo;
import com.pelmedex.fragment.ContactMemberFragment;
import com.pelmedex.fragment.FocusMemberFragment;
import com.pelmedex.fragment.GroupFragment;
import com.pelmedex.fragment.MyReceivedApprovalFragment;
import com.pelmedex.fragment.MySendedApprovalFragment;
import com.pelmedex.fragment.NotCompletedTodo;
import com.pelmedex.fragment.OrgFragment;
import com.pelmedex.fragment.PersonNotificationFragment;
import com.pelmedex.fragment.ProjectFragment;
import com.pelmedex.fragment.SocialNotificationFragment;
import com.pelmedex.fragment.SystemNotificationFragment;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.contact.LinkOrgFragment;
import com.pelmedex.fragment.contact.LinkerFragment;

public class FragmentFactory {

	/**
	 * 新事件
	 */
	public class ActivityFactory implements IFragmentFactory {
		/**
		 * Forwards to the fragment's own static newInstance, so any setup that fragment needs
		 * stays in that class.
		 */
		public IFragment newInstance() {
			return ActivityFragment.newInstance();
		}
	}

	/**
	 * 组织
	 */
	public class GroupFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return GroupFragment.newInstance();
		}

	}

	/**
	 * 项目
	 */
	public class ProjectFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return ProjectFragment.newInstance();
		}

	}

	/**
	 * 联系人工厂
	 */
	public class LinkerFactory implements IFragmentFactory {

		@Override
		public IFragment newInstance() {
			return LinkerFragment.newInstance();
		}

	}

	/**
	 * 公司工厂
	 */
	public class OrgFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return OrgFragment.newInstance();
		}

	}

	/**
	 * 所有成员fragment
	 */
	public class AllMemberFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return AllMemberFragment.newInstance();
		}

	}

	/**
	 * 进入联系人下的所有组织fragment
	 */
	public class LinkContactOrgFactory implements IFragmentFactory {

		/**
		 * Builds the organization list shown under contacts, which is LinkOrgFragment from the
		 * contact package and not OrgFragment.
		 */
		public IFragment newInstance() {
			return LinkOrgFragment.newInstance();
		}

	}

	/**
	 * 进入我的关注成员fragment
	 */
	public class FocusMemberFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return FocusMemberFragment.newInstance();
		}

	}

	/**
	 * 进入联系人
	 */
	public class ContactMemberFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return ContactMemberFragment.newInstance();
		}

	}

	/**
	 * 私聊的专属fragment
	 */
	public class PersonNotificationFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return PersonNotificationFragment.newInstance();
		}

	}

	/**
	 * 系统类型消息fragment
	 */
	public class SystemNotificationFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return SystemNotificationFragment.newInstance();
		}

	}

	/**
	 * 我发出的评论fragment
	 */
	public class CommentMeSendedFactory implements IFragmentFactory {

		/**
		 * The class name says Sended but the fragment it builds is CommentMeSendFragment. Both
		 * names are needed when searching for usages.
		 */
		public IFragment newInstance() {
			return CommentMeSendFragment.newInstance();
		}

	}

	/**
	 * 收到的评论fragment
	 */
	public class CommentMeReceivedFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return CommentMeReceiveFragment.newInstance();
		}
	}

	/**
	 * 收到的提到的人fragment
	 */
	public class SocialNotificationFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return SocialNotificationFragment.newInstance();
		}

	}

	/**
	 * 收到的at的评论fragment
	 */
	public class AtMeCommentFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return AtMeCommentFragment.newInstance();
		}

	}

	/**
	 * 收到的at的微博fragment
	 */
	public class AtMeContentFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return AtMeContentFragment.newInstance();
		}

	}

	/**
	 * 待完成的
	 */
	public class NotCompletedTodoFactory implements IFragmentFactory {

		/**
		 * NotCompletedTodo and CompletedTodo are built the same way as the other screens, and
		 * their newInstance results are used as IFragment.
		 */
		public IFragment newInstance() {
			return NotCompletedTodo.newInstance();
		}

	}

	/**
	 * 已完成的
	 */
	public class CompletedTodoFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return CompletedTodo.newInstance();
		}

	}

	/**
	 * 我发出的请求
	 */
	public class MySendedApprovalFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return MySendedApprovalFragment.newInstance();
		}

	}

	/**
	 * 我收到的审批
	 */
	public class MyReceivedApprovalFactory implements IFragmentFactory {

		public IFragment newInstance() {
			return MyReceivedApprovalFragment.newInstance();
		}

	}

	/**
	 * fragment构造工厂方法接口
	 */
	public interface IFragmentFactory {
		/**
		 * The single method every factory here implements. It returns a fragment typed as
		 * IFragment, so callers never see the concrete fragment class.
		 */
		public IFragment newInstance();
	}
}
