/*
 * Overrides the two hooks that SenderMainActivity.onCreate calls, so all three tabs host
 * ReceiveInvitationActivity under its own title.
 */
package com.pelronex.main;

import com.pelronex.tabs.ReceiveInvitationActivity;

/** Received invitations: SenderMainActivity's tabs over ReceiveInvitationActivity. */
public class ReceiverMainActivity extends SenderMainActivity {

	@Override
	protected Class<?> childClass() {
		return ReceiveInvitationActivity.class;
	}

	@Override
	protected String title() {
		return "收到的邀请";
	}
}
