/*
 * Comments tab that picks one of two request actions from the current category id and sends one
 * network request. It fills the list with comments parsed from the reply's "comment" field. The
 * empty-view image doubles as an error image when the request fails or the reply cannot be parsed.
 */
package com.jalrivex.fun;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalrivex.fun.adapter.CommentAdapter;
import com.jalrivex.fun.bean.ShopComment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.talmevan.annotation.ViewInject;
import com.talmevan.app.App;
import com.talmevan.base.BaseFragment;
import com.talmevan.net.utils.AsyncHttpHandler;
import com.talmevan.utils.ViewInjectInit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopCommentListActivity extends BaseFragment {
	@ViewInject(id = R.id.empty)
	private ImageView mEmptyIv;
	@ViewInject(id = R.id.comment_lv)
	private ListView mCommentLv ;

	private CommentAdapter maAdapter;
	/**
	 * Only whether a category id is a key matters here; the mapped values are not read in this
	 * fragment.
	 */
	private Map<String, String> mAction = new HashMap<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_shop_comment, container, false);
		ViewInjectInit.init(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list shows this image on its own whenever it has no items.
		mCommentLv.setEmptyView(mEmptyIv);
		mAction.put("3yq", "search_typegoodlist");
		mAction.put("5yq", "search_typegoodlist");
		mAction.put("8yq", "search_typegoodlist");
		mAction.put("fzts", "search_typegoodlist");
		// For example, category "5yq" sends action "cat_commenttc" with no cat_id, while any other
		// id sends "cat_commentdp" with the shop id as cat_id.
		if(mAction.containsKey(App.getCatId())){
			getComment("cat_commenttc", "");
		}else{
			getComment("cat_commentdp", App.getShopId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * An empty shopId leaves the cat_id parameter out of the request entirely.
	 */
	public void getComment(String action, String shopId){
		RequestParams params = new RequestParams();
		params.add("action", action);
		if(!"".equals(shopId)) {
			params.add("cat_id", shopId);
		}
		requestNetData("请稍后...", params, new AsyncHttpHandler<String>() {
			@Override
			public void onDealResult(String result) {
				try {
					// Malformed JSON or a missing "comment" field throws here and lands in the
					// catch block below.
					JSONObject jsonObject = new JSONObject(result);
					String commentJson = jsonObject.getString("comment");
					Gson gson = new Gson();
			        List<ShopComment> lt = gson.fromJson(commentJson, new TypeToken<List<ShopComment>>() { }.getType());
					// Gson yields null for a JSON null, which leaves the view as it was; otherwise
					// a new adapter replaces any earlier one.
					if(lt != null){
						mEmptyIv.setVisibility(View.GONE);
						maAdapter = new CommentAdapter(getActivity(), lt);
						mCommentLv.setAdapter(maAdapter);
					}
				} catch (Exception e) {
					// A parse failure switches the empty view to the error image and forces it
					// visible.
					mEmptyIv.setImageResource(R.drawable.car_icon_error1);
					mEmptyIv.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onDealFinish() {

			}

			@Override
			public void onDealFial() {

				// A failed request shows the same error image as a parse failure.
				mEmptyIv.setImageResource(R.drawable.car_icon_error1);
				mEmptyIv.setVisibility(View.VISIBLE);

			}
		}, true);
	}
}
