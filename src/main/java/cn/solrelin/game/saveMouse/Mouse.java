/*
 * Animates one mouse view across an 8-column by 5-row board held in the activity's arrItems array,
 * one cell per go() call. Each go() reads the item under the current cell. From the item's type
 * and the mouse's state it decides whether the mouse passes, fails, reaches the exit, jumps to a
 * same-colored item or moves along with an item. It then builds a looping frame animation and a
 * translate animation for the step. It advances point and pointOri for the next step and posts a
 * handler message to the activity timed to the end of the step, with frame bitmaps shared through
 * the activity's arrDataCache map.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Arrays;

public class Mouse extends ImageView {
	/**
	 * Step durations in milliseconds; go() starts from TIME_NORMAL or one of these and adjusts it
	 * by TIME_VARIANCE for vertical moves and by extra waits for particular items.
	 */
	private static final int TIME_WATU = 1000;
	private static final int TIME_FLY_PAO = 1000;
	private static final int TIME_ZHUAN = 2000;
	private static final int TIME_FLY_TAN = 400;

	private static final int TIME_NORMAL = 600;

	private static final int TIME_SHUI = 3000;
	private static final int TIME_JIBIAN = 2000;
	private static final int TIME_VARIANCE = 200;

	/**
	 * State order matters: go() tests iState >= MOUSE_STATE_NORMAL to accept NORMAL, SUO and
	 * CHANZI while rejecting the four flying states 1 to 4, and uses >= SUO or >= CHANZI for
	 * narrower item rules.
	 */
	private static final int MOUSE_STATE_FLY_TAN = 1;
	private static final int MOUSE_STATE_FLY_PAO = 2;
	private static final int MOUSE_STATE_FLY_CITIE = 3;
	private static final int MOUSE_STATE_FLY_DIAO = 4;
	private static final int MOUSE_STATE_NORMAL = 5;
	private static final int MOUSE_STATE_SUO = 6;
	private static final int MOUSE_STATE_CHANZI = 7;

	/**
	 * Outcome of one step; go() starts from RESULT_OVER and only items or flight states that
	 * accept the mouse change it, so any unmatched case ends as a failure.
	 */
	private static final int RESULT_MOVE = 3;
	private static final int RESULT_OVER = 2;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_CHUANSONG = 4;

	private static final int RESULT_DIAOLAN = 5;

	private GameActivity gameActivity;

	/**
	 * point is the board cell (column, row) being entered and pointOri the unit step direction;
	 * go() moves point by pointOri at the end of each non-final step.
	 */
	private Point pointOri, point;
	private int iState;
	/**
	 * Reset to true at the start of every go() and cleared only when a mouse already in
	 * MOUSE_STATE_FLY_DIAO enters a 'z' item, which makes go() animate that item along with the
	 * mouse.
	 */
	private boolean bFirstDiao = true;

	public Mouse(Context context) {
		super(context);
		// The context must be a GameActivity; the view reads its board, density, door rows and
		// handler directly.
		gameActivity = (GameActivity) context;
		// Starts heading right (+1 column) from column 0 in the start-door row.
		pointOri = new Point(1, 0);
		point = new Point(0, gameActivity.iStartDoor);
		iState = MOUSE_STATE_NORMAL;
		setImageResource(R.drawable.mouse_anim_start);
		// Minimum size of 50 dp, the same distance the translate animations use per cell.
		setMinimumWidth((int) (50 * gameActivity.dm.density));
		setMinimumHeight((int) (50 * gameActivity.dm.density));
	}

	public void go() {
		int iDelayTime = TIME_NORMAL;
		int iGoResult = RESULT_OVER;

		String sFrameFileName = null;

		int iFrameCount = 5;
		int iFrameDelay = 60;
		int iFrameFlipX = 1;
		int iFrameFlipY = 1;
		int iFrameDegrees = 0;

		bFirstDiao = true;

		setVisibility(View.VISIBLE);

		Item item = null;
		// Only cells on the 8 by 5 board can hold an item; outside it item stays null and the step
		// ends as RESULT_OVER unless it is the exit cell checked below.
		if (point.x >= 0 && point.x < 8 && point.y >= 0 && point.y < 5) {
			item = gameActivity.arrItems[point.x + point.y * 8];

			// Empty cell: only a flying state can carry the mouse across; in NORMAL, SUO or CHANZI
			// the result stays RESULT_OVER.
			if (item == null) {
				if (iState == MOUSE_STATE_FLY_PAO) {
					iDelayTime = TIME_FLY_PAO;
					iGoResult = RESULT_MOVE;
					sFrameFileName = "mouse_fly_pao_";
					iFrameCount = 1;
				} else if (iState == MOUSE_STATE_FLY_TAN) {
					iGoResult = RESULT_MOVE;
					iDelayTime = TIME_FLY_TAN;
					if (pointOri.y == 1)
						sFrameFileName = "mouse_fly_down_";
					else if (pointOri.y == -1)
						sFrameFileName = "mouse_fly_up_";
					else
						sFrameFileName = "mouse_fly_left_";

					// Frames are drawn facing left, so moving right mirrors them horizontally.
					if (pointOri.x == 1)
						iFrameFlipX = -1;
				} else if (iState == MOUSE_STATE_FLY_DIAO) {
					iGoResult = RESULT_DIAOLAN;
					sFrameFileName = "mouse_start_";
				} else if (iState == MOUSE_STATE_FLY_CITIE) {
					// Finds the first 'y' item and walks up to 4 cells from it in its direction;
					// the mouse keeps moving only if its cell is one of them. Example: a 'y' at
					// index 10, cell (2,1), with iOri 33 covers (3,1) through (6,1).
					boolean bFind = false;

					for (int i = 0; i < gameActivity.arrItems.length && !bFind; ++i) {
						Item item2 = gameActivity.arrItems[i];
						if (item2 != null && "y".equals(item2.sType)) {
							Point point2 = new Point(i % 8, i / 8);

							Point pointOri2 = new Point(0, 0);
							// iOri 31 to 34 map to left, up, right, down; any other value leaves
							// (0,0), so the walk stays on the item's own cell and no empty cell
							// can match.
							switch (item2.iOri) {
							case 31:
								pointOri2.set(-1, 0);
								break;
							case 32:
								pointOri2.set(0, -1);
								break;
							case 33:
								pointOri2.set(1, 0);
								break;
							case 34:
								pointOri2.set(0, 1);
								break;
							default:
								break;
							}

							for (int j = 0; j < 4; ++j) {
								point2.set(point2.x + pointOri2.x, point2.y
										+ pointOri2.y);
								if (point.equals(point2)) {
									iGoResult = RESULT_MOVE;
									bFind = true;
									iFrameCount = 1;

									if (item2.iOri == 31) {
										sFrameFileName = "mouse_citie_left_";
										iFrameFlipX = -1;
									} else if (item2.iOri == 33) {
										sFrameFileName = "mouse_citie_left_";
									} else {
										sFrameFileName = "mouse_citie_updown_";
									}
									// The break leaves the inner walk; bFind then stops the outer
									// scan.
									break;
								}
							}
						}
					}

				}
			} else if (item.bCanGo && checkOri(item)) {
				if (pointOri.y == -1) {
					sFrameFileName = "mouse_go_up_";
				} else if (pointOri.y == 1) {
					sFrameFileName = "mouse_go_down_";
				} else {
					sFrameFileName = "mouse_go_left_";
				}

				if (pointOri.x == 1)
					iFrameFlipX = -1;

				if ("a".equals(item.sType)) {
					// Directional 'a' pieces (iOri above 30) accept only a flying mouse and return
					// it to NORMAL; other 'a' pieces accept any walking state.
					if (item.iOri > 30) {
						if (iState == MOUSE_STATE_FLY_TAN
								|| iState == MOUSE_STATE_FLY_PAO) {
							SoundPlayer.playSound(R.raw.xuanzhuan);
							iState = MOUSE_STATE_NORMAL;
							iGoResult = RESULT_MOVE;
						}
					} else {
						if (iState >= MOUSE_STATE_NORMAL) {
							iGoResult = RESULT_MOVE;
						}
					}
				} else if ("b".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						SoundPlayer.playSound(R.raw.sleep);
						iGoResult = RESULT_MOVE;
					}
				} else if ("c".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
						iDelayTime = TIME_JIBIAN;
						sFrameFileName = "mouse_jibian_left_";
					}
				} else if ("d".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
					}
				} else if ("e".equals(item.sType)) {
					// 'e' accepts only SUO and CHANZI, not plain NORMAL.
					if (iState >= MOUSE_STATE_SUO) {
						iGoResult = RESULT_MOVE;
					}
				} else if ("f".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						SoundPlayer.playSound(R.raw.tan);
						iGoResult = RESULT_MOVE;
						iState = MOUSE_STATE_FLY_TAN;
					}
				} else if ("g".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
						iState = MOUSE_STATE_SUO;
					}
				} else if ("h".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						// 'h' sends the mouse to the matching 'l' item; see the RESULT_CHUANSONG
						// handling below.
						iGoResult = RESULT_CHUANSONG;
					}
				} else if ("j".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
					}
				} else if ("k".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
					}
				} else if ("m".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
						iState = MOUSE_STATE_CHANZI;
					}
				} else if ("n".equals(item.sType)) {
					// 'n' passes only in CHANZI, which only an 'm' item sets, and returns the
					// mouse to NORMAL with a six-frame, 1000 ms step.
					if (iState >= MOUSE_STATE_CHANZI) {
						iGoResult = RESULT_MOVE;
						iState = MOUSE_STATE_NORMAL;
						sFrameFileName = "mouse_watu_left_";
						iFrameCount = 6;
						iFrameDelay = 30;
						iDelayTime = TIME_WATU;
					}
				} else if ("o".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
					}
				} else if ("p".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
						iState = MOUSE_STATE_FLY_PAO;
					}
				} else if ("q".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						SoundPlayer.playSound(R.raw.quan);
						iGoResult = RESULT_MOVE;
					}

				} else if ("x".equals(item.sType)) {
					if (iState >= MOUSE_STATE_NORMAL) {
						iGoResult = RESULT_MOVE;
						iState = MOUSE_STATE_FLY_CITIE;
					}
				} else if ("y".equals(item.sType)) {
					if (iState == MOUSE_STATE_FLY_CITIE) {
						SoundPlayer.playSound(R.raw.xuanzhuan);
						iGoResult = RESULT_MOVE;
						iState = MOUSE_STATE_NORMAL;
					}
				} else if ("z".equals(item.sType)) {
					// The first 'z' entry switches to FLY_DIAO; an entry while already in FLY_DIAO
					// clears bFirstDiao so the item is animated along with the mouse below.
					if (iState >= MOUSE_STATE_NORMAL || iState == MOUSE_STATE_FLY_DIAO) {
						if (iState == MOUSE_STATE_FLY_DIAO) {
							bFirstDiao = false;
							sFrameFileName = "mouse_go_left_";
							iFrameCount = 1;
						} else
							iState = MOUSE_STATE_FLY_DIAO;

						iGoResult = RESULT_DIAOLAN;
					}
				}

				// Every accepted step notifies the item and counts one more passed piece.
				if (iGoResult != RESULT_OVER) {
					item.goHere(point, pointOri);
					gameActivity.iPiecesCount++;
				}
			}
		}

		// Failure replaces any frames chosen above with the four-frame mouse_over_ sequence.
		if (iGoResult == RESULT_OVER) {
			iFrameCount = 4;
			sFrameFileName = "mouse_over_";
		}

		// The exit is column 8, one past the board, in the end-door row; item is null there, so
		// the result was OVER until this overrides it, and only walking states can succeed.
		if (point.equals(8, gameActivity.iEndDoor) && iState >= MOUSE_STATE_NORMAL) {
			iGoResult = RESULT_SUCCESS;

			sFrameFileName = "mouse_go_left_";
			iFrameCount = 5;
			iFrameFlipX = -1;
		}

		// Upward steps take 200 ms longer and downward ones 200 ms shorter, e.g. a normal upward
		// step lasts 800 ms.
		if (pointOri.y == -1) {
			iDelayTime += TIME_VARIANCE;
		} else if (pointOri.y == 1) {
			iDelayTime -= TIME_VARIANCE;
		}

		// Frame bitmaps are cached under name + frame + degrees + flipX + flipY joined as text,
		// e.g. frame 1 of mouse_go_left_ mirrored is "mouse_go_left_10-11".
		if (sFrameFileName != null) {
			AnimationDrawable ad = new AnimationDrawable();
			Bitmap bitmap = null;

			// Spinning frames for directional items that let the mouse on
			if (iGoResult != RESULT_OVER && item != null && item.iOri > 30 && !"h".equals(item.sType) && !"d".equals(item.sType)) {
				// The single mouse_zhuan image is rotated in 36-degree steps, ten angles repeated
				// three times for 30 frames of 30 ms (900 ms); for a mirrored mouse the angles run
				// negative, and the step is 100 ms shorter.
				sFrameFileName = "mouse_zhuan";
				iDelayTime -= 100;

				for (int i = 0; i < 30; ++i) {
					if (gameActivity.arrDataCache.containsKey(sFrameFileName
							+ (i % 10 * 36 * iFrameFlipX) + iFrameFlipX
							+ iFrameFlipY)) {
						bitmap = gameActivity.arrDataCache.get(sFrameFileName
								+ (i % 10 * 36 * iFrameFlipX) + iFrameFlipX
								+ iFrameFlipY);
					} else {
						bitmap = newBitmap(BitmapFactory.decodeResource(
								getResources(),
								getResources().getIdentifier(sFrameFileName,
										"drawable",
										gameActivity.getPackageName())), i % 10
								* 36 * iFrameFlipX, iFrameFlipX, iFrameFlipY);
						gameActivity.arrDataCache.put(sFrameFileName
								+ (i % 10 * 36 * iFrameFlipX) + iFrameFlipX
								+ iFrameFlipY, bitmap);
					}
					ad.addFrame(new BitmapDrawable(getResources(), bitmap), 30);
				}
			} else {

				// For an accepted 'c' step this adds ten mouse_go_left_ frames and fifteen
				// mouse_jibian_left_ frames, and the shared loop below adds five more, so 30
				// frames of 60 ms fill 1800 ms.
				if (item != null && "c".equals(item.sType)) {
					for (int i = 0; i < 2; ++i) {
						for (int j = 0; j < iFrameCount; j++) {

							if (gameActivity.arrDataCache
									.containsKey("mouse_go_left_" + (j + 1)
											+ iFrameDegrees + iFrameFlipX
											+ iFrameFlipY)) {
								bitmap = gameActivity.arrDataCache
										.get("mouse_go_left_" + (j + 1)
												+ iFrameDegrees + iFrameFlipX
												+ iFrameFlipY);
							} else {
								bitmap = newBitmap(BitmapFactory.decodeResource(
										getResources(),
										getResources()
												.getIdentifier(
														"mouse_go_left_"
																+ (j + 1),
														"drawable",
														gameActivity.getPackageName())),
										iFrameDegrees, iFrameFlipX, iFrameFlipY);
								gameActivity.arrDataCache.put("mouse_go_left_"
										+ (j + 1) + iFrameDegrees + iFrameFlipX
										+ iFrameFlipY, bitmap);
							}
							ad.addFrame(
									new BitmapDrawable(getResources(), bitmap),
									iFrameDelay);
						}
					}

					for (int j = 0; j < 3; j++) {
						for (int i = 0; i < iFrameCount; i++) {
							if (gameActivity.arrDataCache.containsKey(sFrameFileName
									+ (i + 1) + iFrameDegrees + iFrameFlipX
									+ iFrameFlipY)) {
								bitmap = gameActivity.arrDataCache
										.get(sFrameFileName + (i + 1)
												+ iFrameDegrees + iFrameFlipX
												+ iFrameFlipY);
							} else {
								bitmap = newBitmap(BitmapFactory.decodeResource(
										getResources(),
										getResources()
												.getIdentifier(
														sFrameFileName
																+ (i + 1),
														"drawable",
														gameActivity.getPackageName())),
										iFrameDegrees, iFrameFlipX, iFrameFlipY);
								gameActivity.arrDataCache.put(sFrameFileName
										+ (i + 1) + iFrameDegrees + iFrameFlipX
										+ iFrameFlipY, bitmap);
							}
							ad.addFrame(
									new BitmapDrawable(getResources(), bitmap),
									iFrameDelay);
						}
					}
				}

				// Default path: iFrameCount frames named sFrameFileName plus 1..iFrameCount,
				// decoded by resource name only on a cache miss.
				for (int i = 0; i < iFrameCount; ++i) {
					if (gameActivity.arrDataCache.containsKey(sFrameFileName
							+ (i + 1) + iFrameDegrees + iFrameFlipX +iFrameFlipY)) {
						bitmap = gameActivity.arrDataCache.get(sFrameFileName
								+ (i + 1) + iFrameDegrees + iFrameFlipX +iFrameFlipY);
					} else {
						bitmap = newBitmap(BitmapFactory.decodeResource(
								getResources(),
								getResources().getIdentifier(sFrameFileName
										+ (i + 1), "drawable",
										gameActivity.getPackageName())),
								iFrameDegrees, iFrameFlipX, iFrameFlipY);
						gameActivity.arrDataCache.put(sFrameFileName + (i + 1)
								+ iFrameDegrees + iFrameFlipX +iFrameFlipY, bitmap);
					}
					ad.addFrame(
							new BitmapDrawable(getResources(), bitmap),
							iFrameDelay);
				}
			}
			setImageDrawable(ad);
			// Not one-shot, so the frames loop until another drawable replaces this one.
			ad.setOneShot(false);
			ad.start();
		}

		TranslateAnimation ta = null;
		Message msg = null;

		if (iGoResult == RESULT_SUCCESS) {

			// Success slides from the previous cell (point minus pointOri) by 50 dp, or 58 dp when
			// the application's iCurScene is 2.
			final Point position = gameActivity.getPointWithIndex(point.x - pointOri.x
					+ (point.y - pointOri.y) * 8);
			SaveMouseApp app = (SaveMouseApp) gameActivity.getApplication();
			float fToX;

			if (app.iCurScene == 2)
				fToX = position.x + 50 * gameActivity.dm.density;
			else
				fToX = position.x + 58 * gameActivity.dm.density;

			ta = new TranslateAnimation(position.x, fToX, position.y,
					position.y);
			// The animation coordinates already hold the full board position, so padding left from
			// an earlier parking step is cleared first.
			setPadding(0, 0, 0, 0);

			ta.setDuration(iDelayTime);
			ta.setFillAfter(true);
			ta.setInterpolator(new LinearInterpolator());

			final int iToX = (int) fToX;
			final Mouse mouse = this;
			ta.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After the slide the animation is removed and padding holds the view at the
					// final spot while the success frames play.
					mouse.clearAnimation();
					mouse.setPadding(iToX, position.y, 0, 0);
					mouse.setImageResource(R.drawable.mouse_anim_success);
					((AnimationDrawable) mouse.getDrawable()).start();
				}
			});

			// With 500 ms added, the handler gets MSG_SUCCESS 490 ms after the slide ends.
			msg = gameActivity.mHandler.obtainMessage(GameActivity.MSG_SUCCESS);

			iDelayTime += 500;
		} else if (iGoResult == RESULT_OVER) {
			Point position;
			// When failing on the first cell entered from the left, index point.x - 1 + row * 8
			// would wrap to the row above, so the current cell shifted 50 dp left is used.
			// Example: at the start, (0, row) heading right, point.x - pointOri.x is -1.
			if (point.x - pointOri.x < 0) {
				position = gameActivity.getPointWithIndex(point.x + point.y
						* 8);
				position.set(position.x - (int) (50 * gameActivity.dm.density),
						position.y);
			} else {
				position = gameActivity.getPointWithIndex(point.x - pointOri.x
						+ (point.y - pointOri.y) * 8);
			}

			// The mouse drops straight down by seven 50 dp cells.
			ta = new TranslateAnimation(position.x, position.x, position.y,
					position.y + 50 * gameActivity.dm.density * 7);
			setPadding(0, 0, 0, 0);

			ta.setDuration(iDelayTime);
			ta.setFillAfter(true);
			ta.setInterpolator(new LinearInterpolator());

			msg = gameActivity.mHandler.obtainMessage(GameActivity.MSG_OVER);

			iDelayTime += 500;
		} else if (iGoResult == RESULT_MOVE || iGoResult == RESULT_CHUANSONG
				|| iGoResult == RESULT_DIAOLAN) {
			Point position = gameActivity.getPointWithIndex(point.x + point.y
					* 8);
			// Each accepted step slides from 50 dp behind, against pointOri, into the current
			// cell.
			ta = new TranslateAnimation(position.x - pointOri.x * 50
					* gameActivity.dm.density, position.x, position.y
					- pointOri.y * 50 * gameActivity.dm.density, position.y);

			ta.setDuration(iDelayTime);
			ta.setFillAfter(true);
			ta.setInterpolator(new LinearInterpolator());

			// 'b' hides the mouse when the slide ends and holds the next message back an extra
			// 3000 ms.
			if (item != null && "b".equals(item.sType)) {
				final Mouse mouse = this;
				ta.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mouse.clearAnimation();
						mouse.setVisibility(View.GONE);
					}
				});
				iDelayTime += TIME_SHUI;
			} else if (item != null && "q".equals(item.sType)) {
				// 'q' switches to a looping five-frame walk when the slide ends, reusing the cache
				// keys built with degrees 0 and flipY 1, and waits an extra 2000 ms.
				final Mouse mouse = this;
				ta.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						AnimationDrawable ad = new AnimationDrawable();
						Bitmap bitmap = null;
						int iFrameFlipX = 1;
						if (pointOri.x == 1)
							iFrameFlipX = -1;
						for (int i = 0; i < 5; ++i) {
							if (gameActivity.arrDataCache
									.containsKey("mouse_go_left_" + (i + 1) + 0
											+ iFrameFlipX + 1)) {
								bitmap = gameActivity.arrDataCache
										.get("mouse_go_left_" + (i + 1) + 0
												+ iFrameFlipX + 1);
							} else {
								bitmap = newBitmap(BitmapFactory.decodeResource(
										getResources(),
										getResources()
												.getIdentifier(
														"mouse_go_left_"
																+ (i + 1),
														"drawable",
														gameActivity.getPackageName())),
										0, iFrameFlipX, 1);
								gameActivity.arrDataCache.put("mouse_go_left_"
										+ (i + 1) + 0 + iFrameFlipX + 1, bitmap);
							}
							ad.addFrame(
									new BitmapDrawable(getResources(), bitmap),
									50);
						}
						mouse.setImageDrawable(ad);
						ad.setOneShot(false);
						ad.start();
					}
				});
				ta.setFillAfter(true);
				iDelayTime += TIME_ZHUAN;
			}

			setPadding(0, 0, 0, 0);

			if (iGoResult == RESULT_CHUANSONG) {
				// The first 'l' item with the same sColor becomes the new point and its iOri the
				// new direction; after the slide padding parks the view there. Example: an 'l' at
				// index 13 with iOri 33 gives point (5,1), and if changeOri leaves the direction
				// alone the next cell is (6,1).
				final Point position2 = new Point();
				final Mouse mouse = this;

				for (int i = 0; i < gameActivity.arrItems.length; ++i) {
					Item item2 = gameActivity.arrItems[i];

					if (item2 != null && "l".equals(item2.sType)
							&& item.sColor.equals(item2.sColor)) {
						item2.goHere(new Point(), new Point());

						Point position3 = gameActivity.getPointWithIndex(i);
						position2.set(position3.x, position3.y);

						point.set(i % 8, i / 8);
						switch (item2.iOri) {
						case 31:
							pointOri.set(-1, 0);
							break;
						case 32:
							pointOri.set(0, -1);
							break;
						case 33:
							pointOri.set(1, 0);
							break;
						case 34:
							pointOri.set(0, 1);
							break;
						default:
							break;
						}
						break;
					}
				}

				ta.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mouse.clearAnimation();
						mouse.setPadding(position2.x, position2.y, 0, 0);
					}
				});
			}else if(iGoResult == RESULT_DIAOLAN && !bFirstDiao){
				// This re-slides the item one cell along its pointOriLan with the same duration
				// and starts its own animation.
				ta = new TranslateAnimation(position.x - item.pointOriLan.x
						* 50 * gameActivity.dm.density, position.x, position.y
						- item.pointOriLan.y * 50 * gameActivity.dm.density,
						position.y);

				ta.setDuration(iDelayTime);
				ta.setFillAfter(true);
				ta.setInterpolator(new LinearInterpolator());
				
				item.setPadding(0, 0, 0, 0);
				item.startAnimation(ta);
				item.startShengziAnim(point.x + point.y * 8, iDelayTime);
			}

			msg = gameActivity.mHandler.obtainMessage(GameActivity.MSG_MOUSE_GO);
			
			// The item moves with the mouse: if the cell one pointOriLan step away is in rows 0 to
			// 4 and empty, the item is moved there in arrItems and point follows; otherwise the
			// mouse returns to NORMAL and continues along pointOri.
			if(iGoResult == RESULT_DIAOLAN){
				if(point.y + item.pointOriLan.y >= 0 && point.y + item.pointOriLan.y < 5 && gameActivity.arrItems[point.x + item.pointOriLan.x + (point.y + item.pointOriLan.y) * 8] == null){
					gameActivity.arrItems[point.x + item.pointOriLan.x + (point.y + item.pointOriLan.y) * 8] = gameActivity.arrItems[point.x + point.y * 8];
					gameActivity.arrItems[point.x + point.y * 8] = null;
					point.set(point.x + item.pointOriLan.x, point.y + item.pointOriLan.y);
				}else{
					iState = MOUSE_STATE_NORMAL;
					point.set(point.x + pointOri.x, point.y + pointOri.y);
				}
			}else
			{
				// changeOri turns the direction at corner pieces, so the next go() enters the cell
				// the corner leads to.
				if (item != null)
					changeOri(item);
				point.set(point.x + pointOri.x, point.y + pointOri.y);
			}
		}

		if (ta != null) {
			// SUO shrinks the mouse to 60%: entering 'g' scales down over the whole step, and
			// every later step reapplies a fixed 0.6 scale because a new startAnimation replaces
			// the previous set.
			if (iState == MOUSE_STATE_SUO) {
				if (item != null && "g".equals(item.sType)) {
					// false lets each child keep its own interpolator.
					AnimationSet as = new AnimationSet(false);
					ScaleAnimation scale = new ScaleAnimation(1, 0.6f, 1, 0.6f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setFillAfter(true);
					scale.setDuration(iDelayTime);
					scale.setInterpolator(new AccelerateInterpolator());
					as.addAnimation(scale);
					as.addAnimation(ta);
					as.setFillAfter(true);
					startAnimation(as);
				} else {
					AnimationSet as = new AnimationSet(false);
					ScaleAnimation scale = new ScaleAnimation(0.6f, 0.6f, 0.6f,
							0.6f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setFillAfter(true);
					scale.setDuration(300);
					as.addAnimation(scale);
					as.addAnimation(ta);
					as.setFillAfter(true);
					startAnimation(as);
				}
			} else {
				startAnimation(ta);
			}
		}
		// Every result value sets msg above; the message is due 10 ms before the delay runs out.
		gameActivity.mHandler.sendMessageDelayed(msg, iDelayTime - 10);
	}

	/**
	 * Returns whether the item accepts entry from the current direction; each list holds the
	 * straight piece along that axis, two corners and one value from 31 to 34. Example: moving
	 * right accepts 12, 23, 24 and 31, so corner 24 passes and changeOri then turns the mouse up.
	 */
	private boolean checkOri(Item item) {
		boolean bResult = true;
		int[] arrOri = null;
		if (pointOri.x == -1)
			arrOri = new int[] { 12, 21, 22, 33 };
		else if (pointOri.x == 1)
			arrOri = new int[] { 12, 23, 24, 31 };
		else if (pointOri.y == -1)
			arrOri = new int[] { 11, 22, 23, 34 };
		else if (pointOri.y == 1)
			arrOri = new int[] { 11, 21, 24, 32 };

		// binarySearch needs ascending order, which the literal lists already have.
		Arrays.sort(arrOri);

		if (arrOri == null || Arrays.binarySearch(arrOri, item.iOri) < 0)
			bResult = false;

		return bResult;
	}

	/**
	 * Turns the direction only at corners 21 to 24; any other iOri leaves it unchanged. Example:
	 * entering 23 while moving up turns left, entering 22 turns right.
	 */
	private void changeOri(Item item) {
		if (pointOri.x == -1) {
			if (item.iOri == 21)
				pointOri.set(0, -1);
			else if (item.iOri == 22)
				pointOri.set(0, 1);
		} else if (pointOri.x == 1) {
			if (item.iOri == 24)
				pointOri.set(0, -1);
			else if (item.iOri == 23)
				pointOri.set(0, 1);
		} else if (pointOri.y == -1) {
			if(item.iOri == 23)
				pointOri.set(-1, 0);
			else if(item.iOri == 22)
				pointOri.set(1, 0);
		}else if(pointOri.y == 1){
			if(item.iOri == 21)
				pointOri.set(1, 0);
			else if(item.iOri == 24)
				pointOri.set(-1, 0);
		}
	}

	/**
	 * Rotates about the center, then mirrors by scaling with -1 on each flipped axis; a null
	 * source is returned unchanged.
	 */
	private Bitmap newBitmap(Bitmap b, int degrees, int iFlipX, int iFlipY) {
		if (b != null) {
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
