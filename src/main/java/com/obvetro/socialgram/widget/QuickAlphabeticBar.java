/*
 * Implements a vertical alphabet index bar: a touch or drag over its 27 equal cells ('#' then A to
 * Z) scrolls a ListView to the position mapped for that letter, or for the nearest letter that has
 * one, and shows the touched letter in a popup view. attachToLayout (which supplies the popup, the
 * 27 letter TextViews and the indicator container) and setListView must both be called before
 * touches do anything. setAlphaIndexer swaps in the letter-to-position map under the same lock the
 * touch handler holds. On the first handled touch, setHeight builds a round indicator;
 * TranslateAnimations then slide it between cells, tracked by lastIndex, currentIndex and
 * matchedIndex, and a weakly referenced Handler hides the popup 1.5 s after the last touch.
 */
package com.obvetro.socialgram.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Extends ImageButton, so super.onTouchEvent still runs for every event and normal button press
 * and click handling sits under the index behaviour.
 */
public class QuickAlphabeticBar extends ImageButton {
	private ListView listView;
	/**
	 * Maps a letter key to the list position to scroll to; setAlphaIndexer replaces it whole.
	 * Exact hits use the strings of the letters array. The nearest-match search turns a key's
	 * compare distance from "a" into a cell index, which only lines up for single-character letter
	 * keys.
	 */
	private HashMap<String, Integer> alphaIndexMap = new HashMap<String, Integer>();
	private TextView selectedLetterView;
	private Handler delayHandler;
	/**
	 * Height in pixels used to split touches into cells. It is set by the first setHeight call
	 * only, so a later resize keeps the old cell size.
	 */
	private float barHeight;
	private TextView letterViewPound, letterViewA, letterViewB, letterViewC, letterViewD, letterViewE, letterViewF, letterViewG, letterViewH,
			letterViewI, letterViewJ, letterViewK, letterViewL, letterViewM, letterViewN, letterViewO, letterViewP, letterViewQ, letterViewR,
			letterViewS, letterViewT, letterViewU, letterViewV, letterViewW, letterViewX, letterViewY, letterViewZ;
	private ImageView selectedLetterIndicator;
	private int indicatorColor;
	/**
	 * Cell index where the indicator last came to rest; the next animation starts from this cell's
	 * top.
	 */
	private int lastIndex;
	/**
	 * Touched cell index; it starts at 0, so the first highlight in setHeight falls on '#'.
	 */
	int currentIndex = 0;
	/**
	 * -1 when the touched letter itself is a key; otherwise the letters index of the nearest key
	 * found, e.g. key "E" gives compare distance 4 from "a", plus 1 = 5, the index of "E".
	 */
	int matchedIndex;
	private int letterCount;
	private LinearLayout selectedLetterLayout;
	private HideLetterHandler hideHandler;

	private boolean layoutAttached = false;
	private boolean listAttached = false;
	/**
	 * Cell order of the bar: index i here matches getLetterView(i) and the if-chain in
	 * setPressedTextColor, so reordering must change all three together.
	 */
	private String letters[] = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	/**
	 * Set from DisplayUtils.isHighDpi(); when true, every text size below uses its smaller value.
	 */
	private boolean smallScreen = false;
	private RelativeLayout rootLayout;
	private Context context;

