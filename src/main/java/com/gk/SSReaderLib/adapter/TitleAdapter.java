package com.gk.SSReaderLib.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gk.SSReaderLib.R;
import com.gk.SSReaderLib.bean.TitleBean;
import com.gk.SSReaderLib.function.Config;
import com.gk.SSReaderLib.global.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TitleAdapter extends BaseAdapter {
	
	/**
	 * -1 means no row is being dragged and matches no position.
	 */
	private int mDraggingPosition = -1;
	
	private LayoutInflater inflater;
	private List<TitleBean> list;
	private int theme;
	
	private int mode;
	private int titleFontSize;
	
	/**
	 * 객체 초기화.
	 * 
	 * @param context			참조 Context
	 * @param theme				테마 정보
	 */
	public TitleAdapter(Context context, int theme) {
		// Layout Inflater 획득
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<TitleBean>();
		this.theme = theme;
	}

	/**
	 * 목록 데이터를 담고 있는 List 반환.
	 * 
	 * @return					목록 데이터를 담고 있는 List
	 */
	public List<TitleBean> getList() {
		// Returns the backing list itself. Changes made through it are not announced with
		// notifyDataSetChanged.
		return list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	/**
	 * 안 읽은 글 개수 반환.
	 * 
	 * @return					안 읽은 글 개수
	 */
	public int getUnreadCount() {
		int count = 0;
		Iterator<TitleBean> itr = list.iterator();
		while (itr.hasNext()) {
			TitleBean titleBean = itr.next();
			// Only a newmark value of exactly 1 counts as unread.
			if (titleBean.getNewmark() == 1) {
				count++;
			}
		}
		
		return count;
	}

	@Override
	public TitleBean getItem(int position) {
		return list.get(position);
	}
	
	public void setItem(TitleBean item) {
		list.add(item);
	}
	
	public void setAllItems(List<TitleBean> tList) {
		list.addAll(tList);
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
	 * 현재 테마 설정.
	 * 
	 * @param theme				현재 테마
	 */
	public void setTheme(int theme) {
		this.theme = theme;
	}
	
	/**
	 * 제목에서 드래그를 시작한 목록 위치를 반환.
	 * 
	 * @return					제목에서 드래그를 시작한 목록 위치
	 */
	public int getDraggingPosition() {
		return mDraggingPosition;
	}
	
	/**
	 * 제목에서 드래그를 시작한 목록 위치를 설정.
	 * 
	 * @param draggingPosition			제목에서 드래그를 시작한 목록 위치
	 */
	public void setDraggingPosition(int draggingPosition) {
		mDraggingPosition = draggingPosition;
	}
	
	/**
	 * 현재 폰트크기 설정.
	 * 
	 * @param fontIdx							폰트크기 값
     */
	public void updateFontSize(int fontIdx) {
		// Same index-to-dip mapping as the content list: 0→24 … 4→12. Other values leave the size
		// unchanged.
		switch (fontIdx) {
			case 0:
				titleFontSize = Config.FONTSIZE_XL;
				break;
			case 1:
				titleFontSize = Config.FONTSIZE_L;
				break;
			case 2:
				titleFontSize = Config.FONTSIZE_M;
				break;
			case 3:
				titleFontSize = Config.FONTSIZE_S;
				break;
			case 4:
				titleFontSize = Config.FONTSIZE_XS;
				break;
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * ViewHolder class
	 */
	class ViewHolder {
		CheckBox chkBox;
		ImageView imgViewFavorite;
		ImageView imgViewNewmark;
		TextView txtView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		ViewHolder holder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.title_row, null);
			
			CheckBox chkBox = (CheckBox) v.findViewById(R.id.titlelist_chk);
			ImageView imgViewFavorite = (ImageView) v.findViewById(R.id.favorite_img);
			ImageView imgViewNewMark = (ImageView) v.findViewById(R.id.newmark_img);
			TextView txtView = (TextView) v.findViewById(R.id.titlelist_txt);

			holder = new ViewHolder();
			holder.chkBox = chkBox;
			holder.imgViewFavorite = imgViewFavorite;
			holder.imgViewNewmark = imgViewNewMark;
			holder.txtView = txtView;
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		v.setVisibility(View.VISIBLE);
		
		TitleBean titleBean = getItem(position);
		
		// 값을 설정하도록 한다.
		holder.chkBox.setVisibility(mode == Global.EDIT_MODE ? View.VISIBLE : View.GONE);
		holder.chkBox.setChecked(titleBean.isChecked());
		// The row position is stored in the tag so the click listener can find the bean. It is
		// reset on each bind because views are recycled.
		holder.chkBox.setTag(position);
		
		// Writes the check state back into the bean, so the state survives view recycling and is
		// seen by getCheckedList.
		holder.chkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				TitleBean clickedBean = list.get(pos);
				CheckBox chkBox = (CheckBox) v;
				clickedBean.setChecked(chkBox.isChecked());
			}
		});
		
		holder.imgViewFavorite.setVisibility((titleBean.getFavorite() == 1) ? View.VISIBLE : View.GONE);
		holder.imgViewNewmark.setVisibility((titleBean.getNewmark() == 1) ? View.VISIBLE : View.GONE);
		holder.txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
		holder.txtView.setText(titleBean.getTitle());

		// contentDataInfo 0 draws the title in translucent grey; any other value uses the theme
		// colour.
		if (titleBean.getContentDataInfo() == 0) {
			holder.txtView.setTextColor(Config.COLOR_GRAY);
		} else {
			holder.txtView.setTextColor(Config.getTextColor(theme));
		}
		
		// The dragged row stays INVISIBLE, so it keeps its space in the list while the dragged
		// copy is shown elsewhere.
		v.setVisibility(position == getDraggingPosition() ? View.INVISIBLE : View.VISIBLE);
		
		return v;
	}
	
	/**
	 * 일련번호로부터 해당 제목 객체를 검색하는 메소드.
	 * 
	 * @param id				일련번호
	 * @return					해당 제목 객체
	 */
	public TitleBean getTitleBeanById(String id) {
		// Each bean's titleId must be non-null. Returns the first match, or null if none matches.
		Iterator<TitleBean> itr = list.iterator();
		while (itr.hasNext()) {
			TitleBean tb = itr.next();
			if (tb.getTitleId().equals(id)) {
				return tb;
			}
		}
		
		return null;
	}
	
	/**
	 * 제목에 해당하는 일련번를 갖는 객체 검색하는 메소드.
	 * 
	 * @param id				일련번호
	 * @return					listView에서의 position값
	 */
	public int getPositionById(String id) {
		// When no id matches, this returns list.size(), one past the last valid position. Callers
		// must compare the result with getCount().
		int position = 0;
		Iterator<TitleBean> itr = list.iterator();
		while (itr.hasNext()) {
			TitleBean tb = itr.next();
			if (tb.getTitleId().equals(id)) {
				break;
			}
			position++;
		}
		
		return position;
	}
	
	/**
	 * 선택 모드에서 전체 선택 메소드.
	 */
	public void selectAll() {
		Iterator<TitleBean> itr = list.iterator();
		while (itr.hasNext()) {
			TitleBean tb = itr.next();
      tb.setChecked(true);
    }
		
		notifyDataSetChanged();
	}

	/**
	 * 선택 모드에서 전체 선택 해제 메소드.
	 */
	public void releaseAll() {
		Iterator<TitleBean> itr = list.iterator();
		while (itr.hasNext()) {
			TitleBean tb = itr.next();
      tb.setChecked(false);
    }
		
		notifyDataSetChanged();
	}
	
	/**
	 * The returned beans are new objects carrying only titleId; all other fields keep their
	 * defaults.
	 */
	public ArrayList<TitleBean> getCheckedList() {
		ArrayList<TitleBean> l = new ArrayList<TitleBean>();
		Iterator<TitleBean> itr = list.iterator();
		while (itr.hasNext()) {
			TitleBean tb = itr.next();
      if (tb.isChecked()) {
    	  TitleBean checkedBean = new TitleBean();
    	  checkedBean.setTitleId(tb.getTitleId());
    	  l.add(checkedBean);
      }
    }
		
		return l;
	}
	
  /**
   * 현재 모드설정
   * 
   * @param mode         모드
   */
	public void setMode(int mode) {
		this.mode = mode;
	}
}
