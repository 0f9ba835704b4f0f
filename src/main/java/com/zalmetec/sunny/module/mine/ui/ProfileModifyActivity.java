/*
 * Edits one profile field chosen by the "type" extra (1 nickname, 2 mobile, 3 sex, 4 recharge
 * amount). The new value goes back to the caller as the "result" extra, with type as the result
 * code. Types other than 3 use a length-limited text box. Type 3 shows male and female rows whose
 * arrows mark the choice held in data.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.base.MaxLengthTextWatcher;
import com.zalmetec.sunny.util.ToastDateUtils;

public class ProfileModifyActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentInput;

	private View sexContainer;

	private View maleContainer;

	private View femaleContainer;

	private View maleArrow;

	private View femaleArrow;

	/**
	 * 1-based index into fieldTitles and maxLengths; it defaults to 1 when the extra is absent.
	 */
	private int type;

	private String data;

	private String[] fieldTitles = { "昵称", "手机号", "性别", "充值金额" };

	/**
	 * Limit per type; the 0 for sex is never read because type 3 skips the text box. For example,
	 * type 2 (mobile) allows 11 characters.
	 */
	private int[] maxLengths = { 10, 11, 0, 8 };

	private final int saveMenuId = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		type = intent.getIntExtra("type", 1);
		data = intent.getStringExtra("data");

		setContentView(R.layout.activity_profile_mod);

		contentInput = (EditText) findViewById(R.id.et_profile);
		sexContainer = findViewById(R.id.container_sex);
		maleContainer = findViewById(R.id.container_male);
		femaleContainer = findViewById(R.id.container_female);
		maleArrow = findViewById(R.id.arrow_male);
		femaleArrow = findViewById(R.id.arrow_female);
		maleContainer.setOnClickListener(this);
		femaleContainer.setOnClickListener(this);

		setupField(type, data);
	}

	private void setupField(int type, String data) {
		if (type == 3) {
			sexContainer.setVisibility(View.VISIBLE);
			contentInput.setVisibility(View.GONE);
			// Any value other than "男" marks female; data must be non-null here.
			if (data.equals("男")) {
				femaleArrow.setVisibility(View.INVISIBLE);
				maleArrow.setVisibility(View.VISIBLE);
			} else {
				femaleArrow.setVisibility(View.VISIBLE);
				maleArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			contentInput.setText(data);
			sexContainer.setVisibility(View.GONE);
			contentInput.setVisibility(View.VISIBLE);
			// The limit is picked with a 1-based type, e.g. type 1 gives maxLengths[0] = 10.
			contentInput.addTextChangedListener(new MaxLengthTextWatcher(maxLengths[type - 1], contentInput));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem save = menu.add(Menu.NONE, saveMenuId, 1, "修改").setIcon(getResources().getDrawable(R.drawable.ic_cab_done_holo_dark));
		save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case saveMenuId:
			Intent intent = new Intent();

			// Sex returns the current selection unchecked. Text fields refuse empty input: that
			// break skips finish, so the screen stays open.
			if (type == 3) {// 性别
				intent.putExtra("result", data);
				setResult(type, intent);
			} else {
				String result = contentInput.getText().toString();
				if (!TextUtils.isEmpty(contentInput.getText().toString())) {
					intent.putExtra("result", result);
					setResult(type, intent);
				} else {
					ToastDateUtils.showToast("请输入内容");
					break;
				}
			}
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected String getPageTitle() {
		// Uses the same 1-based index as maxLengths, e.g. type 4 gives "充值金额".
		return fieldTitles[type - 1];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.container_male:
			maleArrow.setVisibility(View.VISIBLE);
			femaleArrow.setVisibility(View.INVISIBLE);
			data = "男";
			break;

		case R.id.container_female:
			maleArrow.setVisibility(View.INVISIBLE);
			femaleArrow.setVisibility(View.VISIBLE);
			data = "女";
			break;
		}
	}
}
