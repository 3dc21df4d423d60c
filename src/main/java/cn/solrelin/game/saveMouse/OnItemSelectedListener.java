/*
 * Single-method callback interface receiving one int, prevSelectedItem.
 */
package cn.solrelin.game.saveMouse;

public interface OnItemSelectedListener {
	public void onItemSelected(int prevSelectedItem);
}
