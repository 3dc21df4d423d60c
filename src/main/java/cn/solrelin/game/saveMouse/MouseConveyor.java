/*
 * Moves one mouse sprite a single cell per call across an 8-column, 5-row board stored row by row
 * in the activity's arrItems. go() reads the item in the mouse's current cell and, from its type
 * and the mouse's state, picks a result: move, teleport, basket ride, success or out of bounds. It
 * then builds a looping frame animation from bitmaps cached in the activity, starts a translation,
 * advances point and pointOri, and posts a delayed message to the activity's handler. checkOri
 * decides whether an item lets the mouse in from its current direction, and changeOri turns the
 * mouse on corner items. getBitmap and newBitmap supply rotated or mirrored frames under a cache
 * key that encodes the transform.
 */
package cn.solrelin.game.saveMouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Arrays;

public class MouseConveyor extends ImageView
{
	/**
	 * States 1 to 4 are flying states; 5 to 7 are ground states. Most item checks test iState >=
	 * MOUSE_STATE_NORMAL, so the key (6) and shovel (7) states pass them too. Item "e" needs 6 or
	 * 7, and item "n" needs exactly 7.
	 */
	private static final int MOUSE_STATE_FLY_TAN = 1;//弹飞
	private static final int MOUSE_STATE_FLY_PAO = 2;//炮飞
	private static final int MOUSE_STATE_FLY_CITIE = 3;//磁铁飞
	private static final int MOUSE_STATE_FLY_DIAO = 4;//吊篮飞
	private static final int MOUSE_STATE_NORMAL = 5;//普通状态
	private static final int MOUSE_STATE_SUO = 6;//钥匙锁住
	private static final int MOUSE_STATE_CHANZI = 7;//黏到铲子上
	
	/**
	 * The result picks which translation go() builds and which handler message it posts; a step
	 * starts as RESULT_OVER until some branch accepts it.
	 */
	private static final int RESULT_SUCCESS = 1;//成功
	private static final int RESULT_OVER = 2;//出界, 失败
	private static final int RESULT_MOVE = 3;//移动
	private static final int RESULT_CHUANSONG = 4;//传送
	private static final int RESULT_DIAOLAN = 5;//吊篮飞
	
	/**
	 * Durations in milliseconds, fed to setDuration and to the handler delay.
	 */
	private static final int TIME_NORMAL = 600;//普通走速度
	private static final int TIME_FLY_TAN = 400;//弹飞速度
	private static final int TIME_FLY_PAO = 1000;//炮飞速度
	private static final int TIME_JIBIAN = 2000;//急变动画
	private static final int TIME_VARIANCE = 200;//上下走时的时间变量
	private static final int TIME_SHUI = 3000;//掉水里
	private static final int TIME_WATU = 1000;//挖土
	private static final int TIME_ZHUAN = 2000;//转圈圈
	
	private GameConveyorActivity gameActivity;
	/**
	 * Column x (0 to 7) and row y (0 to 4); the cell's index in arrItems is x + y * 8, so (3, 2)
	 * is index 19.
	 */
	private Point point;//老鼠在conveyor上的位置
	/**
	 * Unit step added to point after each accepted move; it starts as (1, 0), moving toward higher
	 * columns.
	 */
	private Point pointOri;//老鼠移动的方向
	
	private int iState;//老鼠状态;
	/**
	 * Set back to true at the start of every go(); it becomes false only when a mouse already
	 * riding a basket enters a "z" cell, and then the basket item gets its own translation.
	 */
	private boolean bFirstDiao = true;//挂在吊篮上第一次走
	// constructor
	public MouseConveyor(Context context)
	{
		super(context);
		// The context must be a GameConveyorActivity, or this cast throws ClassCastException.
		gameActivity = (GameConveyorActivity)context;
		pointOri = new Point(1, 0);
		point = new Point(0, gameActivity.iStartDoor);
		iState = MOUSE_STATE_NORMAL;
		setImageResource(R.drawable.mouse_anim_start);
		// The 50 dp minimum matches the 50 * density cell pitch used by every translation in go().
		setMinimumWidth((int) (50 * gameActivity.dm.density));
		setMinimumHeight((int) (50 * gameActivity.dm.density));
	}

