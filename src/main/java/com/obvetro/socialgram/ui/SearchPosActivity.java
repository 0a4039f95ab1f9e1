/*
 * Lets the user search for places near a coordinate and hands the chosen place's coordinates back
 * to the caller. onCreate reads the centre point from the launching intent and creates a PoiSearch
 * that reports to this activity. The search button starts an asynchronous nearby keyword search,
 * and onGetPoiResult swaps in the new poiList and creates or refreshes the list adapter. Tapping a
 * row writes that place's location into the same intent extras, sets RESULT_OK and closes the
 * screen. The PoiSearch lives from onCreate until onDestroy.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPosActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OnGetPoiSearchResultListener{

	/**
	 * Created in onCreate and released in onDestroy. Its search results come back through the
	 * onGetPoi* callbacks of this activity.
	 */
	PoiSearch poiSearch;	//地址搜索
	/**
	 * Read directly by PoiResultAdapter. It starts empty, so the list shows no rows before the
	 * first search, and each successful search replaces it wholesale.
	 */
	private List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	
	EditText searchInput;
	RelativeLayout clearLayout;
	private ListView resultListView;
	private PoiResultAdapter resultAdapter;
	
	/**
	 * Centre of the nearby search. Each value is 0 when the caller did not supply the extra.
	 */
	double latitude;
	double longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchpos);
		Intent intent = getIntent();
		latitude = intent.getDoubleExtra("latitude", 0);
		// The key is spelled "longtitude" and onItemClick writes the result under the same key, so
		// callers must read and write that exact spelling.
		longitude = intent.getDoubleExtra("longtitude", 0);
		
		poiSearch = PoiSearch.newInstance();
		// The listener must be registered before any searchNearby call, or results would have
		// nowhere to go.
		poiSearch.setOnGetPoiSearchResultListener(this);
		
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		backIcon.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
		
		
		searchInput = (EditText) findViewById(R.id.edit_input_number);
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = s.toString();
				// The clear button tracks the field. Typing "a" shows it, and deleting back to ""
				// hides it.
				if(!TextUtils.isEmpty(number)){
					clearLayout.setVisibility(View.VISIBLE);
				}else{
					clearLayout.setVisibility(View.GONE);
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
		
		searchInput.setOnEditorActionListener(new SearchPosEditorListener(this));
		
		clearLayout = (RelativeLayout) findViewById(R.id.rl_delete);
		// Hidden at start because the field starts empty. The TextWatcher shows it once text
		// appears.
		clearLayout.setVisibility(View.GONE);
		clearLayout.setOnClickListener(this);
		
		TextView searchButton = (TextView) findViewById(R.id.tv_search);
		searchButton.setOnClickListener(this);
		
		resultListView = (ListView) findViewById(R.id.lv_searchContact);
		resultListView.setOnItemClickListener(this);
		
		//适配
		boolean isHighDpi = DisplayUtils.isHighDpi();
		// High-density screens get text 2 units smaller: 14 versus 16 for the input and 13 versus
		// 15 for the button.
		searchInput.setTextSize(isHighDpi ? 14:16);
		searchButton.setTextSize(isHighDpi ? 13:15);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_delete:
			{
				String number = searchInput.getText().toString();
				// Clearing also fires the TextWatcher, which hides the clear button again.
				if(!TextUtils.isEmpty(number))
					searchInput.setTextKeepState("");
			}
			break;
		case R.id.tv_search:
			{
				/**开始检索*/
				String pos = searchInput.getText().toString();
				// An empty query shows a warning and returns before any search is sent.
				if(TextUtils.isEmpty(pos)){
					ToastUtils.showWarning(getString(R.string.searchpos_pls_input));
					return;
				}
				// Searches for the keyword around the stored centre with radius 500, first page
				// only (page 0). The results arrive later in onGetPoiResult.
				poiSearch.searchNearby(new PoiNearbySearchOption().keyword(pos).location(new LatLng(latitude, longitude))
						.radius(500).pageNum(0));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reuses the launching intent as the result, so any other extras it carried go back
		// unchanged and only the two coordinates are overwritten.
		Intent intent = getIntent();
		// The holder's poi is set in getView, so the tapped row's own PoiInfo is used rather than
		// a position lookup.
		PoiResultAdapter.PoiViewHolder holder = (PoiResultAdapter.PoiViewHolder) view.getTag();
		PoiInfo poi = holder.poi;
		intent.putExtra("latitude", poi.location.latitude);
		intent.putExtra("longtitude", poi.location.longitude);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// The custom exit animation must be set right after finish to replace the default
		// transition.
		overridePendingTransition(R.anim.filter_bottom_in,R.anim.filter_bottom_out);
	}

	@Override
	protected void onDestroy() {
		poiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// No result, or not found, shows a warning and leaves the previous rows on screen. Error
		// codes other than NO_ERROR change nothing.
		if(result==null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
			ToastUtils.showWarning("未找到结果");
			return;
		}
		if(result.error == SearchResult.ERRORNO.NO_ERROR){
			poiList = result.getAllPoi();
			// The first successful result creates and attaches the adapter. Later results only
			// notify it, since it reads the poiList field on each call.
			if(resultAdapter == null){
				resultAdapter = new PoiResultAdapter();
				resultListView.setAdapter(resultAdapter);
			}else{
				resultAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {
	}
	
	
	private class PoiResultAdapter extends BaseAdapter{

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PoiViewHolder holder = null;
	        // Views are recycled: a row layout is inflated only when none is passed in, and its
	        // holder is kept in the view tag for reuse.
	        if(convertView==null){
	            convertView = View.inflate(SearchPosActivity.this, R.layout.listview_posresult, null);
	            holder = new PoiViewHolder();
	            holder.nameView = (TextView)convertView.findViewById(R.id.tv_locName);
	            holder.addressView = (TextView) convertView.findViewById(R.id.tv_locPos);
	            convertView.setTag(holder);
	        }else{
	            holder = (PoiViewHolder) convertView.getTag();
	        }
	        // Records the bound item on the holder so that onItemClick can read it from the view's
	        // tag.
	        holder.poi = poiList.get(position);
	        holder.nameView.setText(poiList.get(position).name);
	        holder.addressView.setText(poiList.get(position).address);
	        // Sets the background on every bind: white normally, and a light translucent black
	        // overlay while pressed.
	        VersionCompat.setViewBackground(convertView,ImageUtils.createRectStateDrawable(0xffffffff, 0x11000000, android.R.attr.state_pressed));
	        boolean isHightDpi = DisplayUtils.isHighDpi();
	        holder.nameView.setTextSize(isHightDpi?14:16);
	        holder.addressView.setTextSize(isHightDpi?13:11);
	        return convertView;
		}

		@Override
		public int getCount() {
			return poiList.size();
		}

		@Override
		public Object getItem(int position) {
			return poiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the item ID.
			return position;
		}
		
		private class PoiViewHolder{
			private TextView nameView;
			private TextView addressView;
			private PoiInfo poi;
		}
		
	}
}
