/*
 * Represents one tile of the conveyor board as a layered RelativeLayout: a base ImageView whose
 * bitmap is chosen from an item code, plus optional overlay views for bonus scores, fruit,
 * shovels, portals, rings and arrows. The constructor parses the code once in initData, which
 * fixes type, colour, a two-digit orientation, the drawable name and a cache key that differs from
 * it only by the actual orientation. getBitmap then decodes and rotates images through the
 * activity's shared cache. The activity later turns the tile (rotate, arotate), plays its
 * type-specific effect (goHere), and attaches or detaches a view in its own item layer (showExt,
 * hideExt, startShengziAnim). Board cells are addressed as x + y * 8.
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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Itemconveyor extends RelativeLayout{

	/** 方向编号 */
    public int iOri;
    
    public float Y;
    
    public float X;
	/**
	 * Item code: type letter, two orientation digits, then an optional colour or variant; "zbb" is
	 * the one code handled apart, and j codes are rewritten to "j11" or "j21".
	 */
	public String sItem;
	/**
	 * First letter of sItem, or the whole string "zbb"; the branches in this class dispatch on it.
	 */
	public String sType;
	/**
	 * Everything after the orientation digits; stays null for "zbb", and for h and l an empty
	 * value is replaced by a random colour letter.
	 */
	public String sColor;
	public boolean bCanMove = true;
	/**
	 * Cleared for zbb, o, l and z tiles; a key's goHere sets it back on the matching door, and
	 * showExt/hideExt set and clear it around the rope.
	 */
	public boolean bCanGo = true;
	/** 加分数大小 */
	public int iPlusScore = 0;
	
	/**
	 * Child ids looked up with findViewById: the base image, the single overlay (score background,
	 * fruit, shovel, portal, ring or arrow) and the score number.
	 */
	public static final int ID_IV_ROOT = 1;
	public static final int ID_IV_ITEM = 2;
	public static final int ID_IV_SCORE = 3;	
	
	private GameConveyorActivity gameActivity;
	private String sFileName;	
	private String sCacheName;
	
	/**
	 * Rotation applied to the base drawable at decode time; initData and rotate keep it in step
	 * with iOri.
	 */
	private int iDegrees = 0;
	/**
	 * Added to the activity's rlItem layer, not to this tile, so hideExt must remove it there;
	 * null means nothing is shown.
	 */
	public ImageView ivExt = null;
	public Itemconveyor itemLan = null;
	/**
	 * Column/row of a linked tile; must be set before goHere on z12, the rope branch of showExt,
	 * hideExt on z12 or startShengziAnim.
	 */
	public Point pointDiao = null;
	/**
	 * Unit step (0,1) or (0,-1) chosen by showExt for the rope; startShengziAnim reads its y.
	 */
	public Point pointOriLan = null;
	/**
	 * Compared against 0.1, 0.15 and 0.17 to pick the bonus on an a12 tile.
	 */
	double dRandom;
	ImageView ivRoot = null;
	ImageView ivHei = null;
	
	/**
	 * Screen width in pixels, taken from the application's display metrics.
	 */
	public int iLeft;
	
	/**
	 * Casting the context means a tile can only be built inside GameConveyorActivity. initData
	 * must run before the base bitmap is set because it fills sFileName, sCacheName and iDegrees;
	 * overlays it adds sit above the base image, which is added first.
	 */
	public Itemconveyor(Context context, String item, double dRandom) {
		super(context);
		gameActivity = (GameConveyorActivity) context;
		this.setMinimumWidth((int)(50* gameActivity.dm.density));
		this.setMinimumHeight((int)(50* gameActivity.dm.density));
		sItem = item;		
		ivRoot = new ImageView(context);
		ivRoot.setId(ID_IV_ROOT);
		this.addView(ivRoot);
		ivHei = new ImageView(context);
		this.addView(ivHei);
		this.dRandom = dRandom;
		iLeft = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		ivRoot.setMinimumWidth((int)(50 * gameActivity.dm.density));
		ivRoot.setMinimumHeight((int)(50 * gameActivity.dm.density));
		initData();
		ivRoot.setImageBitmap(getBitmap(sCacheName, sFileName, iDegrees));
	}
	/**
	 * Example: "a12" gives sType a, sColor "", iOri 12, base orientation 11 turned -90°, sFileName
	 * "a_0_11" and sCacheName "a_0_12".
	 */
	private void initData() {		
		if(sItem.equals("zbb")){
			sFileName = "zbb_0";
			sCacheName = sFileName;
			bCanMove = false;
			bCanGo = false;
			sType = sItem;
		}else{			
			sType = sItem.substring(0, 1);
			if("j".equals(sType)){
				if("j1".equals(sItem)){
					sItem = "j11";										
				}
				else{
					sItem = "j21";					
				}
			}
			
			// Characters 1–2 are the orientation and the rest is colour or variant, e.g. "k11r"
			// gives iOri 11 and sColor "r".
			sColor = sItem.substring(3);			
			iOri = Integer.parseInt(sItem.substring(1, 3));
			// These types share one image per orientation group, so only the base orientation goes
			// into the file name and the angle is applied when decoding.
			if("acdefghjklmnoy".contains(sType)){
				Point point = getOriAndDegrees(iOri);				
				String sOri = String.valueOf(point.x);
				iDegrees = point.y;
				sFileName = sType + "_0" + "_" + sOri;
				if("a".equals(sType) && iOri ==12){
					// Thresholds are cumulative: below 0.1 gives 100, 0.1–0.15 gives 200,
					// 0.15–0.17 gives 500, and anything higher leaves no bonus and no overlays.
					if(dRandom < 0.1){
						// 100分
						iPlusScore = 100;
					}
					else if(dRandom < 0.15){
						// 200分
						iPlusScore = 200;
					}
					else if(dRandom < 0.17){
						// 500分
						iPlusScore = 500;						
					}					
					// The background takes ID_IV_ITEM and the number ID_IV_SCORE so goHere can
					// drop one and float the other away.
					if(iPlusScore != 0){
						// 背景
						ImageView ivBg = new ImageView(gameActivity);
						ivBg.setImageResource(R.drawable.plus_bg);
						ivBg.setId(ID_IV_ITEM);
						addView(ivBg);
						// 分数图片				
						ImageView iv = new ImageView(gameActivity);
						// The drawable name is built from the score, so plus_100, plus_200 and
						// plus_500 must exist.
						int idRes = getResources().getIdentifier("plus_" + iPlusScore, "drawable", gameActivity.getPackageName());					
						iv.setImageResource(idRes);
						iv.setId(ID_IV_SCORE);
						addView(iv);
					}					
				}
				else if("g".equals(sType)){
					// 底图用 a，果子另放一层
					sFileName = "a" + "_0" + "_"+ sOri;
					ImageView iv = new ImageView(gameActivity);
					iv.setImageResource(R.drawable.guozi);
					iv.setId(ID_IV_ITEM);
					addView(iv);
				}
				else if("k".equals(sType)){
					// Appends the colour letter and frame 1, e.g. "k11r" → "k_0_11_r_1"; goHere
					// and startDoorFrameAnim later replace the character at index 9.
					sFileName += ("_" + sItem.substring(3, 4) + "_" + "1");
				}
				else if("m".equals(sType)){
					// 底图用 a，铲子另放一层
					sFileName = "a" + "_0" + "_"+ sOri;
					ImageView iv = new ImageView(gameActivity);
					int idRes = getResources().getIdentifier("chanzi_0",
							"drawable", gameActivity.getPackageName());					
					iv.setImageResource(idRes);
					iv.setId(ID_IV_ITEM);
					addView(iv);			
				}
				else if("n".equals(sType)){
					// Frame 1 of the n sequence; goHere rebuilds the name from its first seven
					// characters for frames 1 to 5.
					sFileName += "_1";
				}
				else if("o".equals(sType)){
					// 门
					bCanGo = false;
					sFileName += ("_" + sItem.substring(3, 4) + "_" + "1");
				}
				else if (!"y".equals(sType)){
					// h 和 l 是传送门
					if("h".equals(sType)){
						// The last test always passes since Math.random is below 1, so the split
						// is 0.3 red, 0.3 blue, 0.4 green.
						if("".equals(sColor)){
							// 红绿蓝随机
							double random = Math.random();
							if(random < 0.3){
								sColor = "r";
							}
							else if(random < 0.6){
								sColor = "b";
							}
							else if(random < 1){
								sColor = "g";
							}							
						}
						ImageView iv = new ImageView(gameActivity);
						int idRes = getResources().getIdentifier("chuansong_" + sColor, "drawable", gameActivity.getPackageName());					
						iv.setImageResource(idRes);
						iv.setId(ID_IV_ITEM);
						// Offsets in dp shift the portal overlay by 2 dp on one axis for
						// orientations 31–34; any other orientation keeps 11 dp on both.
						int dp1 = 11;
						int dp2 = 11;
						if(iOri == 31){
							dp1 = 13;
						}
						else if(iOri == 32){
							dp2 = 13;
						}
						else if(iOri == 33){
							dp1 = 9;	
						}
						else if(iOri == 34){
							dp2 = 9;
						}
						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins((int)(dp1* gameActivity.dm.density), (int)(dp2* gameActivity.dm.density), 0, 0);
						addView(iv, lp);
						// One full turn every 1.5 s, repeating forever; the l branch below spins
						// the opposite way.
						RotateAnimation ra = new RotateAnimation(0.0f, 360.0f, 
								Animation.RELATIVE_TO_SELF, 0.5f, 
								Animation.RELATIVE_TO_SELF, 0.5f);
						ra.setDuration(1500);
						ra.setRepeatCount(Animation.INFINITE);
						ra.setInterpolator(new LinearInterpolator());      
						ra.setFillAfter(true);      
				        iv.startAnimation(ra);
					}
					else if("l".equals(sType)){
						// Differs from h only in blocking bCanGo and the reverse spin.
						bCanGo = false;
						if("".equals(sColor)){
							// 红绿蓝随机
							double random = Math.random();
							if(random < 0.3){
								sColor = "r";
							}
							else if(random < 0.6){
								sColor = "b";
							}
							else if(random < 1){
								sColor = "g";
							}							
						}
						ImageView iv = new ImageView(gameActivity);
						int idRes = getResources().getIdentifier("chuansong_" + sColor, "drawable", gameActivity.getPackageName());					
						iv.setImageResource(idRes);
						iv.setId(ID_IV_ITEM);
						int dp1 = 11;
						int dp2 = 11;
						if(iOri == 31){
							dp1 = 13;
						}
						else if(iOri == 32){
							dp2 = 13;
						}
						else if(iOri == 33){
							dp1 = 9;	
						}
						else if(iOri == 34){
							dp2 = 9;
						}
						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.setMargins((int)(dp1* gameActivity.dm.density), (int)(dp2* gameActivity.dm.density), 0, 0);
						addView(iv, lp);
						RotateAnimation ra = new RotateAnimation(0.0f, -360.0f, 
								Animation.RELATIVE_TO_SELF, 0.5f, 
								Animation.RELATIVE_TO_SELF, 0.5f);
						ra.setDuration(1500);
						ra.setRepeatCount(Animation.INFINITE);
						ra.setInterpolator(new LinearInterpolator());      
						ra.setFillAfter(true);      
				        iv.startAnimation(ra);
					}
				}
			}
			else{
				// Types outside the list keep their full orientation in the file name and iDegrees
				// stays 0, e.g. "b12" → "b_0_12_1".
				sFileName = sType + "_0" + "_" +  sItem.substring(1);
				if("b".equals(sType)){
					// 水
					sFileName += "_1";
				}
				else if ("z".equals(sType)){
					bCanGo = false;
				}
				else if ("q".equals(sType)){
					// 圈
					ImageView iv = new ImageView(gameActivity);
					iv.setImageResource(R.drawable.quan);
					iv.setId(ID_IV_ITEM);
					// Hidden until goHere's spin starts.
					iv.setVisibility(View.INVISIBLE);	
					addView(iv);				
				}
			}
			// Replaces the base orientation at indices 4–5 with the actual iOri so each angle is
			// cached under its own key: "a_0_11" with iOri 12 gives "a_0_12". Needs sFileName to
			// have at least six characters.
			sCacheName = sFileName.substring(0, 4) + iOri + sFileName.substring(6);
		}
	}
	
	/**
	 * Steps the orientation with the same table as rotate: 11↔12 and 21→22→23→24→21; other codes
	 * keep their angle but the image is still refreshed. sFileName stays the base image; only the
	 * cache key and angle change.
	 */
	public void arotate() {
		switch (iOri) {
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
		default:
			break;
		}
		sCacheName = sFileName.substring(0, 4) + iOri + sFileName.substring(6);
		ImageView ivRoot = (ImageView)findViewById(ID_IV_ROOT);
		ivRoot.setImageBitmap(getBitmap(sCacheName, sFileName, iDegrees));
	}
	
	/**
	 * Marks the tile as used (translucent, disabled) and runs its type's effect; the screen point
	 * p of the given cell is used only by the delayed step for a, g, m, p, x, k and c.
	 */
	public void goHere(Point point, Point ptnOri) {
		ImageView ivRoot = (ImageView)findViewById(ID_IV_ROOT);
		ivRoot.setAlpha(180);
		this.setEnabled(false);
		Point p = gameActivity.getPointWithIndex(point.x + point.y * 8);
		Point ptnOriTemp = ptnOri;
		if ("b".equals(sType)){
			// 水
			ImageView iv = (ImageView)findViewById(ID_IV_ROOT);
			// The drawable is cast to AnimationDrawable, so pipe_shui_0 must be an animation
			// resource.
			iv.setImageResource(gameActivity.getResources().getIdentifier("pipe_shui_0",
					"drawable", gameActivity.getPackageName())); 	
			AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
			animationDrawable.start();
		}
		else if ("n".equals(sType)){
			// Five one-shot frames of 200 ms (1 s total); the incoming direction picks both the
			// angle and the last key digit, e.g. ptnOri.x == 1 gives -90° and keys ending in i2.
			AnimationDrawable ad = new AnimationDrawable();
			ad.setOneShot(true);
            for (int i = 1;i < 6;i ++){
            	if(ptnOriTemp.x == -1){
                	// E.g. key "n_0_12_1" becomes "n_0_12_" + 3 + "1" = "n_0_12_31" for frame 3.
                	sCacheName = sCacheName.substring(0, 7) + i + "1";
                	iDegrees = 90;
    			}
    			else if(ptnOriTemp.x == 1){
                	sCacheName = sCacheName.substring(0, 7) + i + "2";
                	iDegrees = -90;
    			}
    			else if(ptnOriTemp.y == -1){
                	sCacheName = sCacheName.substring(0, 7) + i + "3";
        			iDegrees = 180;
    			}
    			else if(ptnOriTemp.y == 1){
                	sCacheName = sCacheName.substring(0, 7) + i + "4";
                	iDegrees = 0;
    			}
    			// The file name keeps only the frame number, e.g. "n_0_11_" + i.
    			sFileName = sFileName.substring(0, 7) + i ;
    			ad.addFrame(new BitmapDrawable(getResources(), getBitmap(sCacheName, sFileName, iDegrees)), 200);
            }
            ImageView iv = (ImageView)findViewById(ID_IV_ROOT); 
            iv.setImageDrawable(ad);
			ad.start();
		}
		else if ("q".equals(sType)){
			// 圈
			final ImageView iv = (ImageView)findViewById(ID_IV_ITEM);
			// Ten turns over 2.7 s about a pivot slightly above the centre; the ring is visible
			// only while it spins.
			RotateAnimation ra = new RotateAnimation(0.0f, 3600.0f, 
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.42666668f);
			ra.setDuration(2700);
	        ra.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation arg0) {
					iv.setVisibility(View.INVISIBLE);					
				}
				

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
					iv.setVisibility(View.VISIBLE);	
				}
	        	
	        });
	        iv.startAnimation(ra);
		}
		else if("z12".endsWith(sItem)){
			gameActivity.arrItems[pointDiao.x + pointDiao.y * 8].goHere(new Point(0, 0), new Point(0, 0));
		}
		else if ("k".equals(sType)){
			Itemconveyor itemConveyor = null;
			// 开门
			for (int i = 0; i< gameActivity.arrItems.length;i ++){
				itemConveyor = gameActivity.arrItems[i];
				if(itemConveyor == null){
					continue;
				}
				if("o".equals(itemConveyor.sType) && this.sColor.equals(itemConveyor.sColor)){
					itemConveyor.bCanGo = true;
					itemConveyor.startDoorFrameAnim();
					break;
				}
			}
		}
		// sType is one letter here except "zbb", which this test never matches.
		if("agmpxkc".contains(sType)){
			final Point position = p;
			// A zero-distance translation used as a 400 ms delay; the type-specific change happens
			// in onAnimationEnd.
			TranslateAnimation as = new TranslateAnimation(0, 0, 0, 0);
			as.setDuration(400);
			final Itemconveyor itemconveyor = Itemconveyor.this;
			as.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {					
					if("a".equals(sType)){
						if (iPlusScore > 0){
							// 加分数
							gameActivity.iPiecesScore += iPlusScore;
							SoundPlayer.playSound(R.raw.plasscore);
							itemconveyor.removeView(findViewById(ID_IV_ITEM));
							final ImageView iv = (ImageView)findViewById(ID_IV_SCORE);
							// Detached first because a view can have only one parent before it is
							// added to rlGame.
							itemconveyor.removeViewInLayout(iv);
							iv.setPadding(position.x, position.y, 0, 0);						
							gameActivity.rlGame.addView(iv);											                									
							// Rises 100 dp while fading out over 2 s; removal is posted to the
							// activity handler rather than done inside the callback.
							TranslateAnimation ta = new TranslateAnimation(0, 0,
									0, -100 * gameActivity.dm.density);
							AlphaAnimation aa = new AlphaAnimation(1, 0);			                									
							// 逐渐消失
							AnimationSet as = new AnimationSet(true);
							as.setAnimationListener(new Animation.AnimationListener(){
								@Override
								public void onAnimationStart(Animation arg0) {
								}
								@Override
								public void onAnimationEnd(Animation arg0) {					
									Message msg = gameActivity.mHandler.obtainMessage();
				                    msg.what = GameConveyorActivity.MSG_REMOVE_VIEW;
				                    msg.obj = iv;
				                    msg.sendToTarget();										
								}
								@Override
								public void onAnimationRepeat(Animation arg0) {
								}							
								});
							as.setFillAfter(true);
							as.addAnimation(ta);
							as.addAnimation(aa);
							as.setDuration(2000);
							iv.startAnimation(as);
						}
					}
					else if("gm".contains(sType)){						
						itemconveyor.removeView(findViewById(ID_IV_ITEM));
					}
					else if("px".contains(sType)){
						// p and x tiles turn into the plain a image of the same orientation:
						// "p_0_12" gives key "a_0_12" and file "a_0_11" at -90°.
						sCacheName = "a" + sCacheName.substring(1);
						Point point = getOriAndDegrees(iOri);				
						String sOri = String.valueOf(point.x);
						iDegrees = point.y;
						sFileName = "a" + "_0" + "_"+ sOri;
						ImageView ivRoot = (ImageView)findViewById(ID_IV_ROOT);
						ivRoot.setImageBitmap(getBitmap(sCacheName, sFileName, iDegrees));
					}
					else if ("k".equals(sType)){
						// 钥匙
						sCacheName = sCacheName.substring(0, 9) + "2";
						sFileName = sFileName.substring(0, 9) + "2";
						ImageView ivRoot = (ImageView)findViewById(ID_IV_ROOT);
						ivRoot.setImageBitmap(getBitmap(sCacheName, sFileName, iDegrees));
					}
					else if ("c".equals(sType)){
						SoundPlayer.playSound(R.raw.jiya); 						
					}
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}							
				});
			this.startAnimation(as);
		}
	}

	/**
	 * Plays frames 1–4 at 50 ms each by rewriting index 9 of both names, e.g. "o_0_11_r_1" through
	 * "o_0_11_r_4", and leaves both names on the last frame.
	 */
	public void startDoorFrameAnim() {
		// 开门的动画			
		AnimationDrawable ad = new AnimationDrawable();
		ad.setOneShot(true);
        for (int i = 1; i < 5; i++) {
			sCacheName = sCacheName.substring(0, 9) + i;
			sFileName = sFileName.substring(0, 9) + i;
			ad.addFrame(new BitmapDrawable(getResources(), getBitmap(sCacheName, sFileName, iDegrees)), 50);
		}
		ImageView iv = (ImageView)findViewById(ID_IV_ROOT); 
        iv.setImageDrawable(ad);
		ad.start();
	}
	
	/**
	 * 显示附加的磁圈或绳子
	 */
	public void showExt(int position){
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		Point point = gameActivity.getPointWithIndex(position);
		if ("y".equals(sType)){
			int dp1 = point.x;
			int dp2 = point.y;
			int dp3 = -100;
			int dp4 = -100;
			int iDerg = 0;
			switch (iOri) {
			case 31:
				// 31 puts the ring 152 dp left, 33 22 dp right, 32 152 dp above and 34 22 dp
				// below, each with an 8 dp offset on the other axis.
				dp1 = (int)(dp1 - 152 * gameActivity.dm.density);
				dp2 = (int)(dp2 + 8 * gameActivity.dm.density);
				iDerg = 90;
				break;
			case 33:
				dp1 = (int)(dp1 + 22 * gameActivity.dm.density);
				dp2 = (int)(dp2 + 8 * gameActivity.dm.density);
				iDerg = -90;
				break;
			case 32:
				dp1 = (int)(dp1 + 8 * gameActivity.dm.density);
				dp2 = (int)(dp2 - 152 * gameActivity.dm.density);
				iDerg = 180;
				break;
			case 34:
				dp1 = (int)(dp1 + 8 * gameActivity.dm.density);
				dp2 = (int)(dp2 + 22 * gameActivity.dm.density);
				break;
			default:
				break;
			}
			lp.setMargins(dp1, dp2, 
					(int)(dp3 * gameActivity.dm.density), (int)(dp4 * gameActivity.dm.density));
			if(ivExt == null){
				ivExt = new ImageView(gameActivity);			
				gameActivity.rlItem.addView(ivExt, lp);
				AnimationDrawable ad = new AnimationDrawable();			
				for (int i = 1; i < 4;i ++){				
					// The key appends the angle so each rotation is stored apart, e.g. frame 1 at
					// 90° is "ciquan_1_11_190".
					ad.addFrame(new BitmapDrawable(getResources(), getBitmap("ciquan_1_11_" + i + iDerg, "ciquan_1_11_" + i, iDerg)), 50);				
				}
				// The view takes its minimum size from frame 0.
				int minHeight = ad.getFrame(0).getIntrinsicHeight();
				int minWidth = ad.getFrame(0).getIntrinsicWidth();
				ivExt.setMinimumHeight(minHeight);
				ivExt.setMinimumWidth(minWidth);			
				ad.setOneShot(false);			    
				ivExt.setImageDrawable(ad);
				// Starting is posted to the activity's handler 50 ms later rather than called
				// here.
				Message msg = gameActivity.mHandler.obtainMessage();
                msg.what = GameConveyorActivity.MSG_VIEW_AD_START;
                msg.obj = ivExt;
                gameActivity.mHandler.sendMessageDelayed(msg, 50);
			}
		} 
		else {
			if(ivExt == null){
				// 绳子
				ivExt = new ImageView(gameActivity);	
				ivExt.setMinimumHeight((int)(50 * gameActivity.dm.density));
				ivExt.setImageResource(R.drawable.shengzi_1);
				gameActivity.rlItem.addView(ivExt, lp);
				// hideExt clears this flag again when the rope is removed.
				bCanGo = true;
				// The arrow goes onto the pointDiao tile, not this one, and only while this tile
				// is still enabled, i.e. before goHere.
				if(this.isEnabled()){
					// 画箭头
					ImageView iv = new ImageView(gameActivity);
					iv.setId(ID_IV_ITEM);
					int dp1 = 17;
					int dp2 = 7;
					iv.setPadding((int)(dp1* gameActivity.dm.density), (int)(dp2* gameActivity.dm.density), 0, 0);
					gameActivity.arrItems[pointDiao.x + pointDiao.y * 8].addView(iv);
					// 箭头方向
					if((position / 8 - pointDiao.y) == 1){
						// 下面
						pointOriLan = new Point(0, 1);
						iv.setImageResource(R.drawable.jiantou_down);
					}
					else{
						// 上面
						pointOriLan = new Point(0, -1);		
						iv.setImageResource(R.drawable.jiantou_up);						
					}					
				}
			}
			Animation am = ivExt.getAnimation();			
            // Starts the scale only when none is running, with zero duration so the rope jumps to
            // the length for position.
            if(am == null || am.hasEnded()){
            	startShengziAnim(position, 0);
            }			
			// Left is 23.4 dp right of position's cell and top is 26 dp below the anchor cell, so
			// the rope always hangs from pointDiao.
			lp.setMargins((int)(point.x + 23.4 * gameActivity.dm.density), (int)(gameActivity.getPointWithIndex(pointDiao.x + pointDiao.y * 8).y + 26 * gameActivity.dm.density),
					0, -(int)(235 * gameActivity.dm.density));
		}
		// Runs for both branches, so an existing ring or rope is raised and moved on every call.
		ivExt.bringToFront();
		ivExt.setLayoutParams(lp);
	}

	/**
	 * A z31 tile tears down the rope owned by itemLan plus its own overlay; otherwise the tile
	 * removes its own external view, and a z12 tile also clears bCanGo and the arrow showExt put
	 * on the pointDiao tile.
	 */
	public void hideExt() {		
		if("z31".equals(sItem) && itemLan != null && itemLan.ivExt != null){
			// 隐藏绳子
			gameActivity.rlItem.removeView(itemLan.ivExt);
			itemLan.ivExt = null;
			itemLan.bCanGo = false;
			itemLan = null;
			removeView(findViewById(ID_IV_ITEM));
		}
		else{			
			if(ivExt != null){
				gameActivity.rlItem.removeView(ivExt);
				ivExt = null;
				if("z12".equals(sItem)){
					bCanGo = false;
					Itemconveyor item = gameActivity.arrItems[pointDiao.x + pointDiao.y * 8];
					item.removeView(item.findViewById(ID_IV_ITEM));
				}				
			}
		}
	}
	
	/**
	 * 开始绳子的动画
	 * @param position 位置
	 * @param dur 动画时间
	 */
	public void startShengziAnim(int position, long dur){
		// Length fraction = ((row − anchor row) × 50 − 20) / 235, e.g. three rows down gives
		// 130/235 ≈ 0.55; the old value is one step back along pointOriLan.y, and dur 0 makes both
		// equal so the rope snaps.
		float fScale = ((position / 8 - pointDiao.y) * 50 - 20) / 235.0f;
		float fOldScale = ((position / 8 - pointOriLan.y - pointDiao.y) * 50 - 20) / 235.0f;
		if(dur == 0){
			fOldScale = fScale;
		}
		// Scales only vertically, pivoting at the top centre; fill-after keeps the final length.
		ScaleAnimation scale = new ScaleAnimation(1, 1, fOldScale, fScale, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0);					
		scale.setDuration(dur);		
		scale.setFillAfter(true);
		scale.setInterpolator(new LinearInterpolator());
		ivExt.startAnimation(scale);		
	}

	/**
	 * 转到下一个方向
	 */
	public void rotate() {
		switch (iOri) {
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
		default:
			break;
		}
		sCacheName = sFileName.substring(0, 4) + iOri + sFileName.substring(6);
		ImageView ivRoot = (ImageView)findViewById(ID_IV_ROOT);
		ivRoot.setImageBitmap(getBitmap(sCacheName, sFileName, iDegrees));
	}
	
	/**
	 * 获取方向角度
	 */
	private Point getOriAndDegrees(int iOri){
		int ori = iOri;
		int degrees = 0;
		switch (iOri) {
		case 11:
			ori = 11;
			degrees = 0;
			break;
		case 12:
			ori = 11;
			degrees = -90;
			break;
		case 21:
			ori = 21;
			degrees = 0;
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
		case 31:
			ori = 31;
			degrees = 0;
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
		default:
			break;
		}
		return new Point(ori, degrees);
	}
	/**
	 * 获取旋转后的图片
	 * @param degrees 旋转角度
	 * @return 旋转后的图片
	 */
	private Bitmap newBitmap(Bitmap b,int degrees) {
	    if (degrees != 0 && b != null) {  
	        Matrix m = new Matrix();           
	        m.postRotate(degrees,
	                (float) b.getWidth() / 2, (float) b.getHeight() / 2);
	        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),  
	                b.getHeight(), m, true);
	    }  
	     
	  return b;  
	  }
	
	/**
	 * 获取图片
	 * @param sCacheName 缓存名
	 * @param sFileName 文件名
	 * @param iDegrees 角度
	 * @return 图片
	 */
	private Bitmap getBitmap(String sCacheName, String sFileName, int iDegrees){
		Bitmap bm;
		if(gameActivity.arrDataCache.containsKey(sCacheName)){
			bm = gameActivity.arrDataCache.get(sCacheName);
		}
		else{
			int idRes = getResources().getIdentifier(
					sFileName, "drawable", gameActivity.getPackageName());
			if(iDegrees == 0){
				bm = BitmapFactory.decodeResource(getResources(), idRes);
			}
			else{
				bm = newBitmap(BitmapFactory.decodeResource(getResources(), idRes), iDegrees);
			}
			gameActivity.arrDataCache.put(sCacheName, bm);
		}
		return bm;
	}
}
