/*
 * Runs a riddle-guessing game screen where each level is one '|'-separated line of a GBK-encoded
 * asset text file: a 24-character pool for the letter tiles, the answer, and the riddle text shown
 * to the player. onCreate sizes the tiles, restores coins and level from default shared
 * preferences, and opens a reader positioned at the saved level. It then builds the 3x8 tile grid
 * and the answer row, which must come after parsing because both read mQuestion and mAnswer.
 * Tapping a tile moves its character into the first free answer slot, which is recorded in
 * mSelectedList, and tapping a slot sends it back. A full, correct row awards coins and shows the
 * success panel, hint and delete actions spend coins, "next" keeps reading the same open reader,
 * and a new intent can reopen the file at a chosen level.
 */
package app.telrilin.fkcaimi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.telrilin.fkcaimi.bean.Word;
import app.telrilin.fkcaimi.common.ConstantClass;
import app.telrilin.fkcaimi.common.Logs;
import app.telrilin.fkcaimi.view.ImageTextButton;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobi.zendanix.sdk.ad.ADSDK;
import mobi.zendanix.sdk.ad.exitad.ExitDialog;

public class MainActivity extends Activity {

	/**
	 * Coins added by doCheckAnswer each time a full row matches the answer.
	 */
	private static final int ANSWER_SUCCESS_PRICE = 10; // 基准金币
	/**
	 * doGetHelp compares mHelpCount against this limit, so with 1 a level allows a single hint
	 * until doReadNext or doReadIndex resets the count to zero.
	 */
	private static final int HELP_WORD_COUNT = 1; // 提供帮助的最大次数
	/**
	 * Price of one hint; doGetHelp refuses below it, so 14 coins buys nothing while 15 coins buys
	 * one hint and leaves 0.
	 */
	private static final int HELP_WORD_GOLD = 15; // 提供帮助的金币MAX
	/**
	 * Price of clearing one tile in doDeleteErrorWord, charged only when a tile is actually
	 * cleared.
	 */
	private static final int REMOVE_WORD_GOLD = 5; // 删除字
	/**
	 * Obtained in onCreate and also used by the gift button to open the recommended-apps list.
	 */
	private ADSDK adsdk;
	private Button mContentBtnAskFriend;
	private Button mContentBtnDelete;
	private ImageView mAnswerBack = null;

	// 答案选择布局
	private TableLayout mChooserLayout = null;
	// 答案构建布局
	private RelativeLayout mContentAnswerLayout = null;
	// 答案提示布局
	private RelativeLayout mContentAnswerHintLayout = null;
	/**
	 * 答案成功布局
	 */
	private RelativeLayout mContentAnswerSuccessLayout = null;

	// 删除错字确认布局
	private RelativeLayout mContentAnswerDeleteLayout = null;

	// 获取提示按钮
	private Button mContentAnswerHintYes = null;
	private Button mContentAnswerHintNo = null;

	// 删除错字按钮
	private Button mContentAnswerDeleteYes = null;
	private Button mContentAnswerDeleteNo = null;

	// 答题成功布局中的控件
	private Button mContentAnswerSuccessShare = null; // 答题成功分享
	private Button mContentAnswerSuccessNext = null; // 答题成功下一个
	private TextView mContentAnswerSuccessAnswer = null; // 答题成功答案
	private Button mContentAnswerSuccessGuanqia = null; // 答题成功关卡

	private ImageTextButton mGameGold = null; // 游戏金币设置
	private TextView mSubTitle = null;

	private TextView mContentQuestion = null; // 问题字(模板字)
	/**
	 * Rebuilt with 24 entries per level; tile k sits at row k/8 and column k%8 and shows
	 * mQuestion.charAt(k), and empty text marks a tile that is placed or deleted.
	 */
	private Button[] mQuestionWordView = null; // 问题字(模板字)列表
	/**
	 * One slot per answer character, rebuilt per level; slot i is compared with mAnswer.charAt(i).
	 */
	private Button[] mAnswerWordView = null; // 回答字列表

	// key=回答框索引,value=选中的字
	private Map<Integer, Word> mSelectedList = new HashMap<Integer, Word>();