	/**
	 * Only this XML-style constructor exists. The hide handler is built here, before
	 * attachToLayout, so it exists for the view's whole life.
	 */
	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		hideHandler = new HideLetterHandler(this);
	}

	@Override
	public void setPressed(boolean pressed) {
		if (pressed && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}

	/**
	 * Recolors the pressed-letter background resource. extractAlpha keeps only its shape as an
	 * alpha mask, and drawing that mask with a paint of the given color onto an empty bitmap of
	 * the same size and config fills the shape with that one color. Each call decodes the resource
	 * again.
	 */
	public Bitmap createTintedBitmap(int color) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.quickalphabeticbar_pressed_letter_bg, options);
		Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(bitmapResult);
		Paint paint = new Paint();
		paint.setColor(color);
		Matrix matrix = new Matrix();
		canvas.drawBitmap(bitmap.extractAlpha(), matrix, paint);
		return bitmapResult;
	}

	/**
	 * Must run before setHeight, setPressedTextColor or resetLetterColors, which all read
	 * rootLayout. It caches the popup and the 27 cell views, gives the popup the tinted background
	 * and hides it, and sets text sizes; touch handling stays off until both this and setListView
	 * have run.
	 */
	public void attachToLayout(RelativeLayout rootLayout) {
		this.layoutAttached = true;
		this.rootLayout = rootLayout;

		selectedLetterView = (TextView) rootLayout.findViewById(R.id.tv_showSelectedLetter);

		// Kept in a field because setHeight fills the indicator oval with the same color.
		indicatorColor = VersionCompat.getColorRes(R.color.probe_line_color);

		Bitmap bitmap = createTintedBitmap(indicatorColor);

		VersionCompat.setViewBackground(selectedLetterView, new BitmapDrawable(context.getResources(), bitmap));

		selectedLetterView.setVisibility(View.GONE);

		letterViewPound = (TextView) rootLayout.findViewById(R.id.v_pound);
		letterViewA = (TextView) rootLayout.findViewById(R.id.v_a);
		letterViewB = (TextView) rootLayout.findViewById(R.id.v_b);
		letterViewC = (TextView) rootLayout.findViewById(R.id.v_c);
		letterViewD = (TextView) rootLayout.findViewById(R.id.v_d);
		letterViewE = (TextView) rootLayout.findViewById(R.id.v_e);
		letterViewF = (TextView) rootLayout.findViewById(R.id.v_f);
		letterViewG = (TextView) rootLayout.findViewById(R.id.v_g);
		letterViewH = (TextView) rootLayout.findViewById(R.id.v_h);
		letterViewI = (TextView) rootLayout.findViewById(R.id.v_i);
		letterViewJ = (TextView) rootLayout.findViewById(R.id.v_j);
		letterViewK = (TextView) rootLayout.findViewById(R.id.v_k);
		letterViewL = (TextView) rootLayout.findViewById(R.id.v_l);
		letterViewM = (TextView) rootLayout.findViewById(R.id.v_m);
		letterViewN = (TextView) rootLayout.findViewById(R.id.v_n);
		letterViewO = (TextView) rootLayout.findViewById(R.id.v_o);
		letterViewP = (TextView) rootLayout.findViewById(R.id.v_p);
		letterViewQ = (TextView) rootLayout.findViewById(R.id.v_q);
		letterViewR = (TextView) rootLayout.findViewById(R.id.v_r);
		letterViewS = (TextView) rootLayout.findViewById(R.id.v_s);
		letterViewT = (TextView) rootLayout.findViewById(R.id.v_t);
		letterViewU = (TextView) rootLayout.findViewById(R.id.v_u);
		letterViewV = (TextView) rootLayout.findViewById(R.id.v_v);
		letterViewW = (TextView) rootLayout.findViewById(R.id.v_w);
		letterViewX = (TextView) rootLayout.findViewById(R.id.v_x);
		letterViewY = (TextView) rootLayout.findViewById(R.id.v_y);
		letterViewZ = (TextView) rootLayout.findViewById(R.id.v_z);
		// Used only on ACTION_UP to post the delayed ResetPressedColorTask; it binds to the looper
		// of the thread calling this method.
		delayHandler = new Handler();
		// 27, the number of equal cells the bar height is divided into.
		letterCount = letters.length;

		smallScreen = DisplayUtils.isHighDpi();

		letterViewPound.setTextSize(TypedValue.COMPLEX_UNIT_DIP, smallScreen ? 14 : 16);
		// The one-argument setTextSize uses scaled pixels, unlike the dip sizes of the cells, so
		// the popup text follows the user's font scale.
		selectedLetterView.setTextSize(smallScreen ? 17 : 20);
		int letterTextSize = smallScreen ? 12 : 14;
		letterViewA.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewB.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewC.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewE.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewF.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewG.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewH.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewI.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewJ.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewK.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewM.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewN.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewO.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewQ.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewR.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewS.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewU.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewX.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewY.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);
		letterViewZ.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterTextSize);

	}

	/**
	 * Flags the bar as list-attached; together with attachToLayout, this turns on touch handling.
	 */
	public void setListView(ListView _list) {
		this.listAttached = true;
		this.listView = _list;
	}

	/**
	 * The body runs only once: after it has found the indicator layout, later calls (one per
	 * touch) return at once, so barHeight keeps its first value.
	 */
	public void setHeight(float height) {
		if (selectedLetterLayout == null) {
			this.barHeight = height;

			selectedLetterLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_showSelectedLetter);

			selectedLetterIndicator = new ImageView(context);
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.OVAL);
			int margin = DisplayUtils.dpToPx(2.0F);
			// Makes the oval one cell tall minus the margins on both sides, so oval plus margins
			// fills exactly one cell. For example, height 540 px and a 4 px margin give 540 / 27 -
			// 8 = 12 px, and 12 + 8 = 20 px per cell.
			gd.setSize((int) (height / 27 - margin * 2), (int) (height / 27 - margin * 2));
			gd.setColor(indicatorColor);

			VersionCompat.setViewBackground(selectedLetterIndicator, gd);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = margin;
			params.bottomMargin = margin;
			params.leftMargin = margin;
			params.rightMargin = margin;

			selectedLetterLayout.addView(selectedLetterIndicator, params);

			// Whitens the cell at currentIndex, which is 0 ('#') on the first call.
			setPressedTextColor(currentIndex);
		}
	}

	/**
	 * Locks on the string literal "alphaIndexer", which Java interns, so this method and
	 * onTouchEvent lock the same object and a map swap cannot land in the middle of a search. The
	 * map is stored by reference.
	 */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		synchronized ("alphaIndexer") {
			this.alphaIndexMap = alphaIndexer;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized ("alphaIndexer") {
			// Touches that come before both attach calls go straight to the ImageButton handling.
			if (listAttached && layoutAttached) {
				// Passes the laid-out height at touch time; only the first call takes effect.
				setHeight(this.getHeight());

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					resetLetterColors();
					// Maps y to a cell: with barHeight 540 each cell is 20 px, so y = 45 gives
					// (int) 2.25 = 2, "B". The cast truncates toward zero, so y between -20 and 0
					// still gives 0 ('#'); y further above or below the bar gives an index outside
					// 0..26, and the range check skips the lookup.
					int i = (int) (event.getY() / (barHeight / letterCount));
					if (i < letterCount && i >= 0) {
						String letter = letters[i];
						// Starts as "0", which is farther from every letter than any letter key
						// is, so the first letter key scanned replaces it. If none does, the
						// lookup below finds nothing (unless "0" is itself a key) and the list
						// does not scroll.
						String oldLetter = "0";
						if (!alphaIndexMap.containsKey(letter)) {
							// The touched letter has no entry, so every key is scanned for the
							// closest one. For a normal letter the score is the absolute compare
							// distance: touching "D" with keys "A" and "E" scores 3 and 1, so "E"
							// wins. Strict < keeps the first of equal scores in HashMap iteration
							// order.
							for (String containsLetter : alphaIndexMap.keySet()) {
								int letterPosition = 0;
								int oldLetterPosition = 0;
								if (!letter.equals("#")) {
									letterPosition = Math.abs(containsLetter.compareToIgnoreCase(letter));
									oldLetterPosition = Math.abs(oldLetter.compareToIgnoreCase(letter));
								} else {
									// For '#' (cell 0), each key is scored by its distance from
									// "a" plus one, which for a letter key is its own letters
									// index. The key nearest the start of the alphabet therefore
									// wins: "A" scores 1, "B" scores 2.
									letterPosition = Math.abs(containsLetter.compareToIgnoreCase("a") + 1);
									oldLetterPosition = Math.abs(oldLetter.compareToIgnoreCase("a") + 1);
								}
								if (letterPosition < oldLetterPosition) {
									// These fields are written only when some key beats the
									// current best, so with an empty map currentIndex and
									// matchedIndex keep their values from the previous event.
									currentIndex = i;
									matchedIndex = containsLetter.compareToIgnoreCase("a") + 1;
									oldLetter = containsLetter;
								}
							}
						} else {
							currentIndex = i;
							// Exact hit: -1 tells the animation code here and in ACTION_UP that no
							// snap to another cell is needed.
							matchedIndex = -1;
							oldLetter = letter;
						}
						Integer selectedPosition = alphaIndexMap.get(oldLetter);
						// Offsets the mapped position by the header view count so the row lands
						// past the headers. setSelectionFromTop with -1 puts that row one pixel
						// above the list top.
						if (selectedPosition != null && listView.getHeaderViewsCount() > 0) {
							listView.setSelectionFromTop(selectedPosition + listView.getHeaderViewsCount(), -1);
						} else if (selectedPosition != null) {
							listView.setSelectionFromTop(selectedPosition, -1);
						}
						// The popup shows the touched letter, not the matched one.
						selectedLetterView.setText(letters[i]);
						selectedLetterView.setVisibility(View.VISIBLE);
						// Removing any pending hide before sending a new one restarts the 1500 ms
						// countdown on every DOWN or MOVE inside the bar, so the popup stays up
						// while the finger moves.
						hideHandler.removeMessages(0);
						hideHandler.sendEmptyMessageDelayed(0, 1500);
					}

					// Runs only when the touched letter had no exact entry, and also when the
					// touch fell outside the cells, using indices left from earlier events. It
					// slides the indicator from its last resting cell to the touched cell;
					// fill-after keeps it drawn at the end offset until the next animation
					// replaces it.
					if (matchedIndex != -1) {
						TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
								Animation.ABSOLUTE, getLetterView(lastIndex).getTop(), Animation.ABSOLUTE,
								getLetterView(currentIndex).getTop());

						translate.setDuration(100);
						translate.setRepeatCount(0);
						translate.setFillAfter(true);
						selectedLetterIndicator.startAnimation(translate);
					}

				}
					break;
				// Repeats the DOWN lookup, scroll and popup steps for each move, but does not
				// animate the indicator until the finger lifts.
				case MotionEvent.ACTION_MOVE: {
					resetLetterColors();
					int i = (int) (event.getY() / (barHeight / letterCount));
					if (i < letterCount && i >= 0) {
						String letter = letters[i];
						String oldLetter = "0";
						if (!alphaIndexMap.containsKey(letter)) {
							for (String containsLetter : alphaIndexMap.keySet()) {
								int letterPosition = 0;
								int oldLetterPosition = 0;
								if (!letter.equals("#")) {
									letterPosition = Math.abs(containsLetter.compareToIgnoreCase(letter));
									oldLetterPosition = Math.abs(oldLetter.compareToIgnoreCase(letter));
								} else {
									letterPosition = Math.abs(containsLetter.compareToIgnoreCase("a") + 1);
									oldLetterPosition = Math.abs(oldLetter.compareToIgnoreCase("a") + 1);
								}
								if (letterPosition < oldLetterPosition) {
									currentIndex = i;
									matchedIndex = containsLetter.compareToIgnoreCase("a") + 1;
									oldLetter = containsLetter;
								}
							}
						} else {
							currentIndex = i;
							matchedIndex = -1;
							oldLetter = letter;
						}
						Integer selectedPosition = alphaIndexMap.get(oldLetter);
						if (selectedPosition != null && listView.getHeaderViewsCount() > 0) {
							listView.setSelectionFromTop(selectedPosition + listView.getHeaderViewsCount(), -1);
						} else if (selectedPosition != null) {
							listView.setSelectionFromTop(selectedPosition, -1);
						}
						selectedLetterView.setText(letters[i]);
						selectedLetterView.setVisibility(View.VISIBLE);
						hideHandler.removeMessages(0);
						hideHandler.sendEmptyMessageDelayed(0, 1500);
					}
				}
					break;
				case MotionEvent.ACTION_UP:
					if (delayHandler != null) {
						delayHandler.postDelayed(new ResetPressedColorTask(this), 200);
					}

					// With a near match, the indicator slides from the touched cell to the cell
					// actually scrolled to, e.g. from "D" (index 4) to "E" (index 5) over 100 ms.
					// With an exact hit, it slides from its last resting cell to the touched one
					// over 200 ms.
					if (matchedIndex != -1) {
						TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
								Animation.ABSOLUTE, getLetterView(currentIndex).getTop(), Animation.ABSOLUTE,
								getLetterView(matchedIndex).getTop());

						translate.setDuration(100);
						translate.setRepeatCount(0);
						translate.setFillAfter(true);
						selectedLetterIndicator.startAnimation(translate);
					} else {

						TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
								Animation.ABSOLUTE, getLetterView(lastIndex).getTop(), Animation.ABSOLUTE,
								getLetterView(currentIndex).getTop());

						translate.setDuration(200);
						translate.setRepeatCount(0);
						translate.setFillAfter(true);
						selectedLetterIndicator.startAnimation(translate);
					}

					// Records where the indicator now rests so the next animation starts there:
					// the matched cell after a snap, otherwise the touched cell.
					if (matchedIndex == -1) {
						lastIndex = currentIndex;
					} else {
						lastIndex = matchedIndex;
					}

					break;
				}
			}
			// Every event, handled or not, also goes to the ImageButton handling, whose return
			// value decides whether this view keeps receiving the gesture.
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Returns the cached view for cell index 0..26; any other index, including -1, falls back to
	 * the '#' view. It needs attachToLayout first, or every field it returns is null.
	 */
	private TextView getLetterView(int index) {
		return index == 0 ? letterViewPound : index == 1 ? letterViewA : index == 2 ? letterViewB : index == 3 ? letterViewC
				: index == 4 ? letterViewD : index == 5 ? letterViewE : index == 6 ? letterViewF : index == 7 ? letterViewG
						: index == 8 ? letterViewH : index == 9 ? letterViewI : index == 10 ? letterViewJ : index == 11 ? letterViewK
								: index == 12 ? letterViewL : index == 13 ? letterViewM : index == 14 ? letterViewN : index == 15 ? letterViewO
										: index == 16 ? letterViewP : index == 17 ? letterViewQ : index == 18 ? letterViewR
												: index == 19 ? letterViewS : index == 20 ? letterViewT : index == 21 ? letterViewU
														: index == 22 ? letterViewV : index == 23 ? letterViewW : index == 24 ? letterViewX
																: index == 25 ? letterViewY : index == 26 ? letterViewZ : letterViewPound;
	}

	/**
	 * Looks up the cell view through rootLayout on every call and colors it white; indexes outside
	 * 0..26 change nothing. The parameter shadows the currentIndex field.
	 */
	public void setPressedTextColor(int currentIndex) {
		if (currentIndex == 0) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_pound);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 1) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_a);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 2) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_b);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 3) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_c);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 4) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_d);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 5) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_e);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 6) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_f);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 7) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_g);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 8) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_h);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 9) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_i);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 10) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_j);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 11) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_k);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 12) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_l);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 13) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_m);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 14) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_n);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 15) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_o);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 16) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_p);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 17) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_q);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 18) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_r);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 19) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_s);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 20) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_t);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 21) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_u);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 22) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_v);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 23) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_w);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 24) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_x);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 25) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_y);
			letterView.setTextColor(Color.WHITE);
		} else if (currentIndex == 26) {
			TextView letterView = (TextView) rootLayout.findViewById(R.id.v_z);
			letterView.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Sets all 27 cells back to one fixed color. The touch handler calls this before each DOWN and
	 * MOVE lookup, and rootLayout must already be set.
	 */
	public void resetLetterColors() {
		TextView letterView = (TextView) rootLayout.findViewById(R.id.v_pound);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_a);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_b);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_c);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_d);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_e);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_f);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_g);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_h);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_i);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_j);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_k);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_l);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_m);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_n);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_o);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_p);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_q);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_r);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_s);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_t);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_u);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_v);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_w);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_x);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_y);
		letterView.setTextColor(0xff999999);
		letterView = (TextView) rootLayout.findViewById(R.id.v_z);
		letterView.setTextColor(0xff999999);
	}

	/**
	 * Static, holding only a weak reference to the bar, so a queued hide message does not keep a
	 * detached bar in memory; if the bar has been collected, the message is dropped. It binds to
	 * the looper of the thread that constructed the bar, and any message, whatever its what value,
	 * hides the popup.
	 */
	private static class HideLetterHandler extends Handler {
		private WeakReference<QuickAlphabeticBar> barRef;

		private HideLetterHandler(QuickAlphabeticBar bar) {
			barRef = new WeakReference<QuickAlphabeticBar>(bar);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			QuickAlphabeticBar bar = barRef.get();
			if (bar != null) {
				bar.selectedLetterView.setVisibility(View.GONE);
			}
		}
	}
}
