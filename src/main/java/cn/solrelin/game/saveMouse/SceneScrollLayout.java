/*
 * Adds nothing to ScrollLayout; the subclass only gives the scene list's pager a type of its own.
 */
package cn.solrelin.game.saveMouse;

import android.content.Context;
import android.util.AttributeSet;

/** The scene list's pager. */
public class SceneScrollLayout extends ScrollLayout {
	public SceneScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
