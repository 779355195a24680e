/*
 * Shows the privacy terms screen with a toolbar that has a resource title and an up arrow; going
 * back simply closes it.
 */
package com.nordetix.forsnapchat.activitys;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nordetix.forsnapchat.R;

/**
 * 隐私条款
 */
public class PrivacyActivity extends BaseActivity {
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_privacy);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
	}

	@Override
	protected void init() {
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
		// calls must stay after it.
		getSupportActionBar().setTitle(getString(R.string.privacy_title_name));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void back() {
		finish();
	}
}