	/**
	 * 文件输入流
	 */
	private InputStreamReader mInputReader = null;
	/**
	 * Stays open across levels so doReadNext can read the following line; doReadIndex replaces it
	 * and onDestroy closes it.
	 */
	private BufferedReader mBufReader = null;
	/**
	 * Level number counted from 1, which also sets how many lines to skip: level 3 skips two lines
	 * and reads the third.
	 */
	private int mReaderIndex = 1;
	/**
	 * Raised only by saveReaderIndex when the current level passes it, and persisted under
	 * max_reader_index.
	 */
	private int mMaxReaderIndex = 1; //历史最大关卡数

	// 当前答案和问题
	private String mAnswer = null;
	/**
	 * Must hold at least 24 characters, because doLayoutWordBox reads charAt(0) through
	 * charAt(23).
	 */
	private String mQuestion = null;

	// 删除文字列表
	private List<Integer> mDeleteWordList = new ArrayList<Integer>();

	// Button大小
	private int mBoxWidth = 0;
	private int mButtonWidth = 0;

	// 游戏金币
	private int mGamePrice = 0;

	// 帮助 使用次数统计
	private int mHelpCount = 0;

	/**
	 * Created on first use, then reused for every later play, and released in onDestroy.
	 */
	private MediaPlayer mGoldMusic;
	private MediaPlayer mClickMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Logs.i("QITF", "创建MainActivity");
		// 文字按钮大小：屏幕宽度的1/8（每行8个字）
		ConstantClass.DEVICE_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// Each grid row holds 8 tiles, so a tile is an eighth of the screen width; for example,
		// 1080 px gives 135 px.
		ConstantClass.TEXT_BUTTON_SIZE = ConstantClass.DEVICE_WIDTH / 8;
		// 初始化控件
		doInitView();
		// 初始化数据
		doInitData();

		// Needs mReaderIndex from doInitData and must finish before the two layout calls that read
		// mQuestion and mAnswer.
		doLoadContextFile();

		// 布局文字框
		doLayoutWordBox();
		// 初始化回答框
		doLayoutAnswerBox();

