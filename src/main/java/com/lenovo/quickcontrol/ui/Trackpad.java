/*
 * Turns the phone screen into a remote touchpad and control panel for a PC. Touchpad gestures
 * become move, scroll and click strings, buttons send media, slide and volume commands, and a text
 * field sends typed text. Each outgoing message goes through helper senders that use the Bluetooth
 * client when BluetoothScreen.isFromBT is set and otherwise build a new UDPClient for the static
 * ip. onCreateView must run first: it loads preferences, binds the views, sets ip and then wires
 * the listeners. The static layout fields and uihandler it sets let controlLayoutUpdate, a static
 * entry point, switch between the media and slide rows according to Constants.foregroundwindow.
 * Gesture state such as double-tap timing, last positions and pointer mode lives in fields shared
 * across touch events, and several of them are static, so they outlive a single gesture.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.BluetoothSocketClient;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.socketclient.UDPClient;
import com.lenovo.quickcontrol.utils.Constants;

public class Trackpad extends Fragment {
	Button btnleft, btnright;
	public static String TAG = "TRACKPAD";
	/**
	 * The left and right buttons send the same string for press and release, so these flags are
	 * the only thing that tells the two apart; each is set just before its message is sent. IsMove
	 * is true while a tap-then-drag holds the left button, so ACTION_UP knows to release it.
	 */
	public static boolean leftbuttonpressed, rightbuttonpressed , IsMove;
	/**
	 * Set to 1 when a finger lifts. The next one-finger move that is not the first move of a
	 * gesture sends the stored oldvectorX/oldvectorY step in place of its own, then clears this.
	 */
	public static int checkX = 0;
	/**
	 * Set when a down arrives within the system double-tap timeout of the previous counted down.
	 * It is cleared only when a drag ends, so the Tapcount reset on a non-double down is what
	 * stops a later move from starting a drag.
	 */
	private static boolean doubletap;
	ImageButton playmedia, nextmedia, prevmedia, volume, startslide, playslide,
			stopslide, nextslide, prevslide;
	/**
	 * 1 from ACTION_DOWN until the first move of the gesture. That first move builds no string, so
	 * the jump from the old stored position to the new finger is never sent as motion.
	 */
	private static int cursorjump = 0;
	private static int count = 0;
	public static long connectedTime;
	/**
	 * Counts quick taps, and is reset on any down that is not a double tap. A value of 1 together
	 * with doubletap makes the next one-finger move press and hold the left button.
	 */
	private static int Tapcount = 0;
	private Handler mHandler;
	public int scrollSensitivity;
	private long startTime;
	/**
	 * Time of the last down that was not itself a double tap. It is reset to -5 after a double
	 * tap, so a third quick down measures against a huge gap and starts fresh.
	 */
	private long oldtime = -5L;
	private float initialX, initialY;
	private float tapX, tapY;
	/**
	 * Read from preferences with a default of 50, then divided by 50 to give the move scale: 50
	 * gives 1.0, and 100 gives 2.0.
	 */
	public int touchSensitivity;
	int diffX; // deltax
	int diffY;// deltay
	int oldX;
	int oldY;
	int vectorX, oldvectorX;
	int vectorY, oldvectorY;
	boolean twofingerscroll;
	long downTime, upTime, moveTime;
	long upDownTime;
	int scrollCount = 0;
	public static int volumecheck = 0;
	private long tdiff;
	SeekBar seekVol;
	TextView seekValue;
	ImageButton imgVol, imgPrev, imgPlay, imgNext, imgSlidePlay, imgSlideEsc,
			imgSlidePrevNext, imgSlidePrev, imgSlideNext, imgSlideVol;
	ImageView imgMinus, imgPlus, title_status_image, touchpad;
	static ImageView virtualkb;
	public static boolean isConnected;
	static boolean isMediaControlON, isVolumeControlON;
	boolean isPrevNxtClicked = false;
	public boolean isPasswordProtected, isScreenTimeOut, isAutoAccelerate;
	SharedPreferences sharedPrefs;
	static Handler uihandler;
	public static int counter = 0;
	public Context mContext;
	Thread mSocketThread;
	public boolean jumpflag;
	static String ip;
	static LinearLayout pptNextPrevControl, seekSlideControl, slideControlLayout,
			mediaControlLayout;
	static RelativeLayout layoutMousePad;
	public int myKeyBefore;
	private boolean mIsMultitouchEnabled;
	private static int replaceflag = 0;
	String m_String, output;
	TextView mTextview;
	static Button virtualkbdatasend;
	static ImageButton virtualbackspace, virtualnewline;
	static MyEditText softinputdata;
	static View v;
	QCInitializer myApplicationState;
	int flag = 0;
	int multipleloop = 0;
	/**
	 * 1 from ACTION_DOWN until ACTION_UP, and 2 otherwise.
	 */
	int status = 2;
	boolean isDown = false;
	boolean isDrag = false;
	boolean isPadTouch = true;
	/**
	 * True between gestures. One-finger moves send cursor steps only while this is false.
	 */
	boolean isUp = true;
	/**
	 * Never moved in this code, so it stays at (0,0). That makes diffX/diffY the scaled touch
	 * position, and vectorX/vectorY the scaled step since the stored oldX/oldY.
	 */
	PointF start = new PointF();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lnv_trackpad, container, false);
		setPreferences();
		// The connect time is only restarted when Home's timer isn't running, so an earlier start
		// time is kept across view recreation.
		if (!Home.isTimerStarted) {
			connectedTime = SystemClock.elapsedRealtime();
		}
		myApplicationState = (QCInitializer) getActivity()
				.getApplicationContext();
		myApplicationState.setConnectionMethod(myApplicationState.WIFI);
		touchpad = (ImageView) v.findViewById(R.id.mousetouchpad);
		btnleft = (Button) v.findViewById(R.id.btn_left_click);
		btnright = (Button) v.findViewById(R.id.btn_right_click);
		imgPrev = (ImageButton) v.findViewById(R.id.img_prev);
		imgPlay = (ImageButton) v.findViewById(R.id.img_play);
		imgNext = (ImageButton) v.findViewById(R.id.img_next);
		imgVol = (ImageButton) v.findViewById(R.id.img_vol);
		imgSlidePlay = (ImageButton) v.findViewById(R.id.img_slide_play);
		imgSlideEsc = (ImageButton) v.findViewById(R.id.img_slide_esc);
		imgSlidePrevNext = (ImageButton) v.findViewById(R.id.img_slide_prevnext);
		imgSlidePrev = (ImageButton) v.findViewById(R.id.img_slide_prev);
		imgSlideNext = (ImageButton) v.findViewById(R.id.img_slide_next);
		imgSlideVol = (ImageButton) v.findViewById(R.id.img_slide_vol);
		pptNextPrevControl = (LinearLayout) v
				.findViewById(R.id.layout_pptnxtprev);
		seekSlideControl = (LinearLayout) v.findViewById(R.id.seek_slide_Control);
		mediaControlLayout = (LinearLayout) v.findViewById(R.id.vdoControlLayout);
		slideControlLayout = (LinearLayout) v.findViewById(R.id.slideControlLayout);
		layoutMousePad = (RelativeLayout) v.findViewById(R.id.mtpad);
		seekVol = (SeekBar) v.findViewById(R.id.seek_vol);
		imgMinus = (ImageView) v.findViewById(R.id.img_minus);
		imgPlus = (ImageView) v.findViewById(R.id.img_plus);
		virtualkb = (ImageView) v.findViewById(R.id.softkb);
		softinputdata = (MyEditText) v.findViewById(R.id.virtualkbinput);
		virtualkbdatasend = (Button) v.findViewById(R.id.softkbsend);
		virtualbackspace = (ImageButton) v.findViewById(R.id.btn_backspace);
		virtualnewline = (ImageButton) v.findViewById(R.id.btn_newline);
		// Each media and slide button gets at least a quarter of the screen width so four fill a
		// row. For example, a 1080 px wide display gives 270 px per button; imgSlidePrev and
		// imgSlideNext are not sized here.
		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		imgPrev.setMinimumWidth(width / 4);
		imgPlay.setMinimumWidth(width / 4);
		imgNext.setMinimumWidth(width / 4);
		imgVol.setMinimumWidth(width / 4);
		imgSlidePlay.setMinimumWidth(width / 4);
		imgSlideEsc.setMinimumWidth(width / 4);
		imgSlidePrevNext.setMinimumWidth(width / 4);
		imgSlideVol.setMinimumWidth(width / 4);
		// ip is static and copied from Constants.ipAddress only here. It must be set before any
		// listener sends, and later changes to Constants are not seen until the view is created
		// again.
		setIpAddress();
		SetnStartMousePad();
		// A foregroundwindow value of 1 shows the slide row, and any other value shows the media
		// row. uihandler repeats the same choice later.
		if (Constants.foregroundwindow == 1) {

			MediaControlsHide();
			PPtControlsSet();
		} else {
			PPtControlsHide();
			MediaControlsSet();
		}
		MediaPPtControls();
		
		Softkeyboard();
		// A no-argument Handler binds to the looper of the thread running onCreateView. That lets
		// controlLayoutUpdate be called from any thread while the visibility changes still run
		// there.
		uihandler = new Handler() {
			public void handleMessage(Message msg) {
				if (Constants.foregroundwindow == 1) {

					MediaControlsHide();
					PPtControlsSet();
				} else {
					PPtControlsHide();
					MediaControlsSet();
				}
				super.handleMessage(msg);
			}
		};
		return v;
	}

	/**
	 * Does nothing before the first onCreateView has set uihandler. The message content is
	 * ignored; only its arrival triggers the row switch.
	 */
	public static void controlLayoutUpdate() {
		if (uihandler != null) {
			uihandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Recomputes the quarter-width button sizes after a rotation. It then centres the volume row
	 * only when both it and its seek bar are visible, the same rule the volume buttons apply.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		imgPrev.setMinimumWidth(width / 4);
		imgPlay.setMinimumWidth(width / 4);
		imgNext.setMinimumWidth(width / 4);
		imgVol.setMinimumWidth(width / 4);
		imgSlidePlay.setMinimumWidth(width / 4);
		imgSlideEsc.setMinimumWidth(width / 4);
		imgSlidePrevNext.setMinimumWidth(width / 4);
		imgSlideVol.setMinimumWidth(width / 4);
		if (seekSlideControl.getVisibility() == View.VISIBLE
				&& seekVol.getVisibility() == View.VISIBLE) {
			seekSlideControl.setGravity(Gravity.CENTER);
		} else {
			seekSlideControl.setGravity(Gravity.CENTER_VERTICAL);
		}

	}

	/**
	 * Must run after the views are bound and setPreferences has run, because flt captures
	 * touchSensitivity once. A later preference change takes effect only when the view is created
	 * again.
	 */
	public void SetnStartMousePad() {
		mHandler = new Handler();
		final float flt = touchSensitivity / 50.0f;

		// LEFT CLICK
		btnleft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.touch_btn_bgbtn_pr));
					leftbuttonpressed = true;
					Sendwindowsmessage("click");
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.touch_btn_bgbtn_nr));
					leftbuttonpressed = false;
					Sendwindowsmessage("click");
					break;
				}
				return true;
			}
		});

		// RIGHT CLICK
		btnright.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.touch_btn_bgbtn_pr));
					rightbuttonpressed = true;
					Sendwindowsmessage("rightclk");
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.touch_btn_bgbtn_nr));
					rightbuttonpressed = false;
					Sendwindowsmessage("rightclk");
					break;
				}
				return true;
			}
		});

		touchpad.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();

				// ACTION_MASK strips the pointer index bits, so a second finger's down or up
				// matches ACTION_POINTER_DOWN or ACTION_POINTER_UP.
				switch (eventaction & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					downTime = event.getEventTime();
					initialX = event.getX();
					initialY = event.getY();
					tapX = initialX;
					tapY = initialY;

					twofingerscroll = false;
					startTime = System.currentTimeMillis();

					// With a 300 ms timeout, downs at 1000 and 1200 ms give doubletap and set
					// oldtime to -5. A third down at 1400 ms then sees 1405 ms, which is not under
					// the timeout, so it records 1400 and clears Tapcount.
					if ((startTime - oldtime) < ViewConfiguration
							.getDoubleTapTimeout()) {
						doubletap = true;
						oldtime = -5;

					} else {
						oldtime = startTime;
						Tapcount = 0;
					}

					if ((System.currentTimeMillis() - startTime) < 200
							&& Math.abs(event.getX() - tapX) < 10
							&& Math.abs(event.getY() - tapY) < 10)
						cursorjump = 1;

					status = 1;
					isUp = false;
					cursorjump = 1;
					// Cleared so a move that builds no new string sends nothing left over from the
					// previous gesture.
					output = null;
					jumpflag = false;

					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger switches moves to scroll mode until a finger lifts.
					twofingerscroll = true;

					System.out.println("two finger");
					break;

				case MotionEvent.ACTION_MOVE: {
					float x = event.getX();
					float y = event.getY();

					moveTime = event.getEventTime();
					// For example, with flt at 1.0, a finger at x = 112 after a stored oldX of 100
					// gives diffX 112 and vectorX 12.
					diffX = (int) ((x - start.x) * flt);
					diffY = (int) ((y - start.y) * flt);

					vectorX = diffX - oldX;
					vectorY = diffY - oldY;

					int vectx = Math.abs(vectorX);
					int vecty = Math.abs(vectorY);

					// With auto-accelerate on, a step of 41 to 59 on either axis skips the
					// branch below. oldX/oldY are then not updated, so the next event measures
					// its step from the same stored position. With it off, steps are sent as
					// they are.
					if (isAutoAccelerate
							&& ((vectx > 40 && vectx < 60) || (vecty > 40 && vecty < 60))) {
						// This branch sends nothing. The doubled step only matters if a finger
						// lifts next, because POINTER_UP and UP copy vectorX/vectorY into
						// oldvectorX/oldvectorY.
						vectorX *= 2;
						vectorY *= 2;

					} else {
						// Storing the new position makes the next event's step relative to this
						// one.
						oldX = diffX;
						oldY = diffY;
						// signed vertical step, taken before the acceleration below
						int scrollY = vectorY;
						
						// Steps of at most 60 on both axes are multiplied by four here, so 5 and
						// -3 become 20 and -12.
						if (isAutoAccelerate && (vectx <= 60 && vecty <= 60) && (status != 1)) {

							vectorX *= 4;
							vectorY *= 4;
						} 
						
						

						// In scroll mode, vertical scrolling needs vectorX to be exactly 0 and
						// horizontal needs scrollY within -1..1, so at most one string is sent per
						// event. For example, scrollY 3 with vectorX 0 sends "scrldwn", scrollY 1
						// with vectorX -4 sends "scrlLeft", and scrollY 3 with vectorX 2 sends
						// nothing.
						if ((status == 1 && event.getPointerCount() == 2)
								|| (twofingerscroll)) {
							jumpflag = true;
							if ((scrollY > 0) && (vectorX > -1 && vectorX < 1)) {
								output = "scrldwn";
								sendpadMessage(output);
							}
							else if ((scrollY < 0)
									&& (vectorX > -1 && vectorX < 1)) {
								output = "scrlup";
								sendpadMessage(output);
							}
							if (vectorX < 0 && (scrollY < 2 && scrollY > -2)) {
								output = "scrlLeft";
								sendpadMessage(output);
							}
							else if (vectorX > 0 && (scrollY < 2 && scrollY > -2)) {
								output = "scrlRight";
								sendpadMessage(output);
							}

						} else if ((!isUp) && (event.getPointerCount() == 1)) {

							// This is tap-then-drag: a quick tap set Tapcount to 1, then a down
							// within the timeout set doubletap. The first move presses and holds
							// the left button, and Tapcount is cleared so the press is sent once.
							if (doubletap && Tapcount == 1) {
								leftbuttonpressed = true;
								Sendwindowsmessage("click");
								Tapcount = 0;
								IsMove = true;
							}

							// The string carries both steps with markers, so a step of 12 and -3
							// becomes "12x-3yMVEX". The stored step is only used when the lift
							// came mid-gesture, because after a full ACTION_UP the first move has
							// cursorjump set and just clears checkX.
							if (checkX == 1) {
								if (cursorjump == 0) {
									output = oldvectorX + "x" + oldvectorY
											+ "yMVEX";
								}
								checkX = 0;
							} else {
								if (cursorjump == 0)
									output = vectorX + "x" + vectorY + "yMVEX";
							}

							cursorjump = 0;
							try {
								if (output != null)
									sendpadMessage(output);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}
					break;

				// Lifting one of two fingers leaves a single pointer, so later moves fall to the
				// cursor branch. Those moves start from the step stored here.
				case MotionEvent.ACTION_POINTER_UP:
					twofingerscroll = false;
					oldvectorX = vectorX;
					oldvectorY = vectorY;
					checkX = 1;

					break;

				case MotionEvent.ACTION_UP:
					count = count + 1;
					isUp = true;
					cursorjump = 0;
					jumpflag = false;
					twofingerscroll = false;
					status = 2;
					oldvectorX = vectorX;
					oldvectorY = vectorY;
					checkX = 1;

					// Ends a tap-then-drag by releasing the held left button.
					if (doubletap && IsMove) {
						leftbuttonpressed = false;
						Sendwindowsmessage("click");
						doubletap = false;
						IsMove = false;
					}

					else if (((System.currentTimeMillis() - startTime) < 400)
							&& (Math.abs(event.getX() - tapX) < 10)
							&& (Math.abs(event.getY() - tapY) < 10)) {
						Tapcount = Tapcount + 1;

						leftbuttonpressed = true;
						Sendwindowsmessage("click");
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						leftbuttonpressed = false;
						Sendwindowsmessage("click");

					}

					break;
				}
				return true;
			}

		});
	}

	/**
	 * Always goes over UDP, whatever BluetoothScreen.isFromBT says.
	 */
	public void sendMessage(String message) {
		new UDPClient(ip).sendMessage(message);
	}

	/**
	 * The senders below build a new UDPClient for each message when not using Bluetooth.
	 */
	public void sendpadMessage(String message) {
		if (BluetoothScreen.isFromBT) {
			BluetoothScreen.btSocketClient.sendBtPadMessage(message);
		} else
			new UDPClient(ip).sendpadMessage(message);
	}

	/**
	 * Synchronized on this fragment, so two threads can't interleave calls here; the listeners
	 * shown call it from the UI thread.
	 */
	public synchronized void Sendwindowsmessage(String message) {
		if (BluetoothScreen.isFromBT) {
			BluetoothScreen.btSocketClient.sendBtWindowsMessage(message);
		} else
			new UDPClient(ip).Sendwindowsmessage(message);
	}

	public void SendMediaPPTMessage(String message) {
		if (BluetoothScreen.isFromBT) {
			BluetoothScreen.btSocketClient.BTSendMediaPPTMessage(message);
		} else
			new UDPClient(ip).SendMediaPPTMessage(message);
	}

	/**
	 * Backspace and newline share one Bluetooth method, with the message text telling them apart.
	 */
	public void KB_Backspace(String message) {
		if (BluetoothScreen.isFromBT) {
			BluetoothScreen.btSocketClient.BT_BackspaceNewline(message);
		} else
			new UDPClient(ip).KB_Backspace(message);
	}

	public void KB_Newline(String message) {
		if (BluetoothScreen.isFromBT) {
			BluetoothScreen.btSocketClient.BT_BackspaceNewline(message);
		} else
			new UDPClient(ip).KB_Newline(message);
	}

	/**
	 * The port is stored as a string and parsed here, so a non-numeric value throws
	 * NumberFormatException out of onCreateView.
	 */
	public void setPreferences() {
		sharedPrefs = getActivity().getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		touchSensitivity = sharedPrefs.getInt("touchpad_seek", 50);
		scrollSensitivity = sharedPrefs.getInt("scrollpad_seek", 45);
		isAutoAccelerate = sharedPrefs.getBoolean("auto_accelerate", true);
		isScreenTimeOut = sharedPrefs.getBoolean("screen_timeout", false);
		QCInitializer.portnum = Integer.parseInt(sharedPrefs.getString(
				"port_number", Constants.port));
	}

	private void setIpAddress() {
		ip = Constants.ipAddress;
	}

	/**
	 * These static helpers use the static layouts, so they are only valid after onCreateView has
	 * bound them.
	 */
	private static void MediaControlsSet() {
		mediaControlLayout.setVisibility(View.VISIBLE);
	}

	private static void MediaControlsHide() {
		mediaControlLayout.setVisibility(View.INVISIBLE);
	}

	private static void PPtControlsSet() {
		slideControlLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hiding the slide row also closes its prev/next row and brings the touchpad back. INVISIBLE
	 * keeps the row's space, unlike GONE.
	 */
	private static void PPtControlsHide() {
		slideControlLayout.setVisibility(View.INVISIBLE);
		pptNextPrevControl.setVisibility(View.GONE);
		layoutMousePad.setVisibility(View.VISIBLE);
	}

	/**
	 * Media and slide buttons send fixed command strings. The prev/next, play and escape buttons
	 * also swap the slide navigation row with the touchpad, using isPrevNxtClicked to remember
	 * that the toggle opened it.
	 */
	public void MediaPPtControls() {

		// MEDIA CONTROLS
		imgPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SendMediaPPTMessage("prevmedia");
			}
		});
		imgSlidePrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SendMediaPPTMessage("prevslide");
			}
		});
		imgPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SendMediaPPTMessage("playpausemedia");
			}
		});
		imgNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SendMediaPPTMessage("nextmedia");
			}
		});
		// PPT CONTROLS
		imgSlidePrevNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgSlidePrevNext.setHovered(true);
				if (pptNextPrevControl.getVisibility() == View.VISIBLE) {
					pptNextPrevControl.setVisibility(View.GONE);
					layoutMousePad.setVisibility(View.VISIBLE);
					imgSlidePrevNext.setHovered(false);
					isPrevNxtClicked = false;
				} else {
					pptNextPrevControl.setVisibility(View.VISIBLE);
					imgSlidePrevNext.setHovered(true);
					layoutMousePad.setVisibility(View.GONE);

					isPrevNxtClicked = true;
				}

			}
		});
		imgSlideNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SendMediaPPTMessage("nextslide");
			}
		});
		// Starts the show only when the navigation row is hidden or was opened by the toggle; a
		// TCPClient flag picks which of two start strings is sent. A second click while the row is
		// already shown just clears isPrevNxtClicked.
		imgSlidePlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((pptNextPrevControl.getVisibility() == View.GONE)
						|| isPrevNxtClicked) {
					imgSlidePrevNext.setHovered(true);
					pptNextPrevControl.setVisibility(View.VISIBLE);
					layoutMousePad.setVisibility(View.GONE);
					if (TCPClient.IsAdobe) {
						SendMediaPPTMessage("ctrl+L");
					} else {
						SendMediaPPTMessage("playslide");
					}
				}
				isPrevNxtClicked = false;
			}
		});
		// Always returns to the touchpad and sends "stopslide", whatever state the row was in.
		imgSlideEsc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgSlidePrevNext.setHovered(false);
				pptNextPrevControl.setVisibility(View.GONE);
				layoutMousePad.setVisibility(View.VISIBLE);
				SendMediaPPTMessage("stopslide");
				isPrevNxtClicked = false;
			}
		});

		// VOLUME CONTROLS
		imgVol.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				volumecheck = 1;
				if (seekSlideControl.getVisibility() == View.VISIBLE) {
					seekSlideControl.setVisibility(View.GONE);
					seekVol.setVisibility(View.GONE);
					imgMinus.setVisibility(View.GONE);
					imgPlus.setVisibility(View.GONE);
					imgVol.setHovered(false);
				} else {
					// Opening asks for the current volume, sleeps 50 ms on the UI thread (300 ms
					// over Bluetooth, whose reply is read 200 ms after the query), then sets the
					// seek bar from Constants.volume_settings.
					if (BluetoothScreen.isFromBT)
						BluetoothSocketClient.BTQuerySetVolume();
					else
						TCPClient.QuerySetVolume();
					try {
						Thread.sleep(BluetoothScreen.isFromBT ? 300 : 50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					imgVol.setHovered(true);
					seekSlideControl.setVisibility(View.VISIBLE);
					seekVol.setVisibility(View.VISIBLE);
					imgMinus.setVisibility(View.VISIBLE);
					imgPlus.setVisibility(View.VISIBLE);
					if (seekVol.getVisibility() == View.VISIBLE) {
						// Constants.volume_settings is kept in thousandths of the bar's scale, so
						// 45000 shows as 45, and each seek change stores progress times 1000.
						seekVol.setProgress(Constants.volume_settings / 1000);
						seekVol
								.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {
										if (BluetoothScreen.isFromBT)
											BluetoothSocketClient
													.BTQuerySetVolume();
										else
											TCPClient.QuerySetVolume();
									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {
									}

									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
										volumecheck = 0;
										Constants.volume_settings = progress * 1000;
									}
								});

					}

					imgMinus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// SeekBar clamps progress to its range, so the stored value is read
							// back after the change. At 0, a minus click stays at 0.
							seekVol.setProgress(seekVol.getProgress() - 1);
							Constants.volume_settings = seekVol.getProgress() * 1000;
							if (BluetoothScreen.isFromBT)
								BluetoothSocketClient
										.BTQuerySetVolume();
							else
								TCPClient.QuerySetVolume();
						}
					});

					imgPlus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							seekVol.setProgress(seekVol.getProgress() + 1);
							Constants.volume_settings = seekVol.getProgress() * 1000;
							if (BluetoothScreen.isFromBT)
								BluetoothSocketClient
										.BTQuerySetVolume();
							else
								TCPClient.QuerySetVolume();
						}
					});
				}
				if (seekSlideControl.getVisibility() == View.VISIBLE
						&& seekVol.getVisibility() == View.VISIBLE) {
					seekSlideControl.setGravity(Gravity.CENTER);
				} else {
					seekSlideControl.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
		});

		// Works like imgVol, but closes only when both the row and the seek bar are visible,
		// always waits 50 ms, and clears the slide play button's hover.
		imgSlideVol.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				volumecheck = 1;
				if (seekSlideControl.getVisibility() == View.VISIBLE
						&& seekVol.getVisibility() == View.VISIBLE) {
					seekSlideControl.setVisibility(View.GONE);
					seekVol.setVisibility(View.GONE);
					imgMinus.setVisibility(View.GONE);
					imgPlus.setVisibility(View.GONE);
					imgSlideVol.setHovered(false);
				} else {
					if (BluetoothScreen.isFromBT)
						BluetoothSocketClient.BTQuerySetVolume();
					else
						TCPClient.QuerySetVolume();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					imgSlideVol.setHovered(true);
					imgSlidePlay.setHovered(false);
					seekSlideControl.setVisibility(View.VISIBLE);
					seekVol.setVisibility(View.VISIBLE);
					imgMinus.setVisibility(View.VISIBLE);
					imgPlus.setVisibility(View.VISIBLE);
					if (seekVol.getVisibility() == View.VISIBLE) {
						seekVol.setProgress(Constants.volume_settings / 1000);
						seekVol
								.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {
										if (BluetoothScreen.isFromBT)
											BluetoothSocketClient
													.BTQuerySetVolume();
										else
											TCPClient.QuerySetVolume();
									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {
									}

									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
										volumecheck = 0;
										Constants.volume_settings = progress * 1000;
									}

								});

					}

					imgMinus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							seekVol.setProgress(seekVol.getProgress() - 1);
							Constants.volume_settings = seekVol.getProgress() * 1000;
							if (BluetoothScreen.isFromBT)
								BluetoothSocketClient
										.BTQuerySetVolume();
							else
								TCPClient.QuerySetVolume();
						}
					});

					imgPlus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							seekVol.setProgress(seekVol.getProgress() + 1);
							Constants.volume_settings = seekVol.getProgress() * 1000;
							if (BluetoothScreen.isFromBT)
								BluetoothSocketClient
										.BTQuerySetVolume();
							else
								TCPClient.QuerySetVolume();
						}
					});
				}
				if (seekSlideControl.getVisibility() == View.VISIBLE
						&& seekVol.getVisibility() == View.VISIBLE) {
					seekSlideControl.setGravity(Gravity.CENTER);
				} else {
					seekSlideControl.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
		});
	}

	/**
	 * Wires the on-screen keyboard: the toggle hides or restores the control rows around the input
	 * field, and the send, backspace and newline buttons each send through their own route.
	 */
	private void Softkeyboard() {

		virtualkb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opening the keyboard hides the media, slide and volume rows to make room;
				// isVolumeControlON remembers whether the volume row was open.
				if (mediaControlLayout.getVisibility() == View.VISIBLE) {
					isMediaControlON = true;
					mediaControlLayout.setVisibility(View.GONE);
				}

				if (slideControlLayout.getVisibility() == View.VISIBLE) {
					isMediaControlON = false;
					slideControlLayout.setVisibility(View.GONE);
					mediaControlLayout.setVisibility(View.GONE);
				}

				if (seekSlideControl.getVisibility() == View.VISIBLE) {
					isVolumeControlON = true;
					seekSlideControl.setVisibility(View.GONE);
				}
				if (softinputdata.getVisibility() == View.VISIBLE) {
					InputMethodManager immgr = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// the input field's window, which holds the keyboard's focus
					immgr.hideSoftInputFromWindow(softinputdata.getWindowToken(), 0);
					softinputdata.setVisibility(View.GONE);
					virtualkbdatasend.setVisibility(View.GONE);
					virtualbackspace.setVisibility(View.GONE);
					virtualnewline.setVisibility(View.GONE);
					// Closing brings back the rows that opening hid: the media or slide row as
					// the PC's foreground window has it, and the volume row if it was shown.
					controlLayoutUpdate();
					if (isVolumeControlON) {
						isVolumeControlON = false;
						seekSlideControl.setVisibility(View.VISIBLE);
					}
					

				} else {
					softinputdata.setVisibility(View.VISIBLE);
					virtualkbdatasend.setVisibility(View.VISIBLE);
					virtualbackspace.setVisibility(View.VISIBLE);
					virtualnewline.setVisibility(View.VISIBLE);
					softinputdata.setBackgroundColor(Color.WHITE);
					softinputdata.setFocusable(true);
					// Only when the field takes focus is the window input mode set and the
					// keyboard forced open.
					if (softinputdata.requestFocus()) {
						getActivity().getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						getActivity().getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						InputMethodManager immgr = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						immgr.showSoftInput(softinputdata,
								InputMethodManager.SHOW_FORCED);
					}

				}

			}
		});

		// The text is not passed along here; it travels through Constants.virtualkbdata, which the
		// watcher below keeps current.
		virtualkbdatasend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Thread sendThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Keyboarddata kbdata = new Keyboarddata();
						kbdata.execute();
					}
				});
				sendThread.start();

			}
		});

		virtualbackspace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KB_Backspace("backspace");

			}
		});

		virtualnewline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KB_Newline("newline");
			}
		});

		softinputdata.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The field's full text is copied after every edit into a shared static field;
				// BT_keyboard and TCP_keyboard take no argument.
				Constants.virtualkbdata = s.toString();

			}
		});

	}

	/**
	 * Marks this tab as the current one each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Constants.tabCurrentIndex = 0;
	}

	/**
	 * Sends the keyboard text in the background, then clears the input field.
	 */
	private class Keyboarddata extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (BluetoothScreen.isFromBT)
				BluetoothSocketClient.BT_keyboard();
			else
				TCPClient.TCP_keyboard();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing the field fires the TextWatcher, so Constants.virtualkbdata becomes empty
			// as well.
			softinputdata.setText("");
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
