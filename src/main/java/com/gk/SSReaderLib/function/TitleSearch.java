/*
 * Connects a search bar to a callback. Both the keyboard's search action and the button hide the
 * keyboard, read the text, skip empty input, split it on runs of whitespace and pass the words to
 * showSearchedResult. searchModeOn clears and shows the bar, and searchModeOff hides it. The
 * keyboard is also hidden whenever the field loses focus.
 */
package com.gk.SSReaderLib.function;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gk.SSReaderLib.R;

/**
 * タイトル検索周辺
 *
 */
public class TitleSearch {

	/**
	 * タイトル検索コールバック
	 *
	 */
	public interface TitleSearchCallback {

		/**
		 * 指定のワードで絞り込まれたタイトルリストを表示します
		 * @param words
		 */
		public void showSearchedResult(String[] words);
	}

	private LinearLayout searchLayout;
	private EditText searchText;
	private Button searchButton;

	/**
	 * コンストラクタ
	 * @param view
	 * @param context
	 * @param callback
	 */
	public TitleSearch(View view, Context context, final TitleSearchCallback callback){

		searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
		searchText = (EditText) view.findViewById(R.id.search_txt);
		searchButton = (Button) view.findViewById(R.id.search_btn);

		final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// 検索キーが押下された場合に絞り込みを実行する
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {

					// キーボードを閉じる
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// 検索ワードを取得
					String searchPhrase = searchText.getText().toString();
					// getText().toString() does not return null, so the length check is the test
					// that matters; returning true still consumes the action.
					if(searchPhrase == null || searchPhrase.length() == 0) return true;

					// スペース文字で分割
					String[] searchPhrases = searchPhrase.split("[\\s]+");

					// 絞り込み結果を表示
					callback.showSearchedResult(searchPhrases);

				}

				// Returns true for every action, not only search, so the editor consumes all IME
				// actions.
				return true;
			}

		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// キーボードを閉じる
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// 検索ワードを取得
				String searchPhrase = searchText.getText().toString();
				// Splitting on "[\\s]+" turns "a  b" into {"a","b"}, but input with a leading
				// space gives an empty first element: " a" becomes {"", "a"}.
				if(searchPhrase == null || searchPhrase.length() == 0) return;

				// スペース文字で分割
				String[] searchPhrases = searchPhrase.split("[\\s]+");

				// 絞り込み結果を表示
				callback.showSearchedResult(searchPhrases);

			}

		});

		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// On gaining focus the caret moves to the end of the text, and on losing focus the
				// keyboard is hidden.
				if(hasFocus) {

					// カーソルを文字列の末尾に合わせる
					searchText.setSelection(searchText.getText().length() );

				} else if(!hasFocus) {

					// キーボードを閉じる
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				}

			}

		});

	}

	/**
	 * 検索モード・オンにします
	 */
	public void searchModeOn(){

		// 初期化
		searchText.getEditableText().clear();

		// 検索窓を表示
		searchLayout.setVisibility(LinearLayout.VISIBLE);
		// Requesting focus triggers the focus listener, which puts the caret at the end; the text
		// was just cleared, so that is position 0.
		searchText.requestFocus();
	}

	/**
	 * 検索モード・オフにします
	 */
	public void searchModeOff(){

		// 検索窓を非表示
		if(searchLayout.getVisibility() == LinearLayout.VISIBLE) {
			// Only changes the visibility; the entered text is kept until the next searchModeOn
			// clears it.
			searchLayout.setVisibility(LinearLayout.GONE);
		}
	}

}