		adsdk = ADSDK.getInstance(this);
		adsdk.start(1, 3, 2, 4, 5);
		Handler handler = new Handler();
		// Ten seconds after creation, a full-screen ad is shown only if the SDK reports itself
		// initialized by then; otherwise the callback does nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adsdk.getState() == ADSDK.State.INITIALIZED)
					adsdk.coverScreen(MainActivity.this);
			}
		}, 10000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A "selected" extra of 0 resumes the saved level and a positive value jumps to that
		// level; a missing extra (-1) or any other negative leaves the current level on screen.
		int index = intent.getIntExtra("selected", -1);
		if (index == 0) {
			index = PreferenceManager.getDefaultSharedPreferences(this).getInt(
					"game_reader_index", 1);
		}

		if (index > 0) {
			doReadIndex(index);
		}
		Logs.i("QITF", "传过来的值" + intent.getIntExtra("selected", 1));
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly: only the dialog's confirm callback finishes
		// it and ends the process.
		ExitDialog.show(MainActivity.this, new ExitDialog.ConfirmExitListener() {
			@Override
			public void onConfirmExit() {
				finish();
				System.exit(0);
			}
		});
	}

	/**
	 * resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the call in onPause so the analytics agent can time the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放音效播放器，关闭谜语文件
		if (mGoldMusic != null) {
			mGoldMusic.release();
		}
		if (mClickMusic != null) {
			mClickMusic.release();
		}
		// Closing the BufferedReader also closes the wrapped InputStreamReader and its asset
		// stream.
		try {
			if (mBufReader != null) {
				mBufReader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面
	 */
	private void doInitView() {
		mAnswerBack = (ImageView) findViewById(R.id.answer_back);

		mChooserLayout = (TableLayout) findViewById(R.id.content_chooser_layout);
		mContentAnswerLayout = (RelativeLayout) findViewById(R.id.content_answer_layout);

		mContentQuestion = (TextView) findViewById(R.id.content_question);

		mContentAnswerHintLayout = (RelativeLayout) findViewById(R.id.content_answer_hint);

		mContentAnswerDeleteLayout = (RelativeLayout) findViewById(R.id.content_answer_delete);

		mContentAnswerSuccessLayout = (RelativeLayout) findViewById(R.id.content_answer_success);

		mContentAnswerHintYes = (Button) findViewById(R.id.content_answer_hint_yes);
		mContentAnswerHintNo = (Button) findViewById(R.id.content_answer_hint_no);

		mContentAnswerDeleteYes = (Button) findViewById(R.id.content_answer_delete_yes);
		mContentAnswerDeleteNo = (Button) findViewById(R.id.content_answer_delete_no);

		mContentBtnAskFriend = (Button) findViewById(R.id.bt2);
		mContentBtnAskFriend.setOnClickListener(clickListener);
		mContentBtnDelete = (Button) findViewById(R.id.content_btn_delete);
		mContentBtnDelete.setOnClickListener(clickListener);
		findViewById(R.id.content_btn_hint).setOnClickListener(clickListener);
		mContentAnswerSuccessShare = (Button) findViewById(R.id.content_answer_success_share);
		mContentAnswerSuccessNext = (Button) findViewById(R.id.content_answer_success_next);
		mContentAnswerSuccessAnswer = (TextView) findViewById(R.id.content_answer_success_answer);
		mContentAnswerSuccessGuanqia = (Button) findViewById(R.id.content_answer_success_guanqia);

		mSubTitle = (TextView) findViewById(R.id.sub_title);
		mGameGold = (ImageTextButton) findViewById(R.id.game_gold);

		// Giving the panels a click listener makes them clickable, so taps on a panel's background
		// land in clickListener's default case instead of reaching the views underneath.
		mContentAnswerSuccessLayout.setOnClickListener(clickListener);
		mContentAnswerHintLayout.setOnClickListener(clickListener);

		mContentAnswerSuccessShare.setOnClickListener(clickListener);
		mContentAnswerSuccessNext.setOnClickListener(clickListener);

		mContentAnswerHintYes.setOnClickListener(clickListener);
		mContentAnswerHintNo.setOnClickListener(clickListener);

		mAnswerBack.setOnClickListener(clickListener);
		mContentAnswerDeleteLayout.setOnClickListener(clickListener);
		mContentAnswerDeleteYes.setOnClickListener(clickListener);
		mContentAnswerDeleteNo.setOnClickListener(clickListener);

		// 布局单元格Button大小
		mBoxWidth = mChooserLayout.getWidth();
		mButtonWidth = mBoxWidth / 7;
	}

	private void doInitData() {
		// An absent version_code (read as -1) marks a first launch, which stores 0 coins, level 1
		// and max level 1 while the fields keep their defaults of 1. Any later launch restores all
		// three stored values.
		int versionCode = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("version_code", -1);
		if (versionCode == -1) { // 说明是首次打开
			mGamePrice = 0; // 金币数
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("version_code", 0).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("game_price", mGamePrice).commit();

			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("game_reader_index", 1).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("max_reader_index", 1).commit();
		} else {
			// 游戏金币初始化
			mGamePrice = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("game_price", 0);

			// 关卡初始化
			mReaderIndex = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("game_reader_index", 1);
			mMaxReaderIndex = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("max_reader_index", 1);
		}
		// Shows the coin count on both the first-launch path and the restore path.
		mGameGold.setText(mGamePrice + "");
	}

	/**
	 * 读入文件内容
	 */
	private void doLoadContextFile() {

		try {
			// Decodes the asset as GBK, then reads and discards mReaderIndex-1 lines so the next
			// readLine returns the current level.
			mInputReader = new InputStreamReader(getResources().getAssets()
					.open("content.txt"), "GBK");
			mBufReader = new BufferedReader(mInputReader);
			for (int i = 0; i < mReaderIndex - 1; i++) {
				mBufReader.readLine();
			}

			String line = mBufReader.readLine();
			if (line != null) {
				// Fields are question pool, answer and riddle text; when the file has fewer lines
				// than the level number, line is null and nothing here is set.
				String[] arr = line.split("\\|");
				mQuestion = arr[0];
				mAnswer = arr[1];
				mContentQuestion.setText(arr[2]);
				mSubTitle.setText("第 " + mReaderIndex + " 关");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 布局文字选择框
	 */
	private void doLayoutWordBox() {
		int rowCount = 3;
		int colCount = 8;

		LayoutInflater inflater = LayoutInflater.from(this);
		// Removes the previous level's rows so repeated calls from doReadNext and doReadIndex do
		// not stack grids.
		mChooserLayout.removeAllViews();
		mQuestionWordView = new Button[rowCount * colCount];
		for (int i = 0; i < rowCount; i++) {
			// 行布局
			TableRow tableRow = new TableRow(this);

			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
			layoutParams.weight = mBoxWidth;
			layoutParams.height = ConstantClass.TEXT_BUTTON_SIZE;
			for (int j = 0; j < colCount; j++) {
				// 使用inflater加载进来
				mQuestionWordView[i * colCount + j] = (Button) inflater.inflate(
						R.layout.content_button_question, null);
				// The tile at row i and column j shows the character at i*8+j of mQuestion.
				mQuestionWordView[i * colCount + j].setText(mQuestion
						.charAt(i * colCount + j) + "");
				TableRow.LayoutParams buttonParams = new TableRow.LayoutParams();
				buttonParams.setMargins(2, 2, 2, 2);
				tableRow.addView(mQuestionWordView[i * colCount + j],
						buttonParams);
				// 处理内容
				final int index = i * colCount + j;
				mQuestionWordView[i * colCount + j]
						.setOnClickListener(new View.OnClickListener() {

							/**
							 * index代表当前按钮的位置
							 */
							@Override
							public void onClick(View v) {
								playClickMusic();
								Button clickButton = (Button) v;
								String choose=clickButton.getText().toString();
								// Tiles already placed or deleted have empty text, so tapping them
								// does nothing.
								if(!"".equals(choose))
								{
								// 将当前Button添加到答案框文字中，找到一个空位放置
								for (int i = 0; i < mAnswerWordView.length; i++) {
									// Fills the lowest free slot. For example, if slots 0 and 2
									// are filled and slot 1 was emptied by a return, the tile
									// lands in slot 1. The Word keeps both indices so the slot can
									// later give the character back to this tile.
									if (!mSelectedList.containsKey(i)) {

										Word aword = new Word();
										aword.setQuestionIndex(index);
										aword.setAnswerIndex(i);
										aword.setWord(clickButton.getText()
												.toString());

										Logs.i("QITF",
												"选择文字："
														+ aword.getWord()
														+ "来自控件ID："
														+ aword.getQuestionIndex()
														+ "添加到控件ID："
														+ aword.getAnswerIndex());
										mSelectedList.put(i, aword);
										// 在回答框上显示出选择的提示字
										mAnswerWordView[i].setText(clickButton
												.getText());
										// 改变按键将要锁住的地方
										clickButton
												.setBackgroundResource(R.drawable.content_text_bg2);
										// Clearing the text both shows the tile as used and blocks
										// a second placement of the same tile.
										clickButton.setText("");
										// 判断是否答题正确
										if (doCheckAnswer()) {
											mContentAnswerSuccessLayout.setVisibility(View.VISIBLE);
										}
										break;
									}
									}
								}

							}
						});
			}
			mChooserLayout.addView(tableRow, layoutParams);
		}
	}

	/**
	 * 布局答案构建框
	 */
	private void doLayoutAnswerBox() {
		// Selections and the delete history refer to tile indices of the old grid, so both reset
		// whenever the rows are rebuilt.
		mSelectedList.clear();
		mContentAnswerLayout.removeAllViews();
		// 清除删除记录
		mDeleteWordList.clear();

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout rowLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(2, 2, 2, 2);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rowLayout.setLayoutParams(layoutParams);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Sized to the answer length, so doCheckAnswer treats a full row as mSelectedList holding
		// this many entries.
		mAnswerWordView = new Button[mAnswer.length()];
		for (int j = 0; j < mAnswer.length(); j++) {
			// 使用inflater加载进来
			mAnswerWordView[j] = (Button) inflater.inflate(
					R.layout.content_button_answer, null);
			mAnswerWordView[j].setText("");
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonParams.setMargins(2, 2, 2, 2);
			mAnswerWordView[j].setLayoutParams(buttonParams);
			rowLayout.addView(mAnswerWordView[j], buttonParams);
			// 处理内容
			final int index = j;
			mAnswerWordView[j].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playClickMusic();
					Button clickButton = (Button) v;
					// 只有在已经选的索引中才允许取消
					if (mSelectedList.containsKey(index)) {
						// 找出字是哪里来的
						Word addr = mSelectedList.get(index);
						Button questionWord = mQuestionWordView[addr
								.getQuestionIndex()];
						questionWord
								.setBackgroundResource(R.drawable.content_text_bg);
						questionWord.setText(clickButton.getText());
						// 取消当前字
						clickButton.setText("");
						// 移除选择
						mSelectedList.remove(index);
					}
				}
			});
		}

		// 添加礼盒
		// 使用inflater加载进来

		ImageButton lihe = (ImageButton) inflater.inflate(
				R.layout.content_button_lihe, null);

		// The gift button is pinned to the right edge of the answer layout while the slot row
		// stays centered.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(2, 2, 2, 2);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lihe.setLayoutParams(buttonParams);
		lihe.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				adsdk.showRecommendApps(MainActivity.this);
			}
		});
		mContentAnswerLayout.addView(rowLayout, layoutParams);
		mContentAnswerLayout.addView(lihe, buttonParams);
	}

	/**
	 * 按键监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on view id; views with no matching case, such as the panels, fall to
			// default and do nothing.
			switch (v.getId()) {
			case R.id.answer_back:{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ControlActivity.class);
				startActivity(intent);
				MainActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}
				break;
			// Hint and delete each use a confirmation panel: the tool button shows it, yes runs
			// the action and hides it, and no only hides it.
			case R.id.content_answer_hint_yes:
				doGetHelp();
				mContentAnswerHintLayout.setVisibility(View.GONE);
				break;
			case R.id.content_answer_hint_no:
				mContentAnswerHintLayout.setVisibility(View.GONE);
				break;
			case R.id.content_btn_hint:
				mContentAnswerHintLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.content_btn_delete:
				mContentAnswerDeleteLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.content_answer_delete_yes:
				doDeleteErrorWord();
				mContentAnswerDeleteLayout.setVisibility(View.GONE);
				break;
			case R.id.content_answer_delete_no:
				mContentAnswerDeleteLayout.setVisibility(View.GONE);
				break;
			case R.id.content_answer_success_next:
				// Loads the next level before hiding the success panel.
				doReadNext();
				mContentAnswerSuccessLayout.setVisibility(View.GONE);
				break;
			case R.id.bt2:{
				// Captures from the top of the window down to a quarter of the grid's height below
				// the grid; for example, a grid at y=600 with height 400 gives 600+400+100=1100
				// px, at the grid's width.
				int tmpHeight = (int) mChooserLayout.getY() + mChooserLayout.getHeight() +mChooserLayout.getHeight()/4;
				// Enabling the decor view's drawing cache makes getDrawingCache return a bitmap of
				// the current window.
				getWindow().getDecorView().setDrawingCacheEnabled(true);
			    Bitmap bmp = getWindow().getDecorView().getDrawingCache();
			    bmp = Bitmap.createBitmap(bmp, 0, 0,mChooserLayout.getWidth(), tmpHeight);
			    
				 
				UMServiceFactory.shareTo(MainActivity.this,
						"疯狂猜谜语" + "#" + "疯狂猜谜语" + "#" +  "我正在玩这个手机疯狂猜谜语，现卡壳了，你帮我看看答案是什么，下载地址：" + "http://share.example/riddle"+" ",
						getBitmapByte(bmp)
						);
			}
				break;	
			case R.id.content_answer_success_share:
				// The success share sends text only, with a null image.
				UMServiceFactory.shareTo(MainActivity.this,
						"#疯狂猜电视#" + "我正在玩这个手机疯狂猜电视游戏，帮我重新温故了无数经典电视剧，推荐你也来玩玩，下载地址："
								+ "http://share.example/tv" + " ", null);
				break;
			case R.id.content_btn_lihe:
				adsdk.showRecommendApps(MainActivity.this);
				break;
			default:
				break;
			}
		}
	};

	private byte[] getBitmapByte(Bitmap bitmap){
		 // Encodes at JPEG quality 100; closing a ByteArrayOutputStream does not discard its
		 // buffer, so toByteArray still returns the bytes.
		 ByteArrayOutputStream out = new ByteArrayOutputStream();
		 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		 try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
	/**
	 * 答题成功后执行
	 */
	private void doReadNext() {
		String line = null;
		try {
			// Continues from where the reader stopped, which is just after the current level's
			// line, because every load leaves the reader there.
			line = mBufReader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// At end of file, line is null, so the level number, question and answer stay as they are
		// and the grid and row are rebuilt for the same level.
		if (line != null) {
			String[] arr = line.split("\\|");
			mQuestion = arr[0];
			mAnswer = arr[1];
			mContentQuestion.setText(arr[2]);
			// Increments the level before saving, so the saved index always points at the level
			// now shown.
			mReaderIndex++;
			mSubTitle.setText("第 " + mReaderIndex + " 关");
			// 保存进度
			saveReaderIndex();
		}
		// 计数清零
		mHelpCount = 0;
		// 重新布置文字框
		doLayoutWordBox();
		// 重新布置答案构建框
		doLayoutAnswerBox();
	}

	/**
	 * 根据INDEX指定读取
	 */
	private void doReadIndex(int index) {
		try {
			// A BufferedReader cannot move backwards, so the file is reopened from the start and
			// index-1 lines are skipped; for example, index 5 skips four lines.
			mInputReader.close();
			mBufReader.close();
			mReaderIndex = index;
			mInputReader = new InputStreamReader(getResources().getAssets()
					.open("content.txt"), "GBK");
			mBufReader = new BufferedReader(mInputReader);
			for (int i = 0; i < mReaderIndex - 1; i++) {
				mBufReader.readLine();
			}
			String line = mBufReader.readLine();
			if (line != null) {
				String[] arr = line.split("\\|");
				mQuestion = arr[0];
				mAnswer = arr[1];
				mContentQuestion.setText(arr[2]);
				// 计数清零
				mHelpCount = 0;
				// 重新布置文字框
				doLayoutWordBox();
				// 重新布置答案构建框
				doLayoutAnswerBox();
				mSubTitle.setText("第 " + mReaderIndex + " 关");
				// Unlike saveReaderIndex, stores only the current level and leaves
				// max_reader_index unchanged.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putInt("game_reader_index", mReaderIndex).commit();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查答案是否通过
	 */
	private boolean doCheckAnswer() {
		Logs.i("QITF", "答案长度：" + mAnswerWordView.length + "  == 已选择的长度："
				+ mSelectedList.size());

		// A partly filled row returns false without a message; only a full row is compared.
		if (mAnswerWordView.length == mSelectedList.size()) {
			// Compares slot i with answer character i and stops at the first mismatch, showing the
			// wrong-answer toast.
			for (int i = 0; i < mAnswer.length(); i++) {
				if (!mSelectedList.containsKey(i)) {
					Toast.makeText(MainActivity.this, "回答错误",
							500).show();
					return false;
				} else {
					// 对比文字
					String m = mSelectedList.get(i).getWord().trim();
					String n = Character.toString(mAnswer.charAt(i));
					Logs.i("QITF", "对比第" + i + "个文字:" + m + "==" + n + "="
							+ m.equals(n));
					if (!m.equals(n)) {
						Toast.makeText(MainActivity.this, "回答错误",
								500).show();
						return false;
					}
				}
			}
			// 回答正确 弹出弹窗
			mContentAnswerSuccessAnswer.setText(mAnswer);
			mContentAnswerSuccessGuanqia.setText(mReaderIndex + "");
			mContentAnswerSuccessLayout.setVisibility(View.VISIBLE);
			mGamePrice += ANSWER_SUCCESS_PRICE;
			playGoldMusic();
			saveGamePrice();
			return true;
		}
		return false;
	}

	/**
	 * 当前帮助代码
	 */
	private void doGetHelp() {

		// 每关只允许帮助1次
		// 提示需要金币15，如果数量不够，请提示
		if (mGamePrice < HELP_WORD_GOLD) {
			Toast.makeText(MainActivity.this, R.string.msg_gold_lack,
					500).show();
		} else if (mHelpCount < HELP_WORD_COUNT) {
			// Looks for the first slot that is empty or holds a wrong character, and sends a wrong
			// character back to its tile first. For example, with slots 0 and 1 correct and slot 2
			// wrong, slot 2 is cleared and becomes the target. If every slot is correct, the index
			// stays -1 and nothing is charged.
			int helpWordIndex = -1; // 标记帮助位置
			// 帮助将获得正确的一个文字 否则文字回到原来的盒子
			// 遍历回答框和已选项，找到错误的位置
			for (int i = 0; i < mAnswer.length(); i++) {
				if (!mSelectedList.containsKey(i)) {
					helpWordIndex = i;
					break;
				} else {
					// 对比文字
					String m = mSelectedList.get(i).getWord();
					String n = Character.toString(mAnswer.charAt(i));
					if (!m.equals(n)) {
						helpWordIndex = i;
						// 框框立刻去掉文字，盒子添加文字，添加背景
						// 将文字还原到未选择的框，选中框设置为背景图片，且为空
						// 找到对应按钮
						mAnswerWordView[i].setText("");
						mQuestionWordView[mSelectedList.get(i)
								.getQuestionIndex()].setText(m);
						mQuestionWordView[mSelectedList.get(i)
								.getQuestionIndex()]
								.setBackgroundResource(R.drawable.content_text_bg);

						// 移除该位置的选择
						mSelectedList.remove(i);
						break;
					}
				}
			}

			Logs.i("QITF", "提示文字索引位置：" + helpWordIndex);
			// 找到未使用的正确文字放置到答案框，盒子背景变
			if (helpWordIndex >= 0) {
				String word = Character.toString(mAnswer.charAt(helpWordIndex));
				Logs.i("QITF", "提示文字：" + word);
				// Tiles in use show empty text, so only an unplaced tile carrying the needed
				// character can match here.
				for (int i = 0; i < mQuestionWordView.length; i++) {
					// 如果当前框有未使用过的字相同则使用 否则继续寻找
					String m = (String) mQuestionWordView[i].getText();
					if (word.equals(m)) {
						// 判断是否已经选择了，没有选择才选择
						boolean inList = false;
						for (int j = 0; j < mSelectedList.size(); j++) {
							Word aword = mSelectedList.get(j);
							if (aword != null) {
								if (aword.getQuestionIndex() == i) {
									inList = true;
									break;
								}
							}
						}
						if (!inList) {
							Word aword = new Word();
							aword.setQuestionIndex(i);
							aword.setAnswerIndex(helpWordIndex);
							aword.setWord(word);
							// Places the character, charges the hint price, persists the total and
							// counts the hint. If no tile matched, none of this happens and no
							// coins are spent.
							mSelectedList.put(helpWordIndex, aword);
							// 在回答框上显示出选择的提示字
							mAnswerWordView[helpWordIndex].setText(word);
							// 改变按键将要锁住的地方
							mQuestionWordView[i]
									.setBackgroundResource(R.drawable.content_text_bg2);
							Logs.i("QITF", "当前金币：" + mGamePrice + "  减去："
									+ HELP_WORD_GOLD);
							// 减金币，使用次数
							mGamePrice = mGamePrice - HELP_WORD_GOLD;
							// 保存金币数量
							saveGamePrice();
							mHelpCount++;
							// 判断对错
							if (doCheckAnswer()) {
								mContentAnswerSuccessLayout
										.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}

			}
		} else {
			Toast.makeText(MainActivity.this, R.string.msg_help_lack,
					500).show();
		}

	}

	/**
	 * 删除错项
	 */
	private void doDeleteErrorWord() {

		if (mGamePrice < REMOVE_WORD_GOLD) {
			Toast.makeText(MainActivity.this, R.string.msg_gold_lack,
					500).show();
			return;
		}

		// Splits tile indices into reserved ones, which are never cleared, and candidates that can
		// be cleared.
		List<Integer> errorQuestionList = new ArrayList<Integer>(); // 可删除索引位置
		List<Integer> trueQuestionList = new ArrayList<Integer>(); // 保留索引位置

		// 对答案中的每个字，在问题字列表中找一个尚未保留的相同字加入保留列表
		// 其他未保留、未删除的字都可删除
		char[] chars = mAnswer.toCharArray();
		// For each answer character, reserves the first unreserved tile showing it, so repeated
		// characters reserve separate tiles; an answer "AA" reserves two tiles showing A.
		for (char c : chars) {
			String s = Character.toString(c);
			// 查找当前问题字索引
			for (int i = 0; i < mQuestionWordView.length; i++) {
				String m = (String) mQuestionWordView[i].getText();
				if (s.equals(m)) {
					// 已经选择过了，继续下一个
					if (inList(trueQuestionList, i)) {
						continue;
					}
					trueQuestionList.add(i);
					break;
				}
			}
		}
		// 已放入答案框的字也加入保留列表
		for (Word aword : mSelectedList.values()) {
			int index = aword.getQuestionIndex();
			if (!inList(trueQuestionList, index)) {
				trueQuestionList.add(index);
			}
		}
		// 排除保留的和已经删除的
		for (int i = 0; i < mQuestionWordView.length; i++) {
			if (!inList(trueQuestionList, i)
					&& !inList(mDeleteWordList, i)) {
				errorQuestionList.add(i);
			}
		}
		Logs.i("QITF",
				Arrays.toString(errorQuestionList.toArray()));
		// 每次随机删除1个，已删除以及保留除外
		if (errorQuestionList.size() > 0) {
			// 随机删除
			Random rdm = new Random(System.currentTimeMillis());
			// Picks one candidate at random, using a generator seeded from the current time.
			int intRd = Math.abs(rdm.nextInt()) % errorQuestionList.size();
			mQuestionWordView[errorQuestionList.get(intRd)].setText("");
			mQuestionWordView[errorQuestionList.get(intRd)]
					.setBackgroundResource(R.drawable.content_text_bg2);
			// Recording the index excludes this tile from later deletes, and the price is charged
			// only on this path.
			mDeleteWordList.add(errorQuestionList.get(intRd));
			
			mGamePrice = mGamePrice - REMOVE_WORD_GOLD;
			saveGamePrice();
		} else {
			// 提示没有东西可以删
			Logs.i("QITF", "没有东西可以删");
		}
	}

	/**
	 * 保存游戏金币并刷新界面
	 */
	private void saveGamePrice() {

		// Every coin change goes through here, so the stored value and the on-screen counter stay
		// in step.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("game_price", mGamePrice).commit();

		mGameGold.setText(mGamePrice + "");
	}

	/**
	 * 保存游戏进度
	 */
	private void saveReaderIndex() {

		// Always stores the current level and raises the stored maximum only when it is passed.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("game_reader_index", mReaderIndex).commit();
		
		if (mMaxReaderIndex < mReaderIndex) {
			mMaxReaderIndex = mReaderIndex;

			PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putInt("max_reader_index", mMaxReaderIndex).commit();
		}
		
	}

	/**
	 * 播放金币音乐
	 */
	private void playGoldMusic() {
		// Created once from an asset file descriptor with its start offset and length, because the
		// sound sits inside the packaged assets; the descriptor is closed after prepare.
		if (mGoldMusic == null) {
			AssetFileDescriptor aFd = null;
			try {
				aFd = getAssets().openFd("gold.mp3");
				mGoldMusic = new MediaPlayer();
				mGoldMusic.reset();
				mGoldMusic.setDataSource(aFd.getFileDescriptor(),
						aFd.getStartOffset(), aFd.getLength());
				mGoldMusic.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (aFd != null) {
						aFd.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Later calls reuse the prepared player, and a finished player plays again from the
		// beginning on start.
		mGoldMusic.start();

	}

	/**
	 * Click sound for every tile and slot tap, created once in the same way as the coin sound.
	 */
	private void playClickMusic() {
		if (mClickMusic == null) {
			AssetFileDescriptor aFd = null;
			try {
				aFd = getAssets().openFd("click.mp3");
				mClickMusic = new MediaPlayer();
				mClickMusic.reset();
				mClickMusic.setDataSource(aFd.getFileDescriptor(),
						aFd.getStartOffset(), aFd.getLength());
				mClickMusic.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (aFd != null) {
						aFd.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mClickMusic.start();
	}

	/**
	 * Linear search, which is enough because these lists hold at most the 24 tile indices.
	 */
	private boolean inList(List<Integer> list, int value) {

		for (int left : list) {
			if (left == value) {
				return true;
			}
		}
		return false;
	}
}
