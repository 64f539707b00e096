/*
 * Supplies a ListView with lines of body text held as ContentBean objects, which are appended by
 * setItem or setAllItems and removed by clearList. getView inflates content_row only for views it
 * cannot reuse, caches the row's views in a ViewHolder tag, and applies the shared typeface. Rows
 * whose text matches the timestamp pattern become green separator rows; other rows use the theme's
 * text color.
 */
package com.gk.SSReaderLib.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gk.SSReaderLib.R;
import com.gk.SSReaderLib.bean.ContentBean;
import com.gk.SSReaderLib.function.Config;
import com.gk.SSReaderLib.global.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 본문 목록의 행을 구성하기 위한 클래스.
 */
public class ContentAdapter extends BaseAdapter {
	
	/**
	 * Used with find(), so it can match anywhere in the text: four digits, then two short numeric
	 * groups each after any single character, then an H:MM or HH:MM time later on.
	 */
	private static final String regex = " *[0-9]{4} *. *[01]?[0-9] *. *[0123]?[0-9].*[012]?[0-9]:[0-5]?[0-9].*";
	
	private LayoutInflater inflater;
	private List<ContentBean> list;
	private int theme;
	private Typeface typeface;
	private Pattern datePattern;
	
	private int contentFontSize;
	
	/**
	 * 객체 초기화.
	 * 
	 * @param context			참조 Context
	 * @param theme				테마 정보
	 */
	public ContentAdapter(Context context, int theme) {
		// Layout Inflater 획득
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 측정단말 폰트파일 설정
		list = new ArrayList<ContentBean>();
		this.theme = theme;
		typeface = Global.getTypeface(context);
		datePattern = Pattern.compile(regex);
	}

	/**
	 * Every row reports itself as disabled, so the list does not react to taps on rows.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContentBean getItem(int position) {
		return list.get(position);
	}
	
	public void setItem(ContentBean item) {
		list.add(item);
	}
	
	/**
	 * Only appends the items; the list is not redrawn until notifyDataSetChanged runs.
	 */
	public void setAllItems(List<ContentBean> cList) {
		list.addAll(cList);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 목록 데이터 초기화.
	 */
	public void clearList() {
		list.clear();
	}
	
	/**
	 * 현재 테마정보 설정.
	 * 
	 * @param theme				테마 정보
	 */
	public void setTheme(int theme) {
		// Takes effect only when rows are next bound, because no redraw is requested here.
		this.theme = theme;
	}
	
	/**
	 * 현재 폰트크기 설정.
	 * 
	 * @param fontIdx							폰트크기 값
     */
	public void updateFontSize(int fontIdx) {
		// Indexes 0 to 4 run from largest to smallest size. Any other index keeps the previous
		// size, which stays 0 until a valid index is set.
		switch (fontIdx) {
			case 0:
				contentFontSize = Config.FONTSIZE_XL;
				break;
			case 1:
				contentFontSize = Config.FONTSIZE_L;
				break;
			case 2:
				contentFontSize = Config.FONTSIZE_M;
				break;
			case 3:
				contentFontSize = Config.FONTSIZE_S;
				break;
			case 4:
				contentFontSize = Config.FONTSIZE_XS;
				break;
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * ViewHolder class
	 */
	class ViewHolder {
		TextView contentTxtView;
		View separator;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		ViewHolder holder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.content_row, null);
			
			TextView contentTxtView = (TextView) v.findViewById(R.id.contentlist_txt);
			View separator = v.findViewById(R.id.separator);

			// 측정단말의 폰트를 적용시키기 위함.
			if (typeface != null) {
				contentTxtView.setTypeface(typeface);
			}

			holder = new ViewHolder();
			holder.contentTxtView = contentTxtView;
			holder.separator = separator;
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		ContentBean contentBean = getItem(position);

        // 일자구분선인 경우
        String line;
        if (datePattern.matcher(contentBean.getText()).find()) {
            holder.separator.setVisibility(View.VISIBLE);
            holder.contentTxtView.setTextColor(Config.COLOR_GREEN);

            // With MULTILINE, each line keeps only the up to four ASCII or full-width digits that
            // follow its leading spaces or ideographic spaces, and the rest of the line is
            // dropped, so "  12 title" becomes " 12".
            Pattern postNumberPattern = Pattern.compile("^[ \u3000]*([0-9|\uff10-\uff19]?[0-9|\uff10-\uff19]?[0-9|\uff10-\uff19]?[0-9|\uff10-\uff19]?).*", Pattern.MULTILINE);
            line = postNumberPattern.matcher(contentBean.getText()).replaceAll(" $1");
        } else {
            holder.separator.setVisibility(View.GONE);
            holder.contentTxtView.setTextColor(Config.getTextColor(theme));
            line = contentBean.getText();
        }
		
		// 값을 설정하도록 한다.
		holder.contentTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentFontSize);
		holder.contentTxtView.setText(line);
		
		return v;
	}
}
