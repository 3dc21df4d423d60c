/*
 * Scene picker screen: a horizontal SceneScrollLayout holds four pages built from one item layout,
 * with a row of four dot indicators whose IDs equal the page index. Each scene's picture shows its
 * "on" state once the last level of that scene has a score. The selected page is restored from the
 * app and saved back to it through getPageScene and setPageScene. Lifting a finger on a scene
 * button stores the scene in the app and opens MenuActivity, and the back key returns to
 * MainActivity.
 */
package cn.solrelin.game.saveMouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SceneActivity extends Activity implements View.OnTouchListener
{
	/**
	 * Screen density, set in onCreate and shared statically, so it holds a value only after this
	 * activity has been created.
	 */
	public static float fDensity;
	private int iCurPosition;
	private LinearLayout llDian;
	private SceneScrollLayout mScrollLayout;

	/**
	 * Page views for scenes 0 to 2 and the placeholder page; onTouch compares the touched view
	 * with their btnSceneFront children.
	 */
	RelativeLayout rlScene0;
	RelativeLayout rlScene1;
	RelativeLayout rlScene2;
	RelativeLayout rlSceneComming;

	ImageView imgScene0;
	ImageView imgScene1;
	ImageView imgScene2;

	private SaveMouseApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scene);
		fDensity = ((SaveMouseApp) getApplicationContext()).getResources()
				.getDisplayMetrics().density;
		setContentView(R.layout.scene);

		app = (SaveMouseApp) getApplication();

		llDian = (LinearLayout) findViewById(R.id.sceneDianLayout);
		mScrollLayout = (SceneScrollLayout) findViewById(R.id.sceneScrollLayout);
		mScrollLayout.setOnItemSelectedListener(mItemSelected);

		// Pages are added in the order scene 2, scene 0, scene 1, placeholder, so page index 0 is
		// scene 2 and index 3 is the placeholder. The stored page position follows this order, not
		// the scene number.
		rlScene2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.scene_item, null);
		rlScene2.findViewById(R.id.btnSceneItem).setBackgroundResource(
				R.drawable.bg_btn_scene_2);
		imgScene2 = (ImageView) rlScene2.findViewById(R.id.imgSceneItem);
		mScrollLayout.addView(rlScene2);
		rlScene2.findViewById(R.id.btnSceneFront).setOnTouchListener(this);

		rlScene0 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.scene_item, null);
		rlScene0.findViewById(R.id.btnSceneItem).setBackgroundResource(
				R.drawable.bg_btn_scene_0);
		imgScene0 = (ImageView) rlScene0.findViewById(R.id.imgSceneItem);
		mScrollLayout.addView(rlScene0);
		rlScene0.findViewById(R.id.btnSceneFront).setOnTouchListener(this);

		rlScene1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.scene_item, null);
		rlScene1.findViewById(R.id.btnSceneItem).setBackgroundResource(
				R.drawable.bg_btn_scene_1);
		imgScene1 = (ImageView) rlScene1.findViewById(R.id.imgSceneItem);
		mScrollLayout.addView(rlScene1);
		rlScene1.findViewById(R.id.btnSceneFront).setOnTouchListener(this);

		rlSceneComming = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.scene_item, null);
		rlSceneComming.findViewById(R.id.btnSceneItem).setBackgroundResource(
				R.drawable.bg_btn_scene_coming);
		mScrollLayout.addView(rlSceneComming);
		rlSceneComming.findViewById(R.id.btnSceneFront).setOnTouchListener(
				this);
		
		// getMaxLevel gives the last level of the scene, so a positive score there switches the
		// picture to its "on" state.
		int iScoreLevel_0 = app.getScore(0, app.getMaxLevel(0));
		if(iScoreLevel_0>0){
			imgScene0.setImageResource(R.drawable.scene_0_on);
		}else{
			imgScene0.setImageResource(R.drawable.scene_0_off);
		}
		int iScoreLevel_1 = app.getScore(1, app.getMaxLevel(1));
		if(iScoreLevel_1>0){
			imgScene1.setImageResource(R.drawable.scene_1_on);
		}else{
			imgScene1.setImageResource(R.drawable.scene_1_off);
		}
		int iScoreLevel_2 = app.getScore(2, app.getMaxLevel(2));
		if(iScoreLevel_2>0){
			imgScene2.setImageResource(R.drawable.scene_2_on);
		}else{
			imgScene2.setImageResource(R.drawable.scene_2_off);
		}

		startItemAnim();
		
		// Dot IDs are set to 0 to 3 so that findViewById(position) later finds the dot for a page;
		// the count matches the four pages added above.
		for (int i = 0; i < 4; i++)
		{
			ImageView ivDian = new ImageView(this);
			ivDian.setImageResource(R.drawable.dot_scene_1);
			ivDian.setId(i);
			ivDian.setPadding(12, 3, 10, 0);
			llDian.addView(ivDian);
		}
		// Restores the last page shown and highlights its dot.
		iCurPosition = app.getPageScene();
		mScrollLayout.setCurScreen(iCurPosition);
		((ImageView) findViewById(iCurPosition))
				.setImageResource(R.drawable.dot_scene_2);

	}
	/**
	 * Swings imgScene0 from -5 to 5 degrees and back around its centre, one second each way, and
	 * restarts the cycle after the back swing, so it keeps rocking until clearAnimation. imgScene1
	 * gets one swing each way with no restart, and imgScene2 is not animated.
	 */
	private void startItemAnim()
	{
		RotateAnimation ra1 = new RotateAnimation(-5, 5, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra1.setDuration(1000);
		ra1.setInterpolator(new AccelerateDecelerateInterpolator());
		ra1.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				RotateAnimation ra = new RotateAnimation(5, -5, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				ra.setDuration(1000);
				ra.setInterpolator(new AccelerateDecelerateInterpolator());
				ra.setAnimationListener(new Animation.AnimationListener()
				{
					
					@Override
					public void onAnimationStart(Animation animation)
					{
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						startItemAnim();
					}
				});
				imgScene0.startAnimation(ra);
			}
		});
		imgScene0.startAnimation(ra1);
		RotateAnimation ra2 = new RotateAnimation(-5, 5, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra2.setDuration(1000);
		ra2.setInterpolator(new AccelerateDecelerateInterpolator());
		ra2.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				RotateAnimation ra = new RotateAnimation(5, -5, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				ra.setDuration(1000);
				ra.setInterpolator(new AccelerateDecelerateInterpolator());
				imgScene1.startAnimation(ra);
			}
		});
		imgScene1.startAnimation(ra2);
	}

	/**
	 * Called by the scroll layout with a page index; on a change it saves the new page and moves
	 * the highlight from the old dot to the new one.
	 */
	private OnItemSelectedListener mItemSelected = new OnItemSelectedListener()
	{
		public void onItemSelected(int position)
		{
			Log.v("onItemSelected", position + "");
			if (iCurPosition != position)
			{
				app.setPageScene(position);
				((ImageView) findViewById(iCurPosition))
						.setImageResource(R.drawable.dot_scene_1);
				iCurPosition = position;
				((ImageView) findViewById(iCurPosition))
						.setImageResource(R.drawable.dot_scene_2);
			}

		}
	};
	/**
	 * The overlay shown while a finger is down, remembered so that the up or cancel event hides
	 * the same view.
	 */
	private View selectView = null;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Pressing shows the imgSceneZhao overlay that sits beside the touched button in its page.
		if (MotionEvent.ACTION_DOWN == event.getAction())
		{
			View zhao = ((View) v.getParent()).findViewById(R.id.imgSceneZhao);
			if (zhao != null)
			{
				selectView = zhao;
				zhao.setVisibility(View.VISIBLE);
			}
		} else if (MotionEvent.ACTION_CANCEL == event.getAction()
				|| MotionEvent.ACTION_OUTSIDE == event.getAction())
		{
			if (selectView != null)
			{
				selectView.setVisibility(View.GONE);
				selectView = null;
			}
		} else if (MotionEvent.ACTION_UP == event.getAction())
		{
			if (selectView != null)
			{
				selectView.setVisibility(View.GONE);
				selectView = null;
			}
			// Only the three scene pages act on release, while the placeholder page just hides its
			// overlay. The animations on both rocking pictures are cleared before the activity
			// finishes.
			if (v == rlScene0.findViewById(R.id.btnSceneFront))
			{
				app.setiCurScene(0);
				Intent intent = new Intent(SceneActivity.this,
						MenuActivity.class);
				startActivity(intent);
				imgScene0.clearAnimation();
				imgScene1.clearAnimation();
				finish();
			} else if (v == rlScene1.findViewById(R.id.btnSceneFront))
			{
				app.setiCurScene(1);
				Intent intent = new Intent(SceneActivity.this,
						MenuActivity.class);
				startActivity(intent);
				imgScene0.clearAnimation();
				imgScene1.clearAnimation();
				finish();
			} else if (v == rlScene2.findViewById(R.id.btnSceneFront))
			{
				app.setiCurScene(2);
				Intent intent = new Intent(SceneActivity.this,
						MenuActivity.class);
				startActivity(intent);
				imgScene0.clearAnimation();
				imgScene1.clearAnimation();
				finish();
			}
		}
		// Returning false leaves the event to the view's own touch handling as well.
		return false;
	}

	/**
	 * Back opens MainActivity and finishes this screen in place of the default back behaviour, and
	 * other keys fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bKeyUp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(SceneActivity.this, MainActivity.class);
			startActivity(intent);
			imgScene0.clearAnimation();
			imgScene1.clearAnimation();
			imgScene2.clearAnimation();
			finish();
			bKeyUp = true;
		} else
		{
			bKeyUp = super.onKeyDown(keyCode, event);
		}
		return bKeyUp;
	}
}
