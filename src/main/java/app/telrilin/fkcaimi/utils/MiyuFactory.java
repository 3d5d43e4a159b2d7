/*
 * Reads a GBK-encoded riddle text file two lines at a time, taking the first line as the riddle
 * and the second as its answer, by moving a byte offset through a RandomAccessFile. open must run
 * first: it opens the file, restores the saved offset from default SharedPreferences and counts
 * the riddles. next reads the line pair at the offset and saves the new offset. prev steps back
 * over earlier lines and then calls next. getContent and getAnswer return the pair that was read
 * last.
 */
package app.telrilin.fkcaimi.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import app.telrilin.fkcaimi.common.ConstantClass;
import app.telrilin.fkcaimi.common.Logs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/*
 * 这个类的主要功能是顺序读取迷语文本文件
 * 文本文件的格式规定为两行为一条有效迷语
 */
public class MiyuFactory {
	private final static String TAG = "MiyuFactory";
	private RandomAccessFile mRAF = null;
	private int mCount = 0;
	private long mFileLength = 0;
	private long mFileCurrent = 0;
	private String answer = null;
	private String content = null;
	private String spKey = null;
	private Context context = null;
	

	private void analysisRAF() {
		// Counts riddles by scanning from byte 1 and adding one on every second newline, so the
		// lines "a\nb\nc\nd\n" give a count of 2.
		long i = 0;
		boolean isN = false;// is \n before?
		while (i < mFileLength - 1) {
			i++;
			byte temp = 0;
			try {
				mRAF.seek(i);
				temp = mRAF.readByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (temp == '\n') {
				if (isN) {
					mCount++;
				}
				if (!isN) {
					isN = true;
				} else {
					isN = false;
				}
			}
		}

	}

	// delete leading \r \n
	private String formatStr(String str) {
		int num = 0;
		char temp;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			temp = str.charAt(i);
			if (temp == '\r' || temp == '\n') {
				num++;
			} else {
				break;
			}
		}
		return str.substring(num);
	}
	
	// get next line
	private String getNextLine() {
		long i = 0;
		byte temp = 0;
		while (mFileCurrent < mFileLength - 1) {
			mFileCurrent++;
			i++;
			try {
				mRAF.seek(mFileCurrent);
				temp = mRAF.readByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (temp == '\n') {
				break;
			}
		}
		try {
			// The read starts at the old offset, so the bytes begin with the previous line's
			// newline and stop just before this line's newline; formatStr strips that leading
			// newline.
			mRAF.seek(mFileCurrent - i);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = new byte[(int) i];
		try {
			mRAF.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String str = "";
		try {
			str = new String(bytes, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if ("".equals(str.replaceAll("\r\n", "").replaceAll("\n", "").trim())) {
			// A blank line puts the offset back where it was and returns null.
			mFileCurrent -= i;
			return null;
		}
		return formatStr(str);
	}

	// back mBackLines lines
	private void seekBackLine(int mBackLines) {
		byte temp = 0;
		while (mFileCurrent > 0 && mBackLines > 0) {
			mFileCurrent--;
			try {
				mRAF.seek(mFileCurrent);
				temp = mRAF.readByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (temp == '\n') {
				mBackLines--;
			}
		}
	}

	public String getAnswer() {
		return answer;
	}
	
	public String getContent() {
		return content;
	}

	public int getCount() {
		return mCount;
	}

	public String next() {
		// 谜语文件没有打开
		if (mRAF == null) {
			return null;
		}
		this.content = getNextLine();
		this.answer = getNextLine();
		if (answer == null || "".equals(answer)) {
			return null;
		}
		// Saving the offset under a key built from the path lets open resume at this riddle later.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(spKey, mFileCurrent).commit();
		return content;
	}
	
	//第一个参数为上下文，第二个参数为迷语文件相对于应用数据目录的路径
	public void open(Context context, String path) {
		try {
			this.context = context;
			// 再次打开时先关闭上一个文件，重新计数
			if (mRAF != null) {
				mRAF.close();
				mRAF = null;
			}
			mCount = 0;
			mRAF = new RandomAccessFile(ConstantClass.AppDataPath + "/" + path, "r");
			mFileLength = mRAF.length();
			spKey="miyu_mFileCurrent" + path;
			mFileCurrent = PreferenceManager.getDefaultSharedPreferences(
					context).getLong(spKey, 0);
			if (mFileCurrent > 0) {
				// Steps back over the last saved pair so that the next call to next shows that
				// riddle again.
				seekBackLine(2);
			}
			analysisRAF();
			Logs.i(TAG, "解析到谜语总数：" + mCount);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String prev() {
		if (mRAF == null) {
			return null;
		}
		// Four newlines back covers the current pair and the pair before it, so next rereads the
		// previous riddle.
		seekBackLine(4);
		return next();
	}

	public void setContent(String content) {
		this.content = content;
	}
}
