/*
 * Displays a title's text page by page. The activity reads a TitleBean and bookmark extras from
 * its intent, and a FragmentPagerAdapter creates one ContentFragment per page; each fragment loads
 * its page's lines through a ContentLoader into a ContentAdapter list. The activity keeps a
 * 1-based current page that drives the page-info label. Fragments look up that label and the
 * ViewPager in the activity layout, to hide the label at the end of the list and to reach
 * neighbouring pages. The menu key opens the menu of the visible fragment, whose callbacks save
 * theme, font size, bookmark and favorite, apply theme and font size to the adjacent pages, and OR
 * result flags into the activity result.
 */
package com.gk.SSReaderLib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gk.SSReaderLib.adapter.ContentAdapter;
import com.gk.SSReaderLib.bean.ContentBean;
import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.db.dao.TitleDao;
import com.gk.SSReaderLib.function.Bookmark;
import com.gk.SSReaderLib.function.Config;
import com.gk.SSReaderLib.global.Global;
import com.gk.SSReaderLib.loader.ContentLoader;
import com.gk.SSReaderLib.menu.ContentMenu;

import java.util.List;

/**
 * Shows one title's pages in a ViewPager with one ContentFragment per page. The launching intent
 * must carry Global.KEY_TITLE_BEAN, because init() reads it without a null check.
 */
public class ContentActivity extends SSFragmentActivity {
	
	/**
	 * Title being read, from the intent; its total page count sizes the pager, and each page
	 * fragment gets its own copy.
	 */
	private TitleBean titleBean;

	/**
	 * True when the caller asked for a bookmark to be restored; only the fragment at position page
	 * - 1 receives it.
	 */
	private boolean bookmarkExists;

	/**
	 * 1-based page from the BookmarkPage extra, defaulting to 1; the pager opens on it and
	 * fragment positions are compared against it.
	 */
	private int page;

	
	/**
	 * Kept equal to the pager position plus one by the page-change listener.
	 */
	private int curPage; // 1 start
	
	private TextView pageInfo;
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// with setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.content);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
		
