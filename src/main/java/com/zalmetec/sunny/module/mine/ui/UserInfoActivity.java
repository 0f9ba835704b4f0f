/*
 * Shows and edits the logged-in user's nickname, phone, sex, address and avatar. Row clicks open
 * ProfileModifyActivity or ChangePwdActivity, and the returned strings land in the row subtitles
 * through onActivityResult; the avatar and the address use dialogs within this screen instead. The
 * save menu item builds a CommonUser from the subtitles, compares it with the stored user and,
 * after confirmation, posts it to member/infoChange, whose reply replaces the stored user. The
 * address dialog fills three linked wheels from province_data.xml, where a change in one wheel
 * refills the wheels below it; a picked avatar is uploaded at once.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.global.DialogHelper;
import com.zalmetec.sunny.common.global.LoginUserHelper;
import com.zalmetec.sunny.common.http.HttpConnection;
import com.zalmetec.sunny.common.http.ResultHandler;
import com.zalmetec.sunny.config.AppConfig;
import com.zalmetec.sunny.module.mine.entity.CommonUser;
import com.zalmetec.sunny.util.CityXmlHandler;
import com.zalmetec.sunny.util.FileUtils;
import com.zalmetec.sunny.util.PhotoPicker;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.CircleImageView;
import com.zalmetec.sunny.widget.ClickableListItem;
import com.zalmetec.sunny.widget.wheel.OnWheelChangedListener;
import com.zalmetec.sunny.widget.wheel.WheelView;
import com.zalmetec.sunny.widget.wheel.adapter.ArrayWheelAdapter;
import com.zalmetec.sunny.widget.wheel.entity.CityModel;
import com.zalmetec.sunny.widget.wheel.entity.DistrictModel;
import com.zalmetec.sunny.widget.wheel.entity.ProvinceModel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UserInfoActivity extends BaseActivity implements
		OnClickListener, OnWheelChangedListener {

	/**
	 * The subtitles of these rows hold the edit state: saving reads nickname, sex and address back
	 * from them, while the phone row is only displayed and updated.
	 */
	private ClickableListItem nameItem, telItem, pwdItem, sexItem, addressItem;

	/**
	 * Rebuilt on each save, and read later by the confirm dialog's click handler when it posts.
	 */
	private CommonUser editedUser;
	// 省市区相关
	protected String[] provinces;
	protected String selectedProvince, selectedCity;
	public View photoDialogView, addressDialogView;
	/**
	 * Filled by loadProvinceData and keyed by plain names. A later city or district with the same
	 * name replaces the earlier entry.
	 */
	protected Map<String, String[]> provinceCities = new HashMap<String, String[]>();
	protected Map<String, String[]> cityDistricts = new HashMap<String, String[]>();
	protected Map<String, String> districtZipcodes = new HashMap<String, String>();

	/**
	 * Hold the wheels' current choice; saveAddress reads the province, city and district names.
	 */
	protected String selectedDistrict = "", selectedZipcode = "";
	private WheelView provinceWheel, cityWheel, districtWheel;

	private CircleImageView avatarView;
	/**
	 * Last bitmap returned by PhotoPicker; it is recycled in onDestroy.
	 */
	Bitmap avatarBitmap = null;
	/**
	 * Set on the item clicks that open another screen and cleared in onResume. The photo and
	 * address dialogs leave it unset, as one closed without confirming brings no onResume.
	 * While it is set, the save menu item does nothing.
	 */
	boolean isPicking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);

	}

	/**
	 * A constant variable, so it can serve as the case label in onOptionsItemSelected.
	 */
	private final int saveMenuId = 11;
	private MenuItem saveMenuItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		saveMenuItem = menu.add(Menu.NONE, saveMenuId, 1, "保存").setIcon(
				getResources().getDrawable(R.drawable.ic_cab_save_holo_dark));

		// The save action always sits in the action bar, with its text shown next to the icon
		// where there is room.
		saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	// 选项菜单的点击事件
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case saveMenuId:
			// Ignore save while a screen started from onClick is still open.
			if (isPicking) {
				break;
			}
			CommonUser localUser = LoginUserHelper.getHelper().getUserInfo();
			this.editedUser = new CommonUser();
			this.editedUser.nickName = this.nameItem.getSubTitle().toString();
			// The sex subtitle 男 becomes "1", and any other text becomes "2", the reverse of the
			// mapping in refreshView.
			this.editedUser.sex = this.sexItem.getSubTitle().toString()
					.equals("男") ? "1" : "2";
			this.editedUser.address = this.addressItem.getSubTitle().toString();
			// The stored token is copied so that the posted user carries it.
			this.editedUser.token = localUser.token;
			// CommonUser.equals decides whether anything changed; if the users are equal, only a
			// toast is shown and nothing is posted.
			if (!localUser.equals(this.editedUser)) {
				DialogHelper.showDialog(this, new View.OnClickListener() {
					public void onClick(View v) {
						JSONObject jsonParams = new JSONObject();
						// The edited user is sent under the key user; the confirm click only
						// starts the request, and infoUpdateHandler dismisses the dialog.
						jsonParams.put("user",
								UserInfoActivity.this.editedUser);
						HttpConnection.getConnection().httpPostViaJson(
								"member/infoChange", jsonParams,
								infoUpdateHandler);
					}
				}, null, true, new String[] { "是否保存已修改内容？" });
			} else {
				ToastDateUtils.showToast("无修改内容");
			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private ResultHandler infoUpdateHandler = new ResultHandler() {
		@Override
		protected void onSuccess(String result) {
			try {
				ToastDateUtils.showToast("用户资料修改成功！");
				// The reply body is parsed as a whole CommonUser and stored as the login user, so
				// later getUserInfo calls return the server's values.
				LoginUserHelper.getHelper().setLoginUser(
						JSON.parseObject(
								JSON.parseObject(result).getString("body"),
								CommonUser.class));
				DialogHelper.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(String errorInfo) {
			ToastDateUtils.showToast("用户资料修改失败！");
		}
	};

	@Override
	protected void initViews() {

		nameItem = (ClickableListItem) findViewById(R.id.userinfo_name);
		telItem = (ClickableListItem) findViewById(R.id.userinfo_tel);
		pwdItem = (ClickableListItem) findViewById(R.id.userinfo_pwd);
		sexItem = (ClickableListItem) findViewById(R.id.userinfo_sex);
		addressItem = (ClickableListItem) findViewById(R.id.userinfo_addr);
		nameItem.setOnClickListener(this);
		pwdItem.setOnClickListener(this);
		sexItem.setOnClickListener(this);
		addressItem.setOnClickListener(this);
		this.findViewById(R.id.userinfo_rl_head).setOnClickListener(this);
		avatarView = (CircleImageView) findViewById(R.id.iv_detail_head);
		// Runs last, once every row and the avatar view have been looked up.
		refreshView();
	}

	private void refreshView() {
		CommonUser user = LoginUserHelper.getHelper().getUserInfo();
		// The avatar URL is the configured image base followed by the user's headImage path;
		// default_head is shown while loading, on failure and for an empty URI.
		ImageLoader.getInstance().displayImage(
				AppConfig.imageBaseUrl
						+ LoginUserHelper.getHelper().getUserInfo().headImage,
				avatarView, displayOptions);

		nameItem.setSubTitle(user.nickName);
		telItem.setSubTitle(user.mobile);
		// "1" shows 男, and any other value shows 女.
		sexItem.setSubTitle(user.sex.equals("1") ? "男" : "女");
		addressItem.setSubTitle(user.address);
	}

	@Override
	protected String getPageTitle() {
		return "个人信息";
	}

	@Override
	protected void onResume() {
		// Cleared before the base resume, so saving works again on return from a screen started in
		// onClick.
		isPicking = false;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Head and address clicks open dialogs in this screen, so only the other ids set
		// isPicking. Example: a name click sets it true, startActivityForResult leaves the screen,
		// and onResume clears it when the user comes back.
		isPicking = v.getId() != R.id.userinfo_rl_head && v.getId() != R.id.userinfo_addr;
		// Built on every click but used only by the name, phone and sex cases; their request codes
		// 1, 2 and 3 equal the type extra and match the switch in onActivityResult.
		final Intent i = new Intent(this, ProfileModifyActivity.class);
		switch (v.getId()) {

		case R.id.userinfo_rl_head:
			showPhotoDialog();
			break;
		case R.id.userinfo_name:
			i.putExtra("data", nameItem.getSubTitle());
			i.putExtra("type", 1);
			startActivityForResult(i, 1);
			break;

		case R.id.userinfo_tel:
			i.putExtra("data", telItem.getSubTitle());
			i.putExtra("type", 2);
			startActivityForResult(i, 2);
			break;
		case R.id.userinfo_pwd:
			// The password screen gets the shown phone number and returns no result.
			Intent intent = new Intent(this, ChangePwdActivity.class);
			intent.putExtra("data", telItem.getSubTitle());
			startActivity(intent);
			break;
		case R.id.userinfo_sex:
			i.putExtra("data", sexItem.getSubTitle());
			i.putExtra("type", 3);
			startActivityForResult(i, 3);
			break;
		case R.id.userinfo_addr:
			// A new picker view is inflated on each open, so the wheels are rebuilt and
			// province_data.xml is parsed again every time.
			addressDialogView = LayoutInflater.from(this).inflate(
					R.layout.activity_address, null);
			createAddressPicker(addressDialogView);
			DialogHelper.showDialog(this, new View.OnClickListener() {
				public void onClick(View v) {
					// Confirming changes only the address subtitle; nothing is sent until the save
					// menu item is used.
					UserInfoActivity.this.saveAddress();
					DialogHelper.dismiss();
					UserInfoActivity.this.isPicking = false;
				}
			}, addressDialogView, true, new String[] { "修改常驻地" });
			break;

		}
	}

	private void showPhotoDialog() {
		photoDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_item, null);
		photoDialogView.findViewById(R.id.tv_camera).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each option launches its picker and closes the dialog; the picked image
						// returns through onActivityResult.
						PhotoPicker.openCamera(UserInfoActivity.this);
						DialogHelper.dismiss();
					}
				});
		photoDialogView.findViewById(R.id.tv_gallery).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PhotoPicker.openGallery(UserInfoActivity.this);
						DialogHelper.dismiss();
					}
				});
		DialogHelper.showDialog(this, null, photoDialogView, true,
				new String[] { "修改头像" });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// A cancelled result changes nothing, and the base class's onActivityResult is skipped as
		// well.
		if (resultCode != Activity.RESULT_CANCELED) {
			String result = null;
			if (data != null) {
				result = data.getStringExtra("result");
			}
			// Every non-cancelled result, profile edits included, is offered to PhotoPicker, and
			// an upload starts only when a bitmap comes back.
			avatarBitmap = PhotoPicker.getResultBitmap(this, requestCode,
					resultCode, data, 480, 480, 1, 1);
			if (avatarBitmap != null) {
				uploadAvatar();
			}

			// The request code selects which row takes the returned string, and other codes leave
			// the rows as they are. When data is null, the chosen row gets a null subtitle.
			switch (requestCode) {
			case 1:// 名字
				nameItem.setSubTitle(result);
				break;
			case 2:// 电话
				telItem.setSubTitle(result);

				break;
			case 3:// 性别
				sexItem.setSubTitle(result);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void uploadAvatar() {
		DialogHelper.showLoadingDialog(this);
		// The new bitmap is shown before the server answers; the request sends the file from
		// FileUtils.getAvatarFile, not this bitmap.
		avatarView.setImageBitmap(avatarBitmap);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", LoginUserHelper.getHelper().getUserInfo().token);
		params.put("img", FileUtils.getAvatarFile());
		HttpConnection.getConnection().postViaForm("member/imgChange", params,
				avatarUploadHandler, true);
	}

	@Override
	protected void onDestroy() {
		if (avatarBitmap != null) {
			// Releases the last picked bitmap's pixels when the screen is destroyed.
			avatarBitmap.recycle();
		}
		super.onDestroy();
	}

	private ResultHandler avatarUploadHandler = new ResultHandler() {

		@Override
		protected void onSuccess(String response) {
			try {
				JSONObject json = JSON.parseObject(response);
				String body = json.getString("body");
				// The body is read as a map and only headImage is used; it is written into the
				// stored user in place, and refreshView then reloads the avatar from that path.
				Map<String, String> map = JSON.parseObject(body,
						HashMap.class);
				String headImageUrl = map.get("headImage");
				LoginUserHelper.getHelper().getUserInfo().headImage = headImageUrl;
				refreshView();
				ToastDateUtils.showToast("上传成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(String message) {
			// Shows the failure text as it arrives.
			ToastDateUtils.showToast(message);
		}

		protected void onFinish() {
			// Closes the loading dialog opened by uploadAvatar.
			DialogHelper.dismiss();
		};

	};

	/**
	 * Images are cached in memory and on disk, with default_head shown for empty, failed and
	 * loading states.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
			.showImageOnLoading(R.drawable.default_head).cacheOnDisk(true).build();

	// 省市区相关开始
	/**
	 * Creates view with wheels for address picker
	 * 
	 * @param parentView
	 *            the view holding the wheels
	 * @return the address picker view
	 */
	public View createAddressPicker(View parentView) {
		// Binds and fills the wheels inside the given view and returns that same view.
		bindAddressViews(parentView);
		return parentView;
	}

	/**
	 * Binds views with wheels
	 * 
	 * @param view
	 *            the view holding the wheels
	 */
	private void bindAddressViews(View view) {
		provinceWheel = (WheelView) view.findViewById(R.id.id_province);
		cityWheel = (WheelView) view.findViewById(R.id.id_city);
		districtWheel = (WheelView) view.findViewById(R.id.id_district);

		bindWheelListeners();
		setupWheelViews();
	}

	/**
	 * Binds onWheelChanged listeners
	 */
	private void bindWheelListeners() {
		// All three wheels report to this activity's onChanged, which tells them apart by
		// reference.
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);
	}

	/**
	 * Setups wheel views
	 */
	private void setupWheelViews() {
		// Must run before the province adapter is set, since provinces stays null until the XML is
		// parsed. The two update calls then fill the city and district wheels for the first
		// province.
		loadProvinceData();

		// wheels
		provinceWheel
				.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
		// Each wheel shows seven rows at a time.
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);
		updateCityWheel();
		updateDistrictWheel();
	}

	/**
	 * Called when a wheel's selection changes
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change refills the cities and then the districts; a city change refills the
		// districts; a district change only records the chosen name and its zipcode. Example:
		// moving the province wheel to index 2 reads provinces[2] and resets the city and district
		// wheels to their first rows.
		if (wheel == provinceWheel) {
			updateCityWheel();
		} else if (wheel == cityWheel) {
			updateDistrictWheel();
		} else if (wheel == districtWheel) {
			// Districts are looked up by the current city name, so newValue indexes the same array
			// that the district wheel shows.
			selectedDistrict = cityDistricts.get(selectedCity)[newValue];
			selectedZipcode = districtZipcodes.get(selectedDistrict);
		}
	}

	/**
	 * Updates district wheel
	 */
	private void updateDistrictWheel() {
		int cityIdx = cityWheel.getCurrentItem();
		// The city name comes from the current province's array at the city wheel's index, and the
		// district lookup then uses that name.
		selectedCity = provinceCities.get(selectedProvince)[cityIdx];
		String[] districts = cityDistricts.get(selectedCity);
		// A city without a district entry gets one blank row, so selectedDistrict becomes the
		// empty string.
		if (districts == null) {
			districts = new String[] { "" };
		}
		// The first district is recorded to match the wheel's reset to row 0 below.
		selectedDistrict = districts[0];
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
				districts));
		districtWheel.setCurrentItem(0);
	}

	/**
	 * Updates city wheel
	 */
	private void updateCityWheel() {
		int provinceIdx = provinceWheel.getCurrentItem();
		selectedProvince = provinces[provinceIdx];
		// A province without a city entry gets one blank row in the city wheel.
		String[] cities = provinceCities.get(selectedProvince);
		if (cities == null) {
			cities = new String[] { "" };
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		cityWheel.setCurrentItem(0);
		updateDistrictWheel();
	}

	/**
	 * Saves address
	 */
	private void saveAddress() {
		// The non-short-circuit | evaluates all four comparisons and gives the same result as ||.
		// Example: province P, city C and district D give the subtitle PCD, while for 上海市 only the
		// city and the district are joined.
		if (selectedProvince.equals("北京市") | selectedProvince.equals("上海市")
				| selectedProvince.equals("天津市")
				| selectedProvince.equals("重庆市")) {
			// 直辖市不重复显示省名
			addressItem.setSubTitle(selectedCity + selectedDistrict);
		} else {
			addressItem.setSubTitle(selectedProvince + selectedCity
					+ selectedDistrict);
		}

	}

	/**
	 * Loads provinces data from XML asset
	 */
	protected void loadProvinceData() {
		// Parses the XML with CityXmlHandler and records the first province, city and district as
		// the defaults. It then flattens the tree into provinces and the three lookup maps. Any
		// Throwable is caught and printed, and whatever was filled before it stays in place.
		AssetManager assetManager = getAssets();
		InputStream inputStream;
		try {
			inputStream = assetManager.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			CityXmlHandler handler = new CityXmlHandler();
			parser.parse(inputStream, handler);
			inputStream.close();
			List<ProvinceModel> provinceList = handler.getProvinces();
			if (provinceList != null && !provinceList.isEmpty()) {
				selectedProvince = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					selectedCity = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0)
							.getDistrictList();
					selectedDistrict = districtList.get(0).getName();
					selectedZipcode = districtList.get(0).getZipcode();
				}
			}
			// Province names keep the order of the file, so wheel index i is the province at
			// position i in the file.
			provinces = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				// 省

				provinces[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();

				String[] cities = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// 市

					cities[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j)
							.getDistrictList();
					String[] distrinctNameArray = new String[districtList
							.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList
							.size()];
					for (int k = 0; k < districtList.size(); k++) {
						// 区
						DistrictModel districtModel = new DistrictModel(
								districtList.get(k).getName(), districtList
										.get(k).getZipcode());
						// 区名---邮编
						districtZipcodes.put(districtList.get(k).getName(),
								districtList.get(k).getZipcode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// Each city's district names are stored under the city name, and each
					// province's city array under the province name, which the wheel updates look
					// up by the selected names.
					cityDistricts.put(cities[j], distrinctNameArray);

				}
				provinceCities.put(provinceList.get(i).getName(), cities);

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
