/*
 * Builds and animates one cell of an 8-column level grid from a short item code: the first letter
 * picks the kind, the next two digits the orientation and the rest a color. The constructor runs
 * initData, which sets the move and walk flags, adds overlay views and derives a drawable name and
 * a cache key. getBitmap loads that drawable by name, rotates it and shares it through the
 * activity's bitmap cache. The game later calls rotate, goHere, showExt and hideExt, and cells
 * find each other in gameActivity.arrItems at index x + y * 8.
 */
package cn.solrelin.game.saveMouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Item extends RelativeLayout {
	private GameActivity gameActivity;
	private SaveMouseApp app;
	public String sItem;
	public boolean bCanMove = true;//可否移动
	/**
	 * Cleared for zbb, o, l and z; a key of matching color reopens an o cell, and showExt and
	 * hideExt toggle it around the extension view.
	 */
	public boolean bCanGo = true;//可否走到
	public String sType;//关卡图上的内容
	/**
	 * The tens digit is the family: 11 and 12 have two states, 21-24 and 31-34 have four
	 * directions; rotate changes only 11, 12 and 21-24.
	 */
	public int iOri;//方向或长短
	public String sColor;
	/**
	 * Nonzero only for some a12 cells; it is paid out when goHere's 400ms delay ends.
	 */
	public int iPlusScore = 0;

	/**
	 * The angle is baked into cached bitmaps, so sCacheName must change whenever this value does.
	 */
	private int iDegrees = 0;
	private String sFileName;
	/**
	 * Built from sFileName with the real iOri at positions 4-5, so one base image is cached once
	 * per orientation.
	 */
	private String sCacheName;
	public ImageView ivExt = null;
	public Item itemLan = null;
	/**
	 * Grid x,y of the anchor cell. goHere on z12, showExt's non-y branch and hideExt on z12 index
	 * arrItems with it, so it must be set first.
	 */
	public Point pointDiao = null;
	/**
	 * Step (0,1) or (0,-1) chosen in showExt; startShengziAnim reads it to find the previous row.
	 */
	public Point pointOriLan = null;
	
	/**
	 * View ids used with findViewById; every overlay that initData adds uses ID_IV_ITEM.
	 */
	public static final int ID_IV_ROOT = 1;//是根图片
	public static final int ID_IV_ITEM = 2;//是内容图片
	public static final int ID_IV_SCORE = 3;//是加分图片
	/**
	 * 关卡图上项目的初始化
	 * @param context 上下文
	 * @param sItem 图上的内容
	 */
	public Item(Context context,String sItem) {
		super(context);
		gameActivity = ((GameActivity)context);
		app = (SaveMouseApp)context.getApplicationContext();
		this.setMinimumWidth((int)(50 * gameActivity.dm.density));
		this.setMinimumHeight((int)(50 * gameActivity.dm.density));
		this.sItem = sItem;
		ImageView ivRoot = new ImageView(context);
		ivRoot.setId(ID_IV_ROOT);
		addView(ivRoot);
		ivRoot.setMinimumWidth((int)(50 * gameActivity.dm.density));
		ivRoot.setMinimumHeight((int)(50 * gameActivity.dm.density));
		
		// Must run before the bitmap load, because it sets sCacheName, sFileName and iDegrees.
		initData();
		ivRoot.setImageBitmap(getBitmap(sCacheName,sFileName,iDegrees));
	}
	/**
	 * 根据项目内容初始化
	 */
	private void initData(){
		// zbb has no orientation digits, so it returns before the parsing below would read them.
		if(sItem.equals("zbb")){
			sFileName = "zbb_" + app.getiCurScene();
			sCacheName = sFileName;
			bCanMove = false;
			bCanGo = false;
			sType = sItem;
			return;
		}
		sType = sItem.substring(0, 1);
		//把机关门变成立柱,关卡图上的内容
		if("j".equals(sType)){
			bCanMove = false;
			if("j1".equals(sItem))
				sItem = "j11";
			else
				sItem = "j21";
		}
		// Example: a12r gives sColor r and iOri 12, while a three-character code leaves the color
		// empty.
		sColor = sItem.substring(3);
		iOri = Integer.parseInt(sItem.substring(1,3));//记录朝向等信息

		// These kinds load the family's base image and rotate it; for example a12 loads
		// a_<scene>_11 rotated by -90.
		if("acdefghjklmnoy".contains(sType)){
			//立柱类
			Point point = getOriAndDegrees(iOri);
			String sOri = String.valueOf(point.x);
			iDegrees = point.y;//图片有无角度

			sFileName = sType + "_" + app.iCurScene + "_" + sOri;
			if("a".equals(sType) && iOri == 12){
				// Below 0.1 gives 100 (10%), below 0.15 gives 200 (5%), below 0.17 gives 500 (2%),
				// and the remaining 83% give no bonus.
				double dRandom = Math.random();
				if(dRandom < 0.1)
					iPlusScore = 100;
				else if(dRandom < 0.15)
					iPlusScore = 200;
				else if(dRandom < 0.17)
					iPlusScore = 500;
				if(iPlusScore != 0){
					ImageView ivPlusBg = new ImageView(gameActivity);
					ivPlusBg.setImageResource(R.drawable.plus_bg);
					ivPlusBg.setId(ID_IV_ITEM);
					addView(ivPlusBg);
					ImageView ivPlusScore = new ImageView(gameActivity);
					ivPlusScore.setImageResource(
							this.getResources().getIdentifier("plus_" + iPlusScore, "drawable", 
									gameActivity.getPackageName()));		
					ivPlusScore.setId(ID_IV_SCORE);
					addView(ivPlusScore);
				}
			}else if("g".equals(sType)){//果
				// Draws the plain a image with a fixed fruit overlay.
				sFileName = "a_" + app.iCurScene + "_" + sOri;
				ImageView ivItem = new ImageView(gameActivity);
				ivItem.setImageResource(R.drawable.guozi);
				ivItem.setId(ID_IV_ITEM);
				addView(ivItem);
			}else if("k".equals(sType)){//钥
				// The name ends in color and frame, e.g. k_<scene>_21_r_1; startDoorFrameAnim and
				// goHere swap everything after position 9 for another frame.
				sFileName += "_" + sItem.substring(3,4) + "_" + 1;
			}else if("m".equals(sType)){
				sFileName = "a_" + app.iCurScene + "_" + sOri;
				ImageView ivItem = new ImageView(gameActivity);
				ivItem.setImageResource(
						this.getResources().getIdentifier("chanzi_"+app.iCurScene, "drawable", 
								gameActivity.getPackageName()));		
				ivItem.setId(ID_IV_ITEM);
				addView(ivItem);
			}else if("n".equals(sType)){//门
				// Frame 1; goHere replaces the digit after position 7 with frames 1-5.
				sFileName += "_1";
			}else if("o".equals(sType)){//机
				bCanGo = false;
				sFileName += "_" + sItem.substring(3,4) + "_" + 1;
			}else if("y".equals(sType)){
				
			}else if("h".equals(sType)){//传
				bCanMove = false;
				// A missing color defaults to r, which selects chuansong_r.
				if("".equals(sColor)){
					sColor = "r";
				}
				ImageView ivItem = new ImageView(gameActivity);
				ivItem.setImageResource(
						this.getResources().getIdentifier("chuansong_" + sColor, "drawable", 
								gameActivity.getPackageName()));		
				ivItem.setId(ID_IV_ITEM);

				// The overlay sits 11dp in from the top-left, and orientations 31-34 move one side
				// by 2dp; for example 31 puts it 13dp from the left.
				int iLeft = 11,//往右加的偏移量
						iTop = 11;//往下加的偏移量
				if(iOri == 31){
					iLeft = 13;
				}else if(iOri == 32){
					iTop = 13;
				}else if(iOri == 33){
					iLeft = 9;
				}else if(iOri == 34){
					iTop = 9;
				}
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins((int)(iLeft * gameActivity.dm.density),
						(int)(iTop * gameActivity.dm.density), 0, 0);
				addView(ivItem,layoutParams);
				// The overlay spins endlessly about its center, one linear turn every 1.5s; l
				// repeats this setup with the opposite sign.
				final RotateAnimation animation = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(1500);
				animation.setRepeatCount(-1);
				animation.setInterpolator(new LinearInterpolator());
				animation.setFillAfter(true);
				ivItem.startAnimation(animation);
			}else if("l".equals(sType)){//传
				bCanMove = false;
				bCanGo = false;
				if("".equals(sColor)){
					sColor = "r";
				}
				ImageView ivItem = new ImageView(gameActivity);
				ivItem.setImageResource(
						this.getResources().getIdentifier("chuansong_" + sColor, "drawable", 
								gameActivity.getPackageName()));		
				ivItem.setId(ID_IV_ITEM);

				int iLeft = 11,//往右加的偏移量
						iTop = 11;//往下加的偏移量
				if(iOri == 31){
					iLeft = 13;
				}else if(iOri == 32){
					iTop = 13;
				}else if(iOri == 33){
					iLeft = 9;
				}else if(iOri == 34){
					iTop = 9;
				}
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins((int)(iLeft * gameActivity.dm.density),
						(int)(iTop * gameActivity.dm.density), 0, 0);
				addView(ivItem,layoutParams);
				final RotateAnimation animation = new RotateAnimation(0f, -360f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(1500);
				animation.setRepeatCount(-1);
				animation.setInterpolator(new LinearInterpolator());
				animation.setFillAfter(true);
				ivItem.startAnimation(animation);
			}
			
		}else{
			// Other kinds keep the whole code after the letter, color included; for example b12r
			// in scene 1 gives b_1_12r_1.
			sFileName = sType + "_" + app.iCurScene + "_" + sItem.substring(1);
			if("b".equals(sType)){
				sFileName += "_1";
			}else if("z".equals(sType)){
				bCanGo = false;
			}else if("q".equals(sType)){
				ImageView ivQuan = new ImageView(gameActivity);
				ivQuan.setImageResource(R.drawable.quan);
				ivQuan.setId(ID_IV_ITEM);
				// The overlay starts hidden; goHere shows it only while its spin runs.
				ivQuan.setVisibility(INVISIBLE);
				addView(ivQuan);
			}
		}
		// The positions assume a one-character kind and a one-character scene: a_1_11 with iOri 12
		// gives the key a_1_12.
		sCacheName = sFileName.substring(0,4) + iOri + sFileName.substring(6);
	}
	
	/**
	 * 旋转立方体调用
	 */
	public void rotate(){
		// 11 and 12 toggle, and 21 to 24 advance by 90 degrees each step, wrapping back to 21;
		// other values keep their orientation but still reload the image.
		switch (iOri){
		case 11:
			iOri = 12;
			iDegrees = -90;
			break;
		case 12:
			iOri = 11;
			iDegrees = 0;
			break;
		case 21:
			iOri = 22;
			iDegrees = 90;
			break;
		case 22:
			iOri = 23;
			iDegrees = 180;
			break;
		case 23:
			iOri = 24;
			iDegrees = 270;
			break;
		case 24:
			iOri = 21;
			iDegrees = 0;
			break;
		}
		// The key is rebuilt before loading, so each new orientation gets its own cached rotated
		// bitmap.
		sCacheName = sFileName.substring(0,4) + iOri + sFileName.substring(6);
		((ImageView)findViewById(ID_IV_ROOT)).setImageBitmap(getBitmap(sCacheName,sFileName,iDegrees));
	}
	
	/**
	 * 走到这个项目的格子里
	 * @param pointNext 格子坐标
	 */
	public void goHere(Point pointNext,final Point pointOri){
		((ImageView)findViewById(ID_IV_ROOT)).setAlpha(180);
		// The cell is dimmed and disabled; showExt checks isEnabled, so a cell in this state gets
		// no arrow overlay.
		this.setEnabled(false);
		// Screen position of the target cell; the floating score is placed there later.
		final Point position = gameActivity.getPointWithIndex(pointNext.x + pointNext.y * 8);
		// The cast requires the pipe_shui drawable to be an animation list.
		if("b".equals(sType)){
			((ImageView)findViewById(ID_IV_ROOT)).setImageResource(
					gameActivity.getResources().getIdentifier("pipe_shui_"+app.iCurScene, "drawable", 
							gameActivity.getPackageName()));
			((AnimationDrawable)(((ImageView)findViewById(ID_IV_ROOT)).getDrawable())).start();
		}else if("n".equals(sType)){
			// Five 200ms frames are played once; pointOri, the side the walker enters from, picks
			// both the rotation and the last digit of the key.
			AnimationDrawable ad = new AnimationDrawable();
			ad.setOneShot(true);
			for(int i = 1; i < 6; i++){//转圈
				if(pointOri.x == -1){//动画左边往右进入
					// This is string concatenation: frame 3 entering from the left gives the key
					// n_1_21_31, while the file stays n_1_21_3.
					sCacheName = sCacheName.substring(0,7) + i + 1;
					iDegrees = 90;
				}else if(pointOri.x == 1){//动画右边往左进入
					sCacheName = sCacheName.substring(0,7) + i + 2;
					iDegrees = -90;
				}else if(pointOri.y == -1){//上边往下入
					sCacheName = sCacheName.substring(0,7) + i + 3;
					iDegrees = 180;
				}else if(pointOri.y == 1){//下边往上入
					sCacheName = sCacheName.substring(0,7) + i + 4;
					iDegrees = 0;
				}
				sFileName = sFileName.substring(0,7) + i;
				ad.addFrame(new BitmapDrawable(getResources(),
						getBitmap(sCacheName,sFileName,iDegrees)), 200);
			}
			((ImageView)findViewById(ID_IV_ROOT)).setImageDrawable(ad);
			ad.start();
		}else if("q".equals(sType)){
			final ImageView ivQuan = (ImageView)findViewById(ID_IV_ITEM);
			// Ten full turns in 2.7s, pivoting on the horizontal center at 32/75 of the height.
			RotateAnimation ra = new RotateAnimation(0f, 3600f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 32f/75
					);
			ra.setDuration(2700);
			ra.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {			
					ivQuan.setVisibility(VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					ivQuan.setVisibility(INVISIBLE);
				}
			});
			ivQuan.startAnimation(ra);
        }else if("z12".endsWith(sItem)){
        	// Runs the anchor cell's goHere with zero points.
        	gameActivity.arrItems[pointDiao.x + pointDiao.y * 8].
        		goHere(new Point(0,0), new Point(0,0));
        }else if("k".equals(sType)){
        	// Opens only the first o cell of the same color, which becomes walkable and plays its
        	// door frames.
        	for(int i = 0;i < gameActivity.arrItems.length;i++){
        		Item item = gameActivity.arrItems[i];
        		if(item != null && "o".equals(item.sType)
        				&& sColor.equals(item.sColor)){
        			item.bCanGo = true;
        			item.startDoorFrameAnim();
        			break;
        		}
        	}
        }
		// An empty 400ms translate acts as a delay, and the follow-up work runs in its end
		// callback.
		if("agmpxkc".contains(sType)){
			TranslateAnimation as = new TranslateAnimation(0, 0, 0, 0);
			as.setDuration(400);
			final Item item = this;
			as.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if("a".equals(sType) && iPlusScore > 0){//加分
			        	// The bonus is added to the activity's score, then the number view is
			        	// moved out of this cell into rlGame at the cell's screen position.
			        	gameActivity.iPiecesScore += iPlusScore;
			        	SoundPlayer.playSound(R.raw.plasscore);
	        			item.removeView(findViewById(ID_IV_ITEM));//关卡图上的加分图
	        			final ImageView ivScore = (ImageView)findViewById(ID_IV_SCORE);
	        			item.removeViewInLayout(ivScore);
	        			ivScore.setPadding(position.x, position.y, 0, 0);
	        			gameActivity.rlGame.addView(ivScore);        			
	        			// Rises 100dp while fading out over 2s; fillAfter holds the faded end
	        			// state until the view is removed.
	        			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -100 * gameActivity.dm.density);
	        			AlphaAnimation aa = new AlphaAnimation(1, 0);
	        			AnimationSet as = new AnimationSet(true);
	        			as.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// The view is removed through the activity's handler with
								// MSG_REMOVE_VIEW, not in this callback.
								Message msg = gameActivity.mHandler.obtainMessage();
								msg.what = GameActivity.MSG_REMOVE_VIEW;
								msg.obj = ivScore;
								msg.sendToTarget();//最后执行删除
							}
						});
	        			as.setFillAfter(true);
	        			as.addAnimation(ta);
	        			as.addAnimation(aa);
	        			as.setDuration(2000);
	        			ivScore.startAnimation(as);
				    }else if("gm".contains(sType)){
		        		item.removeView(findViewById(ID_IV_ITEM));	
		        	}else if("px".contains(sType)){
		        		// The key keeps its orientation and suffix with the letter changed to a;
		        		// the file name is rebuilt from the base orientation.
		        		sCacheName = "a" + sCacheName.substring(1);
		    			Point point = getOriAndDegrees(iOri);
		    			String sOri = String.valueOf(point.x);
		    			iDegrees = point.y;//图片有无角度
		    			sFileName = "a_" + app.iCurScene + "_" + sOri;
		    			((ImageView)findViewById(ID_IV_ROOT)).setImageBitmap(getBitmap(sCacheName,sFileName,iDegrees));
					}else if("k".equals(sType)){//钥
						sCacheName = sCacheName.substring(0,9) + 2;
						sFileName = sFileName.substring(0,9) + 2;
						((ImageView)findViewById(ID_IV_ROOT)).setImageBitmap(getBitmap(sCacheName,sFileName,iDegrees));
					}else if("c".equals(sType)){
						SoundPlayer.playSound(R.raw.jiya);
					}
				}
			});
			this.startAnimation(as);
		}
	}
	/**
	 * 开门的动画
	 */
	public void startDoorFrameAnim(){
		// Five 50ms frames are played once; the name and key stay on frame 5, so later loads for
		// this cell use the last frame.
		AnimationDrawable ad = new AnimationDrawable();
		ad.setOneShot(true);
		for(int i = 1; i < 6; i++){
			sCacheName = sCacheName.substring(0,9) + i;
			sFileName = sFileName.substring(0,9) + i;
			ad.addFrame(new BitmapDrawable(getResources(),
					getBitmap(sCacheName,sFileName,iDegrees)), 50);
		}
		((ImageView)findViewById(ID_IV_ROOT)).setImageDrawable(ad);
		ad.start();
	}
	/**
	 * 显示突出部分
	 */
	public void showExt(int position){
		// The extension view is added to rlItem only on the first call, and later calls just move
		// it; y shows looping frames, and other kinds show a strip that startShengziAnim scales.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
		Point point = gameActivity.getPointWithIndex(position);
		if("y".equals(sType)){
			int iDerg = 0;
			int x = (int)(point.x);
			int y = (int)(point.y);
			// Orientation 31-34 rotates the frames and offsets the view; for example 31 turns them
			// 90 degrees and places them 152dp left of and 8dp below the cell.
			switch (iOri){		
			case 31:
				iDerg = 90;
				x = (int)(x - 152*gameActivity.dm.density);
				y = (int)(y + 8*gameActivity.dm.density);
				break;
			case 32:
				iDerg = 180;
				x = (int)(x + 8*gameActivity.dm.density);
				y = (int)(y - 152*gameActivity.dm.density);
				break;
			case 33:
				iDerg = -90;
				x = (int)(x + 22*gameActivity.dm.density);
				y = (int)(y + 8*gameActivity.dm.density);
				break;
			case 34:
				x = (int)(x + 8*gameActivity.dm.density);
				y = (int)(y + 22*gameActivity.dm.density);
				break;
			}
			layoutParams.setMargins(x, y, (int)(-100*gameActivity.dm.density), (int)(-100*gameActivity.dm.density));
			if(ivExt == null){
				ivExt = new ImageView(gameActivity);
				gameActivity.rlItem.addView(ivExt,layoutParams);
				AnimationDrawable ad = new AnimationDrawable();
				for(int i = 1; i < 4; i++){
					ad.addFrame(new BitmapDrawable(getResources(),
							getBitmap("ciquan_1_11_" + i + iDerg, "ciquan_1_11_" + i, iDerg)), 50);
				}
				ivExt.setMinimumHeight(ad.getFrame(0).getIntrinsicHeight());
				ivExt.setMinimumWidth(ad.getFrame(0).getIntrinsicWidth());
				ad.setOneShot(false);					
				ivExt.setImageDrawable(ad);
        		// Starting the animation is posted to the handler with a 50ms delay instead of
        		// started here.
        		Message msg = gameActivity.mHandler.obtainMessage();
        		msg.what = GameActivity.MSG_VIEW_AD_START;	
        		msg.obj = ivExt;
    			gameActivity.mHandler.sendMessageDelayed(msg, 50);
				
			}
		}else{
			if(ivExt == null){
				ivExt = new ImageView(gameActivity);
				ivExt.setMinimumHeight((int)(50 * gameActivity.dm.density));
				ivExt.setImageResource(R.drawable.shengzi_1);
				gameActivity.rlItem.addView(ivExt,layoutParams);
				// Showing the extension makes this cell walkable; hideExt clears the flag again
				// for z12.
				bCanGo = true;
				if(this.isEnabled()){
					ImageView ivItem = new ImageView(gameActivity);
					ivItem.setId(ID_IV_ITEM);
					ivItem.setPadding((int)(17*gameActivity.dm.density), 
							(int)(7*gameActivity.dm.density), 0, 0);
					gameActivity.arrItems[pointDiao.x + pointDiao.y * 8].addView(ivItem);
					// If position is exactly one row below the anchor row, the down arrow and
					// (0,1) are chosen; any other row gets the up arrow and (0,-1).
					if(position/8 - this.pointDiao.y == 1){
						pointOriLan = new Point(0,1);
						ivItem.setImageResource(R.drawable.jiantou_down);
					}else{
						pointOriLan = new Point(0,-1);
						ivItem.setImageResource(R.drawable.jiantou_up);
					}
				}
			}
			// The strip snaps to the new length unless a scale animation is still running.
			if(ivExt.getAnimation() == null || ivExt.getAnimation().hasEnded()){
				startShengziAnim(position, 0);
			}
			// x follows the cell at position and y follows the anchor row; the -235dp bottom
			// margin uses the same 235 as the full length in startShengziAnim.
			layoutParams.setMargins((int)(point.x + 23.4 * gameActivity.dm.density),
					(int)(gameActivity.getPointWithIndex(pointDiao.x + pointDiao.y * 8).y + 26 * gameActivity.dm.density),
					0, -(int)(235 * gameActivity.dm.density));
		}
		ivExt.bringToFront();
		ivExt.setLayoutParams(layoutParams);	
	}
	/**
	 * 隐藏突出部分
	 */
	
	public void hideExt(){
		// A z31 cell removes its linked item's extension instead of its own, makes that item
		// unwalkable and drops the link.
		if("z31".equals(sItem) && itemLan != null && itemLan.ivExt != null){
			gameActivity.rlItem.removeView(itemLan.ivExt);
			itemLan.ivExt = null;
			itemLan.bCanGo = false;
			itemLan = null;
			removeView(findViewById(ID_IV_ITEM));
		}else if(ivExt != null){
			gameActivity.rlItem.removeView(ivExt);
			ivExt = null;
			// For z12 the cell is closed again and the arrow that showExt added to the anchor cell
			// is removed.
			if("z12".equals(sItem)){
				this.bCanGo = false;
				Item itemDiao = gameActivity.arrItems[pointDiao.x + pointDiao.y * 8];
				itemDiao.removeView(itemDiao.findViewById(Item.ID_IV_ITEM));
			}
		}
	}
	/**
	 * 升降梯的动画
	 * @param position
	 * @param lDur 动画持续时间
	 */
	public void startShengziAnim(int position,long lDur){
		// Scale is rows below the anchor times 50, minus 20, over 235; two rows gives 80/235,
		// about 0.34. fOldScale steps one row back along pointOriLan, so pointOriLan must be set.
		float 
			fScale = ((position/8 - pointDiao.y) * 50 - 20)/235f,
			fOldScale = ((position/8 - pointOriLan.y - pointDiao.y) * 50 - 20)/235f;
		// With zero duration the start scale equals the end scale, so the strip snaps.
		if(lDur == 0)
			fOldScale = fScale;
		// Pivoting at top-center makes the strip grow downward, and fillAfter keeps the final
		// scale.
		ScaleAnimation scale = new ScaleAnimation(
				1.0f, 1.0f, fOldScale, fScale,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scale.setDuration(lDur);
		scale.setFillAfter(true);
		scale.setInterpolator(new LinearInterpolator());
        ivExt.startAnimation(scale);
	}
	
	/**
	 * 更新方向和角度
	 * @param iOri 方向信息
	 * @return 方向和角度
	 */
	private Point getOriAndDegrees(int iOri){
		// Returns the family base (11, 21 or 31) as x and the rotation from it as y; for example
		// 33 gives (31, 180), and values not listed map to themselves with 0.
		int ori = iOri;
		int degrees = 0;
		switch (iOri){
		case 12:
			ori = 11;
			degrees = -90;
			break;
		case 22:
			ori = 21;
			degrees = 90;
			break;
		case 23:
			ori = 21;
			degrees = 180;
			break;
		case 24:
			ori = 21;
			degrees = 270;
			break;
		case 32:
			ori = 31;
			degrees = 90;
			break;
		case 33:
			ori = 31;
			degrees = 180;
			break;
		case 34:
			ori = 31;
			degrees = 270;
			break;
		}
		return new Point(ori, degrees);
	}
	
	/**
	 * 取出内存中的key图，有则从内存取，无则从资源取
	 * @param sKey
	 * @param sFileName
	 * @param iDegrees
	 * @return
	 */
	private Bitmap getBitmap(String sKey,
			String sFileName,int iDegrees){
		Bitmap bmp;
		// On a hit the stored bitmap is returned without decoding, so the key must encode rotation
		// and frame as well as the file name.
		if(gameActivity.arrDataCache.containsKey(sKey)){
			bmp = gameActivity.arrDataCache.get(sKey);
		}else{
			int id = getResources()
					.getIdentifier(sFileName, "drawable", 
							gameActivity.getPackageName());
			if(iDegrees == 0){
				bmp = BitmapFactory.decodeResource(getResources(), id);
			}else{
				bmp = newBitmap(BitmapFactory.decodeResource(getResources(), id),
						iDegrees);
			}
			gameActivity.arrDataCache.put(sKey,bmp);
		}
		return bmp;
	}
	/**
	 * 对图片进行处理，如旋转，形成新的图片显示在格子上
	 * @param b			源图片
	 * @param degrees	旋转的角度，0不旋转
	 * @return
	 */
	private Bitmap newBitmap(Bitmap b,int degrees){
		// Rotates about the center with filtering into a new bitmap; zero degrees or a null source
		// returns the input unchanged.
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.postRotate(degrees, (float) b.getWidth() / 2,
			(float) b.getHeight() / 2);
			b = Bitmap.createBitmap(
					b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		}
		return b;
	}
}
