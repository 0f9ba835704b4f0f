/*
 * Lets the user pick a city from a list read from the bundled SQLite city table, sorted by the
 * first character of each city's pinyin, with a side letter strip that jumps to a section and a
 * floating overlay that shows the current letter. Row 0 of the list is a current-location row
 * driven by locateState, which the LocationHelper.LocationReceiver callbacks change. Row 1 is a
 * grid of recent cities, and rows from 2 on are database cities. Typing in the search box hides
 * the list and queries the same table by name or pinyin. Every pick sends a geocode request, and
 * its listener publishes the coordinates through LocationPublisher with EVENT_CHANGE_CITY. The
 * overlay view is added to the window manager in onCreate and removed in onDestroy.
 */
package com.zalmetec.sunny.module.main.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;
import com.zalmetec.sunny.common.db.DBHelper;
import com.zalmetec.sunny.common.global.LocationHelper;
import com.zalmetec.sunny.common.global.LocationPublisher;
import com.zalmetec.sunny.module.main.entity.City;
import com.zalmetec.sunny.util.PinyinUtils;
import com.zalmetec.sunny.util.ToastDateUtils;
import com.zalmetec.sunny.widget.SwipeLetterListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationSelectActivity extends BaseActivity implements AbsListView.OnScrollListener,LocationHelper.LocationReceiver{

	private ListView cityList;
	private ArrayList<City> cityItems;
	private BaseAdapter cityAdapter;
	/**
	 * Maps a section value to the first list position of that section; rebuilt by each
	 * CityListAdapter constructor and read by LetterListener to jump the list.
	 */
	private HashMap<String, Integer> letterPositions;
	/**
	 * Set when the user drags or flings the list and cleared only by a touch on the letter strip;
	 * onScroll updates the overlay only while it is true.
	 */
	private boolean scrolling = false;
	private TextView overlayText;
	/**
	 * Stays false until showOverlay runs, so onScroll never writes to an overlay that has not been
	 * added to the window.
	 */
	private boolean overlayReady;
	private Handler handler;
	/**
	 * A single shared instance, so removeCallbacks can cancel a pending hide before a new one is
	 * posted, which restarts the one-second timer.
	 */
	private OverlayHider hideOverlayTask;
	/**
	 * Set by every click handler before geocode is called; the geocoder listener reads it later to
	 * fill the city of the published location.
	 */
	private String selectedCity="";
	private EditText searchInput;
	private ListView searchResultList;
	private ArrayList<City> recentCities;
	/**
	 * The same list instance is handed to searchAdapter, so the watcher clears and refills it in
	 * place and only needs notifyDataSetChanged.
	 */
	private ArrayList<City> searchResults;
	private SearchResultAdapter searchAdapter;
	private SwipeLetterListView letterList;
	/**
	 * Sized to the city list; only positions that start a new section get a value, the rest stay
	 * null.
	 */
	private String[] letters;
	/**
	 * 1 shows a spinner in row 0, 2 shows currentCity and a click confirms it, 3 shows a retry row
	 * whose click starts a new location request.
	 */
	private int locateState=1;
	private TextView noResultView;
	/**
	 * City name from the latest location fix, shown in row 0 only while locateState is 2.
	 */
	private String currentCity;
	/**
	 * Created in initGeoCoder; the list, search and recent-city click handlers all send their
	 * geocode requests through it.
	 */
	private GeoCoder mSearch=null;
	private ArrayList<City> loadedCities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_select);

		cityList = (ListView) findViewById(R.id.list_view);
		cityItems = new ArrayList<City>();
		recentCities = new ArrayList<City>();
        searchResults = new ArrayList<City>();
		searchResultList =(ListView) findViewById(R.id.search_result);
		noResultView =(TextView)findViewById(R.id.tv_noresult);

		initSearchBox();

        letterList = (SwipeLetterListView) findViewById(R.id.MyLetterListView01);
        letterList.setOnTouchingLetterChangedListener(new LetterListener());
        letterPositions = new HashMap<String, Integer>();
        handler = new Handler();
        hideOverlayTask = new OverlayHider();

		// Positions 0 and 1 are the location and recent-city rows, which have their own click
		// handling, so only positions from 2 map to a database city in cityItems.
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position>=2){
					selectedCity=cityItems.get(position).getName();
					Log.e("",selectedCity);
					// The result comes back through the listener installed in initGeoCoder, which
					// builds the location from selectedCity and the returned coordinates.
					mSearch.geocode(new GeoCodeOption()
							.city(selectedCity).address(selectedCity));



					finish();
				}

			}
		});

        // Starts in the locating state, so row 0 shows a spinner until a receiver callback changes
        // it.
        locateState = 1;
		// The adapter that fills the list is built and attached by setCityAdapter below, once the
		// city data has been loaded.
		cityList.setAdapter(cityAdapter);
		// Scroll events drive the letter overlay through onScrollStateChanged and onScroll.
		cityList.setOnScrollListener(this);

		// The adapter shows searchResults itself, so the text watcher's clear and add calls are
		// what appear after notifyDataSetChanged.
		searchAdapter = new SearchResultAdapter(this,searchResults);
		searchResultList.setAdapter(searchAdapter);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Search results have no header rows, so the clicked position indexes
				// searchResults directly.
				selectedCity=searchResults.get(arg2).getName();
				mSearch.geocode(new GeoCodeOption()
						.city(selectedCity).address(selectedCity));
				finish();
			}

		});

		// Must run before any scroll or letter touch can arrive, because both handlers write to
		// overlayText.
		showOverlay();
		// The order matters: cityItems is filled (two header placeholders, then sorted database
		// cities) before the adapter constructor scans it to build letterPositions.
		initCityData();
		initRecentCities();
        setCityAdapter(cityItems,recentCities);

		//初始化搜索模块，注册事件监听
		initGeoCoder();

		// Subscribed only after setCityAdapter, because every receiver callback calls
		// cityAdapter.notifyDataSetChanged.
		LocationPublisher.getInstance().addSubscibe(this);
	}



	/**
	 * Adapter for the search result list; one text row per city, and recycled rows reuse their
	 * cached TextView through SearchViewHolder.
	 */
	private class SearchResultAdapter extends BaseAdapter {

		/**
		 * The initial list is replaced by the constructor argument, so the adapter always reads
		 * the caller's list.
		 */
		private ArrayList<City> cities=new ArrayList<City>();
		private LayoutInflater inflater;

		public SearchResultAdapter(Context context,ArrayList<City> cities) {
			this.inflater = LayoutInflater.from(context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
            return cities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the City; the click handler reads searchResults by index
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchViewHolder holder = null;
			// A row is inflated only when no recycled view is offered, and the holder saves a
			// findViewById on every later bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new SearchViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (SearchViewHolder) convertView.getTag();
			}
			holder.nameView.setText(cities.get(position).getName());
			return convertView;
		}

		class SearchViewHolder {
			TextView nameView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Pairs with addView in showOverlay; the overlay lives in its own window entry, so it has
		// to be removed from the window manager explicitly.
		wm.removeView(overlayText);
	}

	private void initGeoCoder() {
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// A null result or any error code means there are no coordinates to publish, so
				// only a toast is shown.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					//详细地址没有检索到
					ToastDateUtils.showToast("");
				} else {
					String address = result.getAddress();
					LatLng latlon = result.getLocation();
					// The published location takes its city from the name the user picked, and its
					// address string and latitude/longitude from the geocode result.
					BDLocation loc = new BDLocation();
					loc.setAddr(new Address.Builder().city(selectedCity).build());
					loc.setAddrStr(address);
					loc.setLatitude(latlon.latitude);
					loc.setLongitude(latlon.longitude);
					LocationPublisher.getInstance().update(
							loc,
							LocationPublisher.EVENT_CHANGE_CITY);
				}
			}

			// Only forward geocoding is requested in this activity, so this callback has nothing
			// to handle.
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
	}

	private void initSearchBox() {
		searchInput = (EditText) findViewById(R.id.sh);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Empty text restores the indexed list and letter strip and hides both search
				// views.
				if(s.toString()==null||"".equals(s.toString())){
					letterList.setVisibility(View.VISIBLE);
					cityList.setVisibility(View.VISIBLE);
					searchResultList.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
				} else {
					
					// Cleared first because searchCities appends to searchResults rather than
					// replacing it.
					searchResults.clear();
					letterList.setVisibility(View.GONE);
					cityList.setVisibility(View.GONE);
					// The query runs synchronously on this thread, so searchResults is complete
					// when its size is checked below.
					searchCities(s.toString());
					// No match shows the no-result label instead of an empty list.
					if(searchResults.size()<=0){
						noResultView.setVisibility(View.VISIBLE);
						searchResultList.setVisibility(View.GONE);
					} else {
						noResultView.setVisibility(View.GONE);
						searchResultList.setVisibility(View.VISIBLE);
						searchAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initCityData() {
		// Two placeholder entries fill positions 0 and 1, so list positions line up with the
		// adapter's two header rows and database cities start at position 2, which is why the
		// click and scroll handlers test for positions of at least 2.
		City city0 = new City("", "0");
		cityItems.add(city0);
		City city1 = new City("", "1");
		cityItems.add(city1);

        loadedCities = loadCitiesFromDb();
		cityItems.addAll(loadedCities);

	}

	public void initRecentCities() {
		// Ten placeholder entries fill the recent-city grid; a click on any of them geocodes that
		// entry's name.
		City city1 = new City("", "1");
		recentCities.add(city1);
		City city2 = new City("", "1");
		recentCities.add(city2);
		City city3 = new City("", "1");
		recentCities.add(city3);
		City city4 = new City("", "1");
		recentCities.add(city4);
		City city5 = new City("", "1");
		recentCities.add(city5);
		City city6 = new City("", "1");
		recentCities.add(city6);
		City city7 = new City("", "1");
		recentCities.add(city7);
		City city8 = new City("", "1");
		recentCities.add(city8);
		City city9 = new City("", "1");
		recentCities.add(city9);
		City city10 = new City("", "1");
		recentCities.add(city10);

	}

	/**
	 * A fresh DBHelper prepares the database file and columns 1 and 2 of each city row become a
	 * City; if createDataBase throws IOException the trace is printed and an empty list is still
	 * sorted and returned.
	 */
	private ArrayList<City> loadCitiesFromDb(){
		DBHelper mDBHelper = new DBHelper(this);
		ArrayList<City> cities = new ArrayList<City>();
		try {
			mDBHelper.createDataBase();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from city",null);
			while (cursor.moveToNext()) {
				City city = new City(cursor.getString(1),cursor.getString(2));
				cities.add(city);
			}
			cursor.close();
			db.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Collections.sort is stable, so cities that share a first pinyin character keep the order
		// in which the query returned them.
		Collections.sort(cities, pinyinComparator);
        return cities;
	}

	private void searchCities(String key) {
		DBHelper mDBHelper = new DBHelper(this);
		try {
			mDBHelper.createDataBase();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// The key is wrapped in % on both sides for a substring match, so "an" matches any row
			// whose name or pinyin contains "an"; it is passed as a bind argument, so quotes in
			// the input are not read as SQL.
			String likePattern = "%" + key + "%";
			Cursor cursor = db.rawQuery("select * from city where name like ? or pinyin like ?",
					new String[]{likePattern, likePattern});
			Log.e("info", "length = "+cursor.getCount());
			while (cursor.moveToNext()) {
				City city =new City(cursor.getString(1),cursor.getString(2));
				searchResults.add(city);
			}
			cursor.close();
			db.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Results use the same first-character order as the main list.
		Collections.sort(searchResults, pinyinComparator);
	}

	/**
	 * Building the adapter also rebuilds letterPositions and letters as a side effect of its
	 * constructor.
	 */
	private void setCityAdapter(List<City> cities, List<City> recentCities) {
		cityAdapter = new CityListAdapter(this, cities,recentCities);
		cityList.setAdapter(cityAdapter);
	}

	
	/**
	 * Compares only the first character of each getPinyi value, e.g. "shanghai" against "beijing"
	 * gives 's' minus 'b', a positive 17; substring(0, 1) throws on an empty pinyin, so every row
	 * needs at least one character there.
	 */
	@SuppressWarnings("rawtypes")
	Comparator pinyinComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			return compareByPinyin((City) o1, (City) o2);
		};
		public int compareByPinyin(City f1, City f2) {
			String str1 = f1.getPinyi().substring(0, 1);
			String str2 = f2.getPinyi().substring(0, 1);
			int a = str1.compareTo(str2);
			int b = 0;
			if (a == b)
				b = str1.compareTo(str2);
			return a;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// onStop removes the subscription; subscribing again replays what came meanwhile.
		LocationPublisher.getInstance().addSubscibe(this);
	}

    @Override
    protected void onStop() {
    	// Stops location callbacks while the activity is not visible; onStart subscribes again.
    	LocationPublisher.getInstance().removeSubscribe(this);
        super.onStop();
    }

    private void showOverlay() {
		overlayReady = true;

		// Starts invisible and is shown only while a letter is being displayed.
		overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// A wrap-content application window that is neither focusable nor touchable, so keys and
		// touches pass through to the list beneath it; the translucent pixel format lets the
		// overlay's background blend.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		wm.addView(overlayText, lp);
	}
	private class LetterListener implements SwipeLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Clearing the flag makes the onScroll calls that follow the jump leave the overlay
			// alone until the user drags the list again.
			scrolling = false;
			// A letter with no section in the list has no entry, so touching it neither moves the
			// list nor shows the overlay.
			if (letterPositions.get(s) != null) {
				int position = letterPositions.get(s);
				cityList.setSelection(position);

				overlayText.setText(s);
				overlayText.setVisibility(View.VISIBLE);
				// Cancelling before posting keeps the overlay up for one full second after the
				// most recent letter.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1000);
			}
		}
	}

	private String getSectionLetter(String data) {

		String firstLetter = "#";
		// Null or whitespace-only input returns "#" before charAt could run on an empty string.
		if (data == null) {
			return firstLetter;
		} else if (data.trim().length() == 0) {
			return firstLetter;
		}
		char firstChar = data.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("");
		Matcher matcher = pattern.matcher(firstChar + "");
		if (matcher.matches()) {
			String chars = firstChar + "";
			firstLetter = (chars.toUpperCase());
		}

		else {
			// The two header placeholders carry "0" and "1" in this field, so they get their own
			// section values instead of "#".
			if (data.equals("0")) {
				firstLetter = "";
			} else if (data.equals("1")) {
				firstLetter = "";
			} else {
				firstLetter = "#";
			}

		}
		return firstLetter;
	}

	/**
	 * Adapter for the main list, with three view types: the location row at 0, the recent-city
	 * grid at 1, and city rows from 2 on.
	 */
	public class CityListAdapter extends BaseAdapter {
		private Context context;

		private List<City> cities;

		private List<City> recentCities;

		private LayoutInflater inflater;

		CityViewHolder holder;

		public CityListAdapter(Context context, List<City> cities,List<City> recentCities) {

			this.inflater = LayoutInflater.from(context);
			this.cities = cities;
			this.context=context;
			this.recentCities = recentCities;
			// A fresh map each time, so the letter strip's jumps always match the list this
			// adapter shows.
			letterPositions = new HashMap<String, Integer>();
			letters = new String[cities.size()];

			// A position records its section when the section differs from the previous row's;
			// index 0 compares against " " and always starts one. If rows 2, 3 and 4 yield
			// sections X, X and Y, the map gets X→2 and Y→4.
			for (int i = 0; i < cities.size(); i++) {
				String currentStr = getSectionLetter(cities.get(i).getPinyi());
				String previewStr = (i - 1) >= 0 ? getSectionLetter(cities.get(i - 1).getPinyi()) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getSectionLetter(cities.get(i).getPinyi());
					letterPositions.put(name, i);
					letters[i] = name;
				}
	        }

		}

		@Override
		public int getViewTypeCount() {
			// Separate view types let the ListView recycle city rows only among themselves and
			// never hand a header layout to a city row.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 gives type 0, position 1 gives type 1, and every later position gives
			// type 2.
			return position<2 ? position :2;
		}

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			int type = getItemViewType(position);
			if (type == 0) {
				// The location row is inflated fresh on every bind, so its texts and listener
				// always reflect the locateState current at that moment.
				v = inflater.inflate(R.layout.item_current_location, null);
				// 当前位置

				TextView tvHint = (TextView) v.findViewById(R.id.locateHint);
				TextView tvLocate = (TextView) v.findViewById(R.id.lng_city);

				tvLocate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// In state 2 a click confirms the fix by publishing EVENT_SUCCESS with a
						// null location and closing; in state 3 it resets to the locating state,
						// clears currentCity and asks LocationHelper for a new fix; in state 1 the
						// text view is hidden and gets no clicks.
						if(locateState == 2){
							LocationPublisher.getInstance().update(null, LocationPublisher.EVENT_SUCCESS);
							finish();
						} else if(locateState == 3){
							locateState = 1;
					        // Setting the adapter again and notifying redraws row 0 with the
					        // spinner straight away.
					        cityList.setAdapter(cityAdapter);
					        cityAdapter.notifyDataSetChanged();
					        currentCity = "";
					        LocationHelper.getInstance(context).trigger();
						}
					}

				});

				ProgressBar progress = (ProgressBar) v.findViewById(R.id.pbLocate);

				// State 1 shows only the spinner, state 2 shows currentCity, and state 3 shows the
				// retry row without the spinner.
				if (locateState == 1) {
					tvHint.setText("");
					tvLocate.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
				} else if (locateState == 2) {
					tvHint.setText("当前定位城市");
					tvLocate.setVisibility(View.VISIBLE);
					tvLocate.setText(currentCity);
					progress.setVisibility(View.GONE);
				} else if (locateState == 3) {
					tvHint.setText("");
					tvLocate.setVisibility(View.VISIBLE);
					tvLocate.setText("");
					progress.setVisibility(View.GONE);
				}
			} else if (type == 1) {
				// The recent-city row is also inflated fresh on every bind and gets a new
				// RecentCityAdapter each time.
				v = inflater.inflate(R.layout.recent_city, null);
				// 最近访问
				GridView recentCityView = (GridView) v.findViewById(R.id.recent_city);
				recentCityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
						// The grid's position indexes recentCities directly.
						selectedCity=recentCities.get(arg2).getName();
						mSearch.geocode(new GeoCodeOption()
								.city(selectedCity).address(selectedCity));
						finish();
					}
				});
				recentCityView.setAdapter(new RecentCityAdapter(context, recentCities));

				TextView tvHint = (TextView) v.findViewById(R.id.recentHint);
				tvHint.setText("");
			} else {
				// Only type-2 rows reach this branch, so a recycled convertView here always
				// carries a CityViewHolder tag.
				if (convertView == null) {
					v = inflater.inflate(R.layout.list_item, null);
					holder = new CityViewHolder();
					holder.alphaView = (TextView) v.findViewById(R.id.alpha);
					holder.nameView = (TextView) v.findViewById(R.id.name);
					v.setTag(holder);
				} else {
					holder = (CityViewHolder) convertView.getTag();
					v = convertView;
				}

				if (position >= 1) {
					holder.nameView.setText(cities.get(position).getName());

					String currentStr = getSectionLetter(cities.get(position).getPinyi());
					// The same previous-row comparison as in the constructor, so a section header
					// appears exactly at the positions stored in letterPositions.
					String previewStr = (position - 1) >= 0 ? getSectionLetter(cities.get(position - 1).getPinyi()) : " ";
					if (!previewStr.equals(currentStr)) {
						holder.alphaView.setVisibility(View.VISIBLE);
						holder.alphaView.setText(currentStr);
					} else {
						holder.alphaView.setVisibility(View.GONE);
					}
				}
			}

			return v;
		}

		private class CityViewHolder {
			TextView alphaView;
			TextView nameView;
		}
	}

	private class OverlayHider implements Runnable {
		@Override
		public void run() {
			// Posted with a one-second delay by both the letter strip and onScroll; each new post
			// first cancels the pending one.
			overlayText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only user-driven scroll states set the flag, and returning to idle does not clear it.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == SCROLL_STATE_FLING) {
			scrolling = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		// Ignores scrolls before the user has dragged the list and before the overlay exists.
		if (!scrolling || !overlayReady) {
			return;
		}
		String letter;
		// Header rows 0 and 1 show their placeholder name; from row 2 the overlay shows the
		// upper-cased first character of PinyinUtils.toPinyin applied to the row's pinyin field.
		letter = cityItems.get(firstVisibleItem).getName();
		String line = cityItems.get(firstVisibleItem).getPinyi();
		if (firstVisibleItem >= 2) {
			line = PinyinUtils.toPinyin(line).substring(0, 1).toUpperCase();
			letter = line;
		}

		overlayText.setText(letter);

		overlayText.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideOverlayTask);
		handler.postDelayed(hideOverlayTask, 1000);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected String getPageTitle() {
		return "";
	}



	@Override
	public void onLcStart() {
		// Each receiver callback changes locateState and notifies the adapter, so row 0 is rebound
		// with the matching layout.
		locateState = 1;
        cityAdapter.notifyDataSetChanged();
	}
	@Override
	public void onLcTimeOut() {
		locateState = 3;
        cityAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLcSuccess(BDLocation location) {
		// Stores the fix's city before switching to state 2, so the rebound row shows the new
		// name.
		currentCity = location.getCity();
        locateState = 2;
        cityAdapter.notifyDataSetChanged();

	}

    @Override
    public void onChangeCity(BDLocation chosen, BDLocation real) {
        // The row shows the real position, the second argument; with no fix yet it offers to
        // locate again, as after a timeout.
        if (real == null) {
            onLcTimeOut();
            return;
        }
        currentCity = real.getCity();
        locateState = 2;
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter for the recent-city row; it reads the list it is given by index.
     */
    class RecentCityAdapter extends BaseAdapter {

		private Context context;

		private List<City> cities;

		private LayoutInflater inflater;

		public RecentCityAdapter(Context context, List<City> cities) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the City; the grid's click handler reads
			// recentCities directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, so recycled views are not reused.
			convertView = inflater.inflate(R.layout.item_location_city, null);
			TextView item = (TextView) convertView.findViewById(R.id.city);
			item.setText(cities.get(position).getName());
			return convertView;
		}
	}


}
