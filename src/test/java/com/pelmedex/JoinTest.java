package com.pelmedex;

import static com.pelmedex.AccountTest.click;
import static com.pelmedex.AccountTest.signIn;
import static com.pelmedex.AccountTest.type;
import static com.pelmedex.AccountTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens the left menu starts that nothing in the first commit started, reached from the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest extends WithBackend {
	/** Signs in, opens the left menu and taps its entry; gives the screen the entry starts. */
	private Activity fromMenu(int entry, String screen) throws Exception {
		signIn();
		return SocialTest.menu(entry, screen);
	}

	@Test
	public void aCommunityIsCreatedFromTheMenu() throws Exception {
		Activity create = fromMenu(15, "CreateActivity");
		type(create, R.id.social_name_et, "新建社区");
		type(create, R.id.social_summary_et, "新社");
		click(create, R.id.create_btn);
		waitFor(() -> create.isFinishing());
		boolean found = false;
		for (State.Social social : state.socials.values())
			found |= social.listname.equals("新建社区");
		assertTrue(found);
	}
}