		Intent intent = getIntent();
		if (intent != null) {
			titleBean = (TitleBean) intent.getSerializableExtra(Global.KEY_TITLE_BEAN);
			bookmarkExists = intent.getBooleanExtra("BookmarkExists", false);
			page = intent.getIntExtra("BookmarkPage", 1);
		}
		init();
	}

	private void init() {
		setTitleBarText(titleBean.getTitle());
		
		pageInfo = (TextView) findViewById(R.id.pageinfo);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// ViewPager positions are 0-based, so position 2 is shown as page 3.
				curPage = position + 1;
				updatePaging();
			}
		});
			// With page 5 the pager opens item 4; updatePaging is called directly so the label is
			// set even when setCurrentItem raises no page-selected event.
			curPage = page;
			viewPager.setCurrentItem(curPage - 1);
		updatePaging();
	}
	
	private void updatePaging() {
		// Global.paging is formatted with the current page first and the total page count second.
		String paging = String.format(Global.paging, curPage, titleBean.getTotalPage());
		pageInfo.setText(paging);
	}
	
	/*
	 * MyPagerAdapter
	 */
	
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A fresh TitleBean per page, so setCurPage changes only this page's copy and not the
			// activity's shared bean.
			TitleBean tempBean = new TitleBean();
			tempBean.copyParams(titleBean);
			tempBean.setCurPage(position + 1);
			// Only the bookmarked page restores the bookmark; with page 3, position 2 gets true
			// and every other position gets false.
			return (bookmarkExists && page == position + 1)?
							ContentFragment.newInstance(tempBean, true) : ContentFragment.newInstance(tempBean, false);
		}

		@Override
		public int getCount() {
			return titleBean.getTotalPage();
		}
		
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
            int currItem = viewPager.getCurrentItem();
            // instantiateItem returns the fragment the adapter has already added for this
            // position, so the menu opens on the visible page.
            ContentFragment fragment = (ContentFragment) pagerAdapter.instantiateItem(viewPager, currItem);
            fragment.showMenu();
		}
		// The key still goes through default handling after the menu is shown.
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * One page of text shown as a list, loaded with loader id 0; its menu callbacks update this
	 * page, its neighbours and the activity result.
	 */
	public static class ContentFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<ContentBean>>, ContentMenu.ContentMenuCallback {
		
		private Context context;
		private ContentAdapter adapter;
		private ListView listView;
		private GestureDetector gestureDetector;
		private TextView pageInfo;
		private Config config;
		
		/**
		 * Accumulated bit flags from the RESULT_ constants of SSFragmentActivity; see
		 * setResultCode.
		 */
		private int resultCode;
		private TitleBean titleBean;
		private boolean bookmarkExists;
		private Bookmark bookmark;
		
		private ViewPager viewPager;  // used to reach the neighbouring pages.
		private boolean tempBookmarkExists = false; // during this Activity because to show toast again later.
		
		private LinearLayout contentFragmentParent;
		
		/**
		 * State passes through the arguments Bundle so it survives the fragment being recreated.
		 */
		public static Fragment newInstance(TitleBean titleBean, boolean bookmarkExists) {
			ContentFragment fragment = new ContentFragment();
			Bundle args = new Bundle();
			args.putSerializable(Global.KEY_TITLE_BEAN, titleBean);
			args.putBoolean("BookmarkExists", bookmarkExists);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			Bundle args = getArguments();
		    if (args != null) {
		    	titleBean = (TitleBean) args.getSerializable(Global.KEY_TITLE_BEAN);
		    	bookmarkExists = args.getBoolean("BookmarkExists");
		    }
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.content_fragment, container, false);
			contentFragmentParent = (LinearLayout) v.findViewById(R.id.content_fragment_parent);
			return v;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

	        // Saved state overrides the arguments; onSaveInstanceState may have stored
	        // BookmarkExists as true.
	        if (savedInstanceState != null) {
	        	titleBean = (TitleBean) savedInstanceState.getSerializable(Global.KEY_TITLE_BEAN);
	        	bookmarkExists = savedInstanceState.getBoolean("BookmarkExists");
	        }
			
			// Must be set before setupListView, which builds the GestureDetector with it; Config,
			// Bookmark and the loader use it too.
			context = getActivity().getApplicationContext();
			
			setupListView();
			
			config = new Config(context);
			bookmark = new Bookmark(context);
			
			// set background.
			int theme = config.getTheme();
			setBackgroundTheme(theme);

			adapter = new ContentAdapter(getActivity(), theme);
			adapter.updateFontSize(config.getContentFontSize());
			setListAdapter(adapter);
			
			// Placeholder row shown until onLoadFinished replaces the list.
			ContentBean nowloading = new ContentBean();
			nowloading.setText("Loading...");
			adapter.setItem(nowloading);
			
			// The pager belongs to the activity layout; the menu callbacks use it to reach
			// adjacent pages.
			viewPager = (ViewPager)getActivity().findViewById(R.id.viewpager);
			
			showList();
		}
		
		private void setupListView() {
			// set listview listener
			listView = getListView();
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent event) {
					// A double-tap in the right eighth of the width jumps to the first row when it
					// is in the top sixth of the height, and to the end when it is in the bottom
					// fifth. On a 480x800 list, a tap at x 430, y 100 goes to the top, since 430 >
					// 420 and 100 < 133.
					if ((int) event.getY() < listView.getHeight()/6 &&
							(int) event.getX() > listView.getWidth()*0.875) {
						listView.setSelection(0);
					} else if ((int) event.getY() > listView.getHeight()*0.8 &&
							(int) event.getX() > listView.getWidth()*0.875){
						listView.setSelection(listView.getCount());
					}
					return super.onDoubleTap(event);
				}
			});
			
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					// Returning false leaves the touch to the ListView so scrolling still works;
					// the detector only observes.
					return false;
				}
			});
			
			// hide at last list position
			pageInfo = (TextView) getActivity().findViewById(R.id.pageinfo);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The page label shows while the whole list fits on screen or rows remain
					// below the visible ones. With 30 rows, the first visible at 20 and 10
					// visible, 30 > 30 is false, so the label is hidden.
					if (totalItemCount == visibleItemCount ||
							totalItemCount > firstVisibleItem + visibleItemCount) {
						pageInfo.setVisibility(View.VISIBLE);
					} else {
						pageInfo.setVisibility(View.GONE);
					}
				}
			});
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			
	        try {
				outState.putSerializable(Global.KEY_TITLE_BEAN, titleBean);
		        // If the pager's visible item is this fragment's page, a bookmark is written and
		        // flagged, so the recreated fragment restores it and onResume shows a toast.
		        if (viewPager.getCurrentItem()+1 == titleBean.getCurPage()) {
		        	outState.putBoolean("BookmarkExists", true);
		        	
		        	onSetBookmark();
		        	tempBookmarkExists = true;
		        }
			} catch (NullPointerException e) {
				// ignored
			}
		}

		private void setBackgroundTheme(int theme) {
			contentFragmentParent.setBackgroundColor(Config.getBackgroundColor(theme));
		}
		
		// public 
		public void showList() {
			// Loader ids are scoped to each fragment's LoaderManager, so each page has its own
			// loader with id 0, and an existing one is reused.
			getLoaderManager().initLoader(0, null, this);
		}
		
		@Override
		public Loader<List<ContentBean>> onCreateLoader(int id, Bundle args) {
			// Loads the lines for this title id and this fragment's page.
			return new ContentLoader(context, titleBean.getTitleId(), titleBean.getCurPage());
		}

		@Override
		public void onLoadFinished(Loader<List<ContentBean>> loader, List<ContentBean> list) {
			// show the content
			if (list != null) {
				// A null list leaves the Loading placeholder in place.
				adapter.clearList();
				adapter.setAllItems(list);
				listView.invalidateViews();
				adapter.notifyDataSetChanged();
				
				// read from bookmark
				readFromBookmark();
			}
		}

		@Override
		public void onLoaderReset(Loader<List<ContentBean>> loader) {
		}
		
		public void showMenu() {
			// The menu receives this fragment as its callback, together with the current theme, a
			// favorite flag (favorite == 1) and the font size.
			ContentMenu.getInstance().showMenu((ContentActivity)getActivity(), ContentFragment.this, config.getTheme(), titleBean.getFavorite()==1, config.getContentFontSize());
		}
		
		private void readFromBookmark() {
			if (bookmarkExists) {
				Toast.makeText(getActivity(), "しおりを読み込みました", Toast.LENGTH_SHORT).show();
				// Restores the scroll state saved by Bookmark as a row position and a top offset,
				// then deletes the bookmark and clears the flag so it applies only once.
				int positionParent = bookmark.getPositionParent();
				int positionChild = bookmark.getPositionChild();
				listView.setSelectionFromTop(positionParent, positionChild);
				bookmark.deleteBookmark();
				bookmarkExists = false;
			}
		}
		
		private void changeTheme(int theme) {
			// change current page
			setBackgroundTheme(theme);
			adapter.setTheme(theme);
			adapter.notifyDataSetChanged();
		}
		
		/*
		 * implement ContentMenu.ContentMenuCallback method
		 */
		@Override
		public void onChangeTheme(int theme) {
			// Saved first, so pages whose views are created later read the new theme from Config
			// in onActivityCreated.
			config.saveTheme(theme);
			
			// change current page
			changeTheme(theme);
			
			// change the neighbouring pages.
			int curItem = viewPager.getCurrentItem();
			MyPagerAdapter pagerAdapter = (MyPagerAdapter)viewPager.getAdapter();
			// Only the pages on either side are updated, because those are the ones the pager
			// keeps alive by default; bounds checks skip the first and last pages.
			if (curItem > 0) {
				ContentFragment fragment = (ContentFragment) pagerAdapter.instantiateItem(viewPager, curItem-1);
				fragment.changeTheme(theme);
			}
			if (curItem < pagerAdapter.getCount()-1) {
				ContentFragment fragment = (ContentFragment) pagerAdapter.instantiateItem(viewPager, curItem+1);
				fragment.changeTheme(theme);
			}
		}


		@Override
		public void onChangeFontSize(int fontSize) {
			// Same order as onChangeTheme: save, update this page, then update the pages on either
			// side.
			config.saveContentFontSize(fontSize);
			
			// change current page
			adapter.updateFontSize(fontSize);
			
			// change the neighbouring pages.
			int curItem = viewPager.getCurrentItem();
			MyPagerAdapter pagerAdapter = (MyPagerAdapter)viewPager.getAdapter();
			if (curItem > 0) {
				ContentFragment fragment = (ContentFragment) pagerAdapter.instantiateItem(viewPager, curItem-1);
				fragment.adapter.updateFontSize(fontSize);
			}
			if (curItem < pagerAdapter.getCount()-1) {
				ContentFragment fragment = (ContentFragment) pagerAdapter.instantiateItem(viewPager, curItem+1);
				fragment.adapter.updateFontSize(fontSize);
			}
		}

		@Override
		public void onSetBookmark() {
			Toast.makeText(getActivity(), "しおりをはさみました", Toast.LENGTH_SHORT).show();
			// Stores the title and the list's scroll state, and flags 8 in the result so the
			// caller knows a bookmark was set.
			bookmark.putBookmark(titleBean, listView);
			setResultCode(RESULT_BOOKMARK_SET);
		}

		@Override
		public void onSetFavorite(boolean favorite) {
			// Modify DB
			TitleDao.getInstance().setFavorite(context, favorite, titleBean.getTitleId());
			
			// Modify titleBean
			titleBean.setFavorite(favorite ? 1 : 0);
			
			// Set result code for parent activity. 2:fav is set. 4:fav is unset.
			Toast.makeText(getActivity(), favorite ? "お気に入り登録しました" : "お気に入り解除しました", Toast.LENGTH_SHORT).show();
			// Set and unset use separate bits, so toggling both ways on one page leaves 2 | 4 = 6.
			setResultCode(favorite ? RESULT_FAVORITE_SET : RESULT_FAVORITE_UNSET);
		}

		private void setResultCode(int resultCode) {
			// OR keeps earlier flags, so bookmark 8 then favorite 2 gives 10. Flags accumulate per
			// fragment, so the last fragment to call this sets the activity result to its own
			// combination.
			this.resultCode = this.resultCode | resultCode;
			getActivity().setResult(this.resultCode);
		}

		@Override
		public void onResume() {
			super.onResume();
			
			// tempBookmarkExists is set when a bookmark was put in onSaveInstanceState().
			if (tempBookmarkExists) {
				Toast.makeText(getActivity(), "しおりを読み込みました", Toast.LENGTH_SHORT).show();
				tempBookmarkExists = false;
			}
		}
	}
}
