package com.tj.feige.app;

import android.widget.ExpandableListView;

import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.core.model.PeerGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

	@Test
	public void mainScreenListsOwnUserInSelfGroup() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		waitFor(() -> main.userAdapter != null);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.user_list);
		// The own-user group is expected last, so it is read at index getGroupCount() - 1.
		PeerGroup self = (PeerGroup) list.getExpandableListAdapter().getGroup(list.getExpandableListAdapter().getGroupCount() - 1);
		assertEquals("自已", self.getName());
		PeerAddress user = (PeerAddress) self.getMembers().get(0);
		assertEquals("127.0.0.1", user.getIp());
		assertEquals(AppConfig.getInstance(main.getApplicationContext()).getLocalName(), user.getName());
	}
}
