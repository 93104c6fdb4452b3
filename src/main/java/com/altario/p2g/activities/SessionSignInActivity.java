/*
 * Supplies the fragment for the inherited authentication screen; createFragmentFor returns a new
 * SessionSignInFragmentFragment whatever sign-on action or user it is given.
 */
package com.altario.p2g.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.altario.CircularData.p2g.data.SocialUser;
import com.altario.p2g.fragments.SessionSignInFragmentFragment;
import com.altario.p2g.gui.misc.SocialSignOnActionEnum;

public class SessionSignInActivity extends AuthenticationActivity {
	
	@Override
	public void onCreate(Bundle instance){
		super.onCreate(instance);
	}

    @Override
	protected Fragment createFragmentFor(SocialSignOnActionEnum signOnAction, SocialUser user){
		
		SessionSignInFragmentFragment newFragment = SessionSignInFragmentFragment.newInstance();
		return newFragment;
	}
}