	// methods
	public void go()
	{
		int iDelayTime = TIME_NORMAL;//默认走路时间
		int iGoResult = RESULT_OVER;//默认为出界
		int iFrameDegrees = 0;//帧动画角度
		int iFrameFlipX = 1;//帧动画左右
		int iFrameFlipY = 1;//帧动画上下
		int iFrameCount = 5;//默认5帧
		int iFrameDelay = 60;//帧率
		bFirstDiao = true;//挂在吊篮上第一次走
		String sFrameFileName = null;//返回null说明还是默认排队状态
		
		setVisibility(VISIBLE);
		Itemconveyor item = null;
		// Cells outside the grid leave item null and the result at OVER; the exit cell (8,
		// iEndDoor) is one of them and is turned into success further down.
		if(point.x < 0 || point.x >= 8
				|| point.y < 0 || point.y >= 5)
		{
			//在格子外面
		}
		else
		{
			item = gameActivity.arrItems[point.x + point.y * 8];
			// On an empty cell only a flying mouse goes on; a ground-state mouse keeps
			// RESULT_OVER.
			if(item == null)
			{
				if(iState == MOUSE_STATE_FLY_PAO)
				{
					//处理飞行中的老鼠
					iDelayTime = TIME_FLY_PAO;
					iGoResult = RESULT_MOVE;
					sFrameFileName = "mouse_fly_pao_";
					iFrameCount = 1;
				}
				else if(iState == MOUSE_STATE_FLY_TAN)
				{
					iGoResult = RESULT_MOVE;
					//处理飞行中的老鼠
					iDelayTime = TIME_FLY_TAN;
					// There is no right-facing sprite; the left frames are mirrored with
					// iFrameFlipX = -1 when pointOri.x is 1.
					if(pointOri.y == 1)
					{
						sFrameFileName = "mouse_fly_down_";
					}
					else if(pointOri.y == -1)
					{
						sFrameFileName = "mouse_fly_up_";
					}
					else
					{
						sFrameFileName = "mouse_fly_left_";
					}
					
					if(pointOri.x == 1)
					{
						//老鼠动画左右要翻转
						iFrameFlipX = -1;
					}
				}
				else if(iState == MOUSE_STATE_FLY_DIAO)
				{
					//挂吊篮走了
					iGoResult  = RESULT_DIAOLAN;
					sFrameFileName = "mouse_start_";
				}
				else if(iState == MOUSE_STATE_FLY_CITIE)
				{
					// The mouse keeps flying only if it is within three cells in front of the
					// first "y" item found. Example: "y" at index 10 is (2, 1), and iOri 33 gives
					// direction (1, 0), so it checks (3, 1), (4, 1) and (5, 1).
					boolean bFind = false;
					//掉磁铁上走
					for(int i = 0;i < gameActivity.arrItems.length && !bFind;i ++)
					{
						Itemconveyor item2 = gameActivity.arrItems[i];
						if(item2 != null && "y".equals(item2.sType))
						{
							Point point2 = new Point(i % 8, i / 8);
							Point pointOri2 = new Point(0, 0);
							switch (item2.iOri)
							{
							case 31:
								pointOri2.set(-1, 0);
								break;
							case 32:
								pointOri2.set( 0, -1);
								break;
							case 33:
								pointOri2.set( 1, 0);
								break;
							case 34:
								pointOri2.set( 0, 1);
								break;
							default:
								break;
							}
							for(int j = 0;j < 3;j ++){
								point2.set(point2.x + pointOri2.x, point2.y + pointOri2.y);
								if(point.equals(point2))
								{
									iGoResult = RESULT_MOVE;
									//处理飞行中的老鼠
									bFind = true;
									iFrameCount = 1;
									if(item2.iOri == 31)
									{
										sFrameFileName = "mouse_citie_left_";
										iFrameFlipX = -1;
									}
									else if(item2.iOri == 33)
									{
										sFrameFileName = "mouse_citie_left_";
									}
									else
									{
										sFrameFileName = "mouse_citie_updown_";
									}
									// This break leaves only the three-cell loop; bFind is what
									// stops the outer scan.
									break;
								}
							}
						}
					}
				}
			}
			else
			{
				// The step is accepted only if the item is passable and checkOri accepts the
				// current direction; otherwise the result stays OVER.
				if(item.bCanGo && checkOri(item))
				{
					//下一个动画为走动
					if(pointOri.y == -1)
					{
						sFrameFileName = "mouse_go_up_";
					}
					else if(pointOri.y == 1)
					{
						sFrameFileName = "mouse_go_down_";
					}
					else
					{
						sFrameFileName = "mouse_go_left_";
					}
					
					if(pointOri.x == 1)
					{
						//老鼠动画左右要翻转
						iFrameFlipX = -1;
					}
					
					// Each branch below accepts the step only in the states it lists and may
					// switch the state; any other state leaves RESULT_OVER.
					if("a".equals(item.sType)){
						//转向器
						if(item.iOri > 30)
						{
							// On an "a" item with iOri 31 to 34, only a slingshot or cannon flyer
							// is accepted, and it lands back in the normal state.
							if(iState == MOUSE_STATE_FLY_TAN
									|| iState == MOUSE_STATE_FLY_PAO)
							{
								//弹飞和炮飞遇到转向器停下
								//转动画
								SoundPlayer.playSound(R.raw.xuanzhuan);
								iState = MOUSE_STATE_NORMAL;
								iGoResult = RESULT_MOVE;
							}
						}
						else
						{
							if(iState >= MOUSE_STATE_NORMAL)
							{
								iGoResult = RESULT_MOVE;
							}
						}
					}
					else if("b".equals(item.sType)) //花盆
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							//草坪花盆, 变花瓣, 去天国
							SoundPlayer.playSound(R.raw.sleep);
							iGoResult = RESULT_MOVE;
						}
					}
					else if("c".equals(item.sType)) //用急变
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							//急变动画
							iGoResult = RESULT_MOVE;
							iDelayTime = TIME_JIBIAN;
							sFrameFileName = "mouse_jibian_left_";
						}
					}
					else if("d".equals(item.sType)) //大门
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							iGoResult = RESULT_MOVE;
						}
					}
					else if("e".equals(item.sType)) //锁住的门
					{
						// Needs the key state or the shovel state, both of which are at least
						// MOUSE_STATE_SUO.
						if(iState >= MOUSE_STATE_SUO)
						{
							//自动打开
							iGoResult = RESULT_MOVE;
						}
					}
					else if("f".equals(item.sType)) //弹弓
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							SoundPlayer.playSound(R.raw.tan);
							iGoResult = RESULT_MOVE;
							iState = MOUSE_STATE_FLY_TAN;
						}
					}
					else if("g".equals(item.sType)) //钥匙
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							//吸钥匙
							iGoResult = RESULT_MOVE;
							iState = MOUSE_STATE_SUO;
						}
					}
					else if("h".equals(item.sType)) //传送
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							iGoResult = RESULT_CHUANSONG;
						}
					}
					else if("j".equals(item.sType)) //针
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							iGoResult = RESULT_MOVE;
						}
					}
					else if("k".equals(item.sType)) //土
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							//走到土也不干嘛, 走过去
							iGoResult = RESULT_MOVE;
						}
					}
					else if("m".equals(item.sType)) //锄头
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							//吸锄头
							iGoResult = RESULT_MOVE;
							iState = MOUSE_STATE_CHANZI;
						}
					}
					else if("n".equals(item.sType)) //水井
					{
						// Only the shovel state qualifies; it is used up, and the step plays a
						// faster 6-frame dig at 30 ms per frame for 1000 ms.
						if(iState >= MOUSE_STATE_CHANZI)
						{
							//填水井
							iGoResult = RESULT_MOVE;
							iState = MOUSE_STATE_NORMAL;
							//迅速挖土
							sFrameFileName = "mouse_watu_left_";
							iFrameCount = 6;
							iFrameDelay = 30;
							iDelayTime = TIME_WATU;
						}
					}
					else if("o".equals(item.sType)) //水
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							iGoResult = RESULT_MOVE;
						}
					}
					else if("p".equals(item.sType)) //礼花
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							//吸礼花,炮飞状态
							iGoResult = RESULT_MOVE;
							iState = MOUSE_STATE_FLY_PAO;
						}
					}
					else if("q".equals(item.sType)) //球
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							SoundPlayer.playSound(R.raw.quan);
							iGoResult = RESULT_MOVE;
						}
					}
					else if("x".equals(item.sType)) //磁铁
					{
						if(iState >= MOUSE_STATE_NORMAL)
						{
							//吸磁铁飞
							iGoResult = RESULT_MOVE;
							iState = MOUSE_STATE_FLY_CITIE;
						}
					}
					else if("y".equals(item.sType)) //磁铁
					{
						if(iState == MOUSE_STATE_FLY_CITIE)
						{
							//磁铁飞回到普通状态
							SoundPlayer.playSound(R.raw.xuanzhuan);
							iGoResult = RESULT_MOVE;
							iState = MOUSE_STATE_NORMAL;
						}
					}
					else if("z".equals(item.sType)) //吊篮
					{
						// The first visit switches to basket flight; later visits while riding use
						// a single walking frame and let the basket move as well.
						if(iState >= MOUSE_STATE_NORMAL || iState == MOUSE_STATE_FLY_DIAO)
						{
							//吊篮飞
							if(iState == MOUSE_STATE_FLY_DIAO)
							{
								bFirstDiao = false;
								sFrameFileName = "mouse_go_left_";
								iFrameCount = 1;
							}
							else
							{
								//第一次挂上吊篮
								iState = MOUSE_STATE_FLY_DIAO;
							}
							iGoResult = RESULT_DIAOLAN;
						}
					}
					
					// Only accepted steps onto an item notify it through goHere with the mouse's
					// cell and direction, and count a piece in the activity.
					if(iGoResult != RESULT_OVER)
					{
						item.goHere(point, pointOri);
						gameActivity.iPiecesCount ++;
					}
				}
			}
		}
		
		if(iGoResult == RESULT_OVER)
		{
			//出界, 失败
			iFrameCount = 4;
			sFrameFileName = "mouse_over_";
		}
		
		// Reaching the exit cell in a ground state overrides the OVER default set for off-grid
		// cells.
		if(point.equals(8, gameActivity.iEndDoor)
				&& iState >= MOUSE_STATE_NORMAL)
		{
			//走出洞了
			iGoResult = RESULT_SUCCESS;
			sFrameFileName = "mouse_go_left_";
			iFrameCount = 5;
			iFrameFlipX = -1;
		}
		
		// Example: a normal step takes 800 ms upward and 400 ms downward.
		if(pointOri.y == -1)
		{
			//时间慢一点, 快超前了
			iDelayTime += TIME_VARIANCE;
		}
		else if(pointOri.y == 1)
		{
			//时间快一点, 要落后
			iDelayTime -= TIME_VARIANCE;
		}
		
		// With a null name the view keeps whatever drawable it already shows.
		if(sFrameFileName != null)
		{
			//帧动画要跑起来
			AnimationDrawable ad = new AnimationDrawable();
			// Rotating items other than "h" and "d" that let the mouse on play 30 spin frames of
			// 30 ms each, at angles 0 to 324 in 36 degree steps. That gives three turns, mirrored
			// when flipped.
			if(iGoResult != RESULT_OVER
					&& item != null
					&& item.iOri > 30
					&& !"h".equals(item.sType)
					&& !"d".equals(item.sType)){
				//播放转动画
				sFrameFileName = "mouse_zhuan";
				// Every one of the 30 frames decodes the same "mouse_zhuan" image; only the angle
				// in the cache key and the rotation differ, so each angle is cached separately.
				iDelayTime -= 100;
				for (int i = 0; i < 30; i++)
				{
					String sFlag = sFrameFileName + i % 10 * 36 * iFrameFlipX
							+ iFrameFlipX + iFrameFlipY;
					ad.addFrame(new BitmapDrawable(getResources(),
							getBitmap(sFlag, sFrameFileName, i % 10 * 36 * iFrameFlipX, iFrameFlipX, iFrameFlipY)), 30);
				}
			}
			else
			{
				// No else follows, so the loop below adds one more jibian cycle. With 5 frames at
				// 60 ms that makes 10 walking frames plus 20 jibian frames, or 1800 ms per loop.
				if(item != null && "c".equals(item.sType))
				{
					//先走两圈, 再播放急变动画
					for (int i = 0; i < 2; i++)
					{
						for(int j = 0;j < iFrameCount;j ++)
						{
							ad.addFrame(
								new BitmapDrawable(getResources(),
										getBitmap("mouse_go_left_" + (j + 1) + iFrameDegrees + iFrameFlipX + iFrameFlipY,
												"mouse_go_left_" + (j + 1), iFrameDegrees, iFrameFlipX, iFrameFlipY)), iFrameDelay);
						}
					}
					for (int j = 0; j < 3; j++)
					{
						for(int i = 0;i < iFrameCount;i ++)
						{
							ad.addFrame(
								new BitmapDrawable(getResources(),
										getBitmap(sFrameFileName + (i + 1) + iFrameDegrees + iFrameFlipX + iFrameFlipY,
												sFrameFileName + (i + 1), iFrameDegrees, iFrameFlipX, iFrameFlipY)), iFrameDelay);
						}
					}
				}
				// Frames are numbered from 1. The cache key appends the angle and both flips, so
				// "mouse_go_left_1" mirrored is cached as "mouse_go_left_10-11".
				for(int i = 0;i < iFrameCount;i ++)
				{
					ad.addFrame(
						new BitmapDrawable(getResources(),
								getBitmap(sFrameFileName + (i + 1) + iFrameDegrees + iFrameFlipX + iFrameFlipY,
										sFrameFileName + (i + 1), iFrameDegrees, iFrameFlipX, iFrameFlipY)), iFrameDelay);
				}
			}
			setImageDrawable(ad);
			ad.setOneShot(false);
			ad.start();
		}
		
		TranslateAnimation ta = null;
		int what = 0;
		if(iGoResult == RESULT_SUCCESS)
		{
			//成功走完
			what = GameConveyorActivity.MSG_SUCCESS;
			// The slide starts at the screen position of the cell behind the exit and moves right
			// by 50 dp in scene 2 or 58 dp otherwise.
			final Point point = gameActivity.getPointWithIndex(
					this.point.x - pointOri.x + (this.point.y - pointOri.y) * 8);
			SaveMouseApp app = (SaveMouseApp) gameActivity.getApplication();
			final float fToX;
			if (app.iCurScene == 2)
			{
				fToX = point.x + 50 * gameActivity.dm.density;
			}
			else
			{
				fToX = point.x + 58 * gameActivity.dm.density;
			}
			// 移动换动画
			ta = new TranslateAnimation(point.x, fToX, point.y, point.y);
			setPadding(0, 0, 0, 0);
			ta.setDuration(iDelayTime);
			ta.setFillAfter(true);
			ta.setInterpolator(new LinearInterpolator());
			final MouseConveyor conveyor = this;
			final int iToX = (int) fToX;
			ta.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation a)
				{
				}

				public void onAnimationRepeat(Animation a)
				{
				}

				// After the slide, padding holds the view at the end position, because
				// clearAnimation drops the filled-after translation; the cast assumes
				// mouse_anim_success inflates to an AnimationDrawable.
				public void onAnimationEnd(Animation a)
				{
					conveyor.clearAnimation();
					conveyor.setPadding(iToX, point.y,
							0, 0);
					conveyor.setImageResource(R.drawable.mouse_anim_success);
					// 动画
					AnimationDrawable ad = (AnimationDrawable) conveyor.getDrawable();
					ad.start();
				}
			});
			// The extra 500 ms delays the handler message until after the slide ends.
			iDelayTime += 500;
		}
		else if(iGoResult == RESULT_OVER)
		{
			//飞出屏幕, 失败
			what = GameConveyorActivity.MSG_OVER;
			// 移动
			Point point;
			// The fall starts at the previous cell, or 50 dp left of the current cell when the
			// previous column would be negative, and drops 7 cell heights (350 dp).
			if(this.point.x - pointOri.x < 0)
			{
				point = gameActivity.getPointWithIndex(this.point.x + this.point.y * 8);
				point.set(point.x - (int)(50 * gameActivity.dm.density), point.y);
			}
			else
			{
				point = gameActivity.getPointWithIndex(this.point.x - pointOri.x + (this.point.y - pointOri.y) * 8);
			}
			ta = new TranslateAnimation(point.x, point.x, point.y, point.y + 50 * gameActivity.dm.density * 7);
			setPadding(0, 0, 0, 0);
			ta.setDuration(iDelayTime);
			ta.setFillAfter(true);
			ta.setInterpolator(new LinearInterpolator());
			iDelayTime += 500;
		}
		
		else if(iGoResult == RESULT_MOVE || iGoResult == RESULT_CHUANSONG || iGoResult == RESULT_DIAOLAN)
		{
			// The translation starts one cell pitch behind this cell along pointOri and ends on
			// the cell's own position.
			Point pointNewPos = gameActivity.getPointWithIndex(this.point.x + this.point.y * 8);
			// 移动
			ta = new TranslateAnimation(pointNewPos.x - pointOri.x * 50 * gameActivity.dm.density,
					pointNewPos.x, pointNewPos.y - pointOri.y * 50 * gameActivity.dm.density, pointNewPos.y);
			ta.setDuration(iDelayTime);
			ta.setFillAfter(true);
			ta.setInterpolator(new LinearInterpolator());
			// A flower pot hides the view when the step ends and adds 3000 ms before the next
			// message.
			if(item != null && "b".equals(item.sType))
			{
				//掉花盆里消失
				final MouseConveyor conveyor = this;
				ta.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationStart(Animation a)
					{
					}

					public void onAnimationRepeat(Animation a)
					{
					}

					public void onAnimationEnd(Animation a)
					{
						conveyor.clearAnimation();
						conveyor.setVisibility(GONE);
					}
				});
				iDelayTime += TIME_SHUI;
			}
			else if(item != null && "q".equals(item.sType))
			{
				//使球时, 原地转圈圈
				final MouseConveyor conveyor = this;
				ta.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationStart(Animation a)
					{
					}

					public void onAnimationRepeat(Animation a)
					{
					}

					public void onAnimationEnd(Animation a)
					{
						AnimationDrawable ad = new AnimationDrawable();
						int iFrameFlipX = 1;
						if(pointOri.x == 1)
						{
							iFrameFlipX = -1;
						}
						for(int i = 0;i < 5;i ++)
						{
							ad.addFrame(
								new BitmapDrawable(getResources(),
										getBitmap("mouse_go_left_" + (i + 1) + 0 + iFrameFlipX + 1,
												"mouse_go_left_" + (i + 1), 0, iFrameFlipX, 1)), 50);
						}
						conveyor.setImageDrawable(ad);
						ad.setOneShot(false);
						ad.start();
					}
				});
				ta.setFillAfter(true);
				iDelayTime += TIME_ZHUAN;
			}
			setPadding(0, 0, 0, 0);
			// The first "l" item with the same sColor receives the mouse: point jumps to its cell
			// and pointOri takes its iOri (31 to 34). With no match, point stays put and
			// pointChuan stays (0, 0).
			if(iGoResult == RESULT_CHUANSONG)
			{
				//传送门处理
				final Point pointChuan = new Point();
				for (int i = 0; i < gameActivity.arrItems.length; i++)
				{
					Itemconveyor item2 = gameActivity.arrItems[i];
					if(item2 == null || !"l".equals(item2.sType))
					{
						continue;
					}
					
					if(item.sColor.equals(item2.sColor))
					{
						//颜色相同，传送
						item2.goHere(new Point(), new Point());
						Point point = gameActivity.getPointWithIndex(i);
						pointChuan.set(point.x, point.y);
						this.point.set(i % 8, i / 8);
						// 更新老鼠位置和方向
						switch (item2.iOri)
						{
						case 31:
							pointOri.set(-1, 0);
							break;
						case 32:
							pointOri.set( 0, -1);
							break;
						case 33:
							pointOri.set( 1, 0);
							break;
						case 34:
							pointOri.set( 0, 1);
							break;
						default:
							break;
						}
						break;
					}
				}
				final MouseConveyor conveyor = this;
				ta.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationStart(Animation a)
					{
					}

					public void onAnimationRepeat(Animation a)
					{
					}

					public void onAnimationEnd(Animation a)
					{
						// Padding moves the view to the exit cell's position once the entry
						// translation ends.
						conveyor.clearAnimation();
						conveyor.setPadding(pointChuan.x, pointChuan.y, 0, 0);
					}
				});
			}
			else if(iGoResult == RESULT_DIAOLAN)
			{
				// When riding, the basket item runs its own translation along pointOriLan and its
				// rope animation, for the same step time.
				if(!bFirstDiao)
				{
					//老鼠走的动画和吊篮的动画和升降动画分别执行
					ta = new TranslateAnimation(pointNewPos.x - item.pointOriLan.x * 50 * gameActivity.dm.density,
							pointNewPos.x, pointNewPos.y - item.pointOriLan.y * 50 * gameActivity.dm.density, pointNewPos.y);
					ta.setDuration(iDelayTime);
					ta.setFillAfter(true);
					ta.setInterpolator(new LinearInterpolator());
					item.setPadding(0, 0, 0, 0);
					item.startAnimation(ta);
					item.startShengziAnim(this.point.x + this.point.y * 8, iDelayTime);
				}
			}
			// 更新老鼠位置
			what = GameConveyorActivity.MSG_MOUSE_GO;
			// The basket and the mouse move together along pointOriLan only if the target row is
			// between 0 and 4 and that cell is empty. Example: a mouse at (3, 2) with pointOriLan
			// (0, -1) moves the item to index 11. Otherwise the mouse drops to the normal state
			// and steps along pointOri.
			if(iGoResult == RESULT_DIAOLAN)
			{
				//一定是吊篮
				if(this.point.y + item.pointOriLan.y >= 0 
						&& this.point.y + item.pointOriLan.y < 5
						&& gameActivity.arrItems[this.point.x + item.pointOriLan.x
						+ (this.point.y + item.pointOriLan.y) * 8] == null)
				{
					gameActivity.arrItems[this.point.x + item.pointOriLan.x
	                              + (this.point.y + item.pointOriLan.y) * 8] = gameActivity.arrItems[this.point.x + this.point.y * 8];
					gameActivity.arrItems[this.point.x + this.point.y * 8] = null;
					this.point.set(this.point.x + item.pointOriLan.x, this.point.y + item.pointOriLan.y);
				}
				else
				{
					//出界返回没有飞行状态
					iState = MOUSE_STATE_NORMAL;
					this.point.set(this.point.x + pointOri.x, this.point.y + pointOri.y);
				}
			}
			else
			{
				// changeOri runs with the entered item even after a teleport has set the exit's
				// direction; point then advances one cell, so the next go() reads the cell after
				// the exit or after the corner.
				if(item != null)
				{
					changeOri(item);
				}
				this.point.set(this.point.x + pointOri.x, this.point.y + pointOri.y);
			}
		}
		if(ta != null)
		{
			// startAnimation replaces the running animation, so a mouse holding a key needs a
			// scale every step. The shrink to 0.6 plays on the key cell itself, and on later steps
			// a constant 0.6 scale is paired with the translation.
			if(iState == MOUSE_STATE_SUO)
			{
				//拿到钥匙了, 要小点了
				if(item != null && "g".equals(item.sType))
				{
					AnimationSet as = new AnimationSet(false);
			        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.6f,
							1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setFillAfter(true);
					scale.setDuration(iDelayTime);
					scale.setInterpolator(new AccelerateInterpolator());
					as.addAnimation(scale);
					as.addAnimation(ta);
					as.setFillAfter(true);
					startAnimation(as);
				}
				else
				{
					AnimationSet as = new AnimationSet(false);
			        ScaleAnimation scale = new ScaleAnimation(0.6f, 0.6f,
							0.6f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setFillAfter(true);
					scale.setDuration(300);
					as.addAnimation(scale);
					as.addAnimation(ta);
					as.setFillAfter(true);
					startAnimation(as);
				}
			}
			else
			{
				startAnimation(ta);
			}
		}
		
		// The handler gets MSG_MOUSE_GO for a move, MSG_SUCCESS or MSG_OVER, 10 ms before the
		// step time ends.
		gameActivity.mHandler.sendEmptyMessageDelayed(what, iDelayTime - 10);
	}
	
	/**
	 * Returns whether an item code accepts entry from the current direction. 11 passes vertical
	 * moves, 12 horizontal moves, 21 to 24 pass two directions each, and each of 31 to 34 passes
	 * one. Example: moving left accepts 12, 21, 22 and 33.
	 */
	private boolean checkOri(Itemconveyor item)
	{
		int[] arrOri = null;
		if(pointOri.x == -1)
		{
			arrOri = new int[]{12, 21, 22, 33};
		}
		else if(pointOri.x == 1)
		{
			arrOri = new int[]{12, 23, 24, 31};
		}
		else if(pointOri.y == -1)
		{
			arrOri = new int[]{11, 22, 23, 34};
		}
		else if(pointOri.y == 1)
		{
			arrOri = new int[]{11, 21, 24, 32};
		}
		// Arrays.binarySearch gives defined results only on a sorted array.
		Arrays.sort(arrOri);
		return arrOri != null && Arrays.binarySearch(arrOri, item.iOri) >= 0;
	}
	
	/**
	 * Turns the mouse on corner codes 21 to 24 and leaves every other code and direction
	 * unchanged. Example: moving left (-1, 0), code 21 turns it up to (0, -1) and code 22 turns it
	 * down to (0, 1).
	 */
	private void changeOri(Itemconveyor item)
	{
		//转向器处理老鼠方向
		if(pointOri.x == -1)
		{
			if(item.iOri == 21)
			{
				pointOri.set(0, -1);
			}
			else if(item.iOri == 22)
			{
				pointOri.set(0, 1);
			}
		}
		else if(pointOri.x == 1)
		{
			if(item.iOri == 24)
			{
				pointOri.set(0, -1);
			}
			else if(item.iOri == 23)
			{
				pointOri.set(0, 1);
			}
		}
		else if(pointOri.y == -1)
		{
			if(item.iOri == 23)
			{
				pointOri.set(-1, 0);
			}
			else if(item.iOri == 22)
			{
				pointOri.set(1, 0);
			}
		}
		else if(pointOri.y == 1)
		{
			if(item.iOri == 21)
			{
				pointOri.set(1, 0);
			}
			else if(item.iOri == 24)
			{
				pointOri.set(-1, 0);
			}
		}
	}
	
	/**
	 * Bitmaps live in the activity's arrDataCache under sCacheName, so they are shared by every
	 * MouseConveyor of that activity. On a miss, the drawable is looked up by sFileName,
	 * transformed unless the flips are 1 and the angle is 0, then stored.
	 */
	private Bitmap getBitmap(String sCacheName, String sFileName, int iDegrees, int iFlipX, int iFlipY)
	{
		Bitmap bitmap;
		if(gameActivity.arrDataCache.containsKey(sCacheName))
		{
			bitmap = gameActivity.arrDataCache.get(sCacheName);
		}
		else
		{
			int id = getResources().getIdentifier(
					sFileName, "drawable",
					gameActivity.getPackageName());
			if (iFlipX == 1 && iFlipY == 1 && iDegrees == 0) {
				bitmap = BitmapFactory.decodeResource(getResources(), id);
			}
			else
			{
				bitmap = newBitmap(
						BitmapFactory.decodeResource(getResources(), id), iDegrees, iFlipX, iFlipY);
			}
			gameActivity.arrDataCache.put(sCacheName, bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Rotates about the centre, then scales by the flips about the centre, so -1 mirrors in place;
	 * a null bitmap is returned unchanged.
	 */
	private Bitmap newBitmap(Bitmap b, int degrees, int iFlipX, int iFlipY)
	{
		if (b != null)
		{
			Matrix m = new Matrix();
			m.postRotate(degrees, b.getWidth() / 2.0f, b.getHeight() / 2.0f);
			m.postScale(iFlipX, iFlipY, b.getWidth() / 2.0f,
					b.getHeight() / 2.0f);
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
					true);
		}
		return b;
	}
}
