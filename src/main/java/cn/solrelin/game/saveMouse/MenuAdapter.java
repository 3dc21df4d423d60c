/*
 * Serves one page of the level menu to a grid. The page number picks a window of sixteen entries
 * in the shared list. Each entry's map gives the image resource under "ivMenuItem" and the label
 * under "tvMenuItem".
 */
package cn.solrelin.game.saveMouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** The 16 level entries of one menu page. */
public class MenuAdapter extends BaseAdapter {
	private static final int PAGE_SIZE = 16;
	private Context context;
	private ArrayList<HashMap<String, Object>> arrlMenu;
	private int iPage;

	public MenuAdapter(Context context, ArrayList<HashMap<String, Object>> arrlMenu, int iPage) {
		this.context = context;
		this.arrlMenu = arrlMenu;
		this.iPage = iPage;
	}

	public int getCount() {
		// The last page holds only the remainder: with 40 entries, page 2 gets min(16, 40 - 32) =
		// 8 cells.
		return Math.min(PAGE_SIZE, arrlMenu.size() - iPage * PAGE_SIZE);
	}

	public Object getItem(int position) {
		return arrlMenu.get(iPage * PAGE_SIZE + position);
	}

	public long getItemId(int position) {
		// The id is the entry's index in the whole list, not its position on the page, matching
		// what getItem and getView read.
		return iPage * PAGE_SIZE + position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
		HashMap<String, Object> map = arrlMenu.get(iPage * PAGE_SIZE + position);
		((ImageView) convertView.findViewById(R.id.ivMenuItem)).setImageResource((Integer) map.get("ivMenuItem"));
		((TextView) convertView.findViewById(R.id.tvMenuItem)).setText((String) map.get("tvMenuItem"));
		return convertView;
	}
}
