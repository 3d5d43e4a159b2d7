/*
 * Parses an XML ad configuration stream once, in the constructor, and exposes the result through
 * getters. The result is the root version, the open flags and timings for the banner, popup, exit
 * and notification sections, and one RApp list per section. The inner SAX handler writes straight
 * into the outer fields. A section tag opens a fresh list and decides which list later content
 * entries join, while leaf tags fill the RApp being built. A parse failure leaves the version
 * empty, which callers take to mean the configuration must not be used.
 */
package mobi.zendanix.sdk.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RAppConfParser {
	/**
	 * Each list stays null until its section tag appears, so a getter returns null, not an empty
	 * list, for a section missing from the XML.
	 */
	private List<RApp> appRecommendList = null;
	private List<RApp> bannerAppList = null;
	private List<RApp> notificationAppList = null;
	private List<RApp> popupAppList = null;
	private List<RApp> exitAppList = null;
	/**
	 * Defaults kept when a section is absent; a section tag overwrites them from its attributes.
	 */
	private int bannerOpen = 1;
	private int popupOpen = 1;
	private int exitOpen = 1;
	private int notiificationOpen = 1;
	private int bannerPosition = 0;
	private int bannerTime = 5;
	private int popupTime = 10;
	private int notiificationTime = 30;
	private String version = "";

	/**
	 * Parsing runs synchronously here, so every getter is ready once the constructor returns. The
	 * stream is closed in the finally block after success and failure alike, so the caller must
	 * not reuse it.
	 */
	public RAppConfParser(InputStream inStream) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 按localName匹配标签，需要命名空间感知
			factory.setNamespaceAware(true);
			// 禁止加载外部实体（解析器不支持时忽略）
			try {
				// If the parser rejects either feature, the rest of this block is skipped and
				// parsing goes ahead without it.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持这些特性
			}
			SAXParser parser = factory.newSAXParser();
			ConfParser appParser = new ConfParser();
			parser.parse(inStream, appParser);
		} catch (ParserConfigurationException e) {
			// The parser was never created here, so the version keeps its initial empty value and
			// callers ignore the result just as they do after a parse error.
			e.printStackTrace();
		} catch (SAXException | IOException | NumberFormatException e) {
			// 配置文件不完整：清空版本号，调用者不使用这个配置
			version = "";
			// NumberFormatException is caught with the SAX errors because the handler runs
			// Integer.parseInt on attributes and element text. A missing attribute hands parseInt
			// a null, which also throws it. Fields set before the failure keep their values, but
			// the cleared version makes callers discard them.
			e.printStackTrace();
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public int getBannerOpen() {
		return bannerOpen;
	}

	public int getPopupOpen() {
		return popupOpen;
	}

	public int getExitOpen() {
		return exitOpen;
	}

	public int getNotiificationOpen() {
		return notiificationOpen;
	}

	public int getBannerPosition() {
		return bannerPosition;
	}

	public int getBannerTime() {
		return bannerTime;
	}

	public int getPopupTime() {
		return popupTime;
	}

	public int getNotiificationTime() {
		return notiificationTime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<RApp> getAppRecommendList() {
		return appRecommendList;
	}

	public List<RApp> getBannerAppList() {
		return bannerAppList;
	}

	public List<RApp> getNotificationAppList() {
		return notificationAppList;
	}

	public List<RApp> getPopupAppList() {
		return popupAppList;
	}

	public List<RApp> getExitAppList() {
		return exitAppList;
	}

	/**
	 * Handler state: read picks the target list, app is the entry under construction, and tag plus
	 * content buffer the text of the element being read.
	 */
	private class ConfParser extends DefaultHandler {
		private static final String TAG = "QITF";
		private String tag = null;
		private StringBuilder content = null;
		private RApp app = null;
		/**
		 * List selectors used only inside this handler; read starts at the recommend list, so a
		 * content entry before any section tag goes there.
		 */
		private final int readAppRecommend = 0;
		private final int readBannerApp = 1;
		private final int readNotificationApp = 2;
		private final int readPopupApp = 3;
		private final int readExitApp = 4;
		private int read = readAppRecommend;

		@Override
		public void startDocument() throws SAXException {

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			// 读取配置文件根标签
			if ("root".equals(localName)) {
				version = attributes.getValue("version");
				Logs.i(TAG, "当前应用配置文件版本：" + version);
			}

			// 读取Banner标签
			if ("banner".equals(localName)) {
				String open = attributes.getValue("open");
				String timescale = attributes.getValue("timescale");
				String position = attributes.getValue("positon");
				// Example: <banner open="1" timescale="5" positon="0"> sets bannerOpen 1,
				// bannerTime 5 and bannerPosition 0. The attribute name positon is looked up
				// exactly as written, and a missing attribute makes parseInt throw and end the
				// whole parse.
				bannerOpen = Integer.parseInt(open);
				bannerTime = Integer.parseInt(timescale);
				bannerPosition = Integer.parseInt(position);
				Logs.i(TAG, "通知栏开关状态：" + (("1".equals(open)) ? "打开" : "关闭"));
				Logs.i(TAG, "切换时间：" + timescale + "秒");
				// A repeated section tag replaces its list, dropping the entries gathered under
				// the earlier one.
				bannerAppList = new ArrayList<RApp>();
				read = readBannerApp;
			}

			// 读取Popup标签
			if ("popup".equals(localName)) {
				String open = attributes.getValue("open");
				String timescale = attributes.getValue("timescale");
				popupOpen = Integer.parseInt(open);
				popupTime = Integer.parseInt(timescale);
				Logs.i(TAG, "弹窗广告开关状态：" + (("1".equals(open)) ? "打开" : "关闭"));
				Logs.i(TAG, "启动后 " + timescale + "秒显示");

				popupAppList = new ArrayList<RApp>();
				read = readPopupApp;
			}

			// 读取Exit标签
			if ("exit".equals(localName)) {
				String open = attributes.getValue("open");
				attributes.getValue("timescale");
				exitOpen = Integer.parseInt(open);
				Logs.i(TAG, "退出时的弹窗开关状态："
						+ ((("1".equals(open))) ? "打开" : "关闭"));
				exitAppList = new ArrayList<RApp>();
				read = readExitApp;
			}

			// 读取Notification标签
			if ("notification".equals(localName)) {
				String open = attributes.getValue("open");
				String timescale = attributes.getValue("timescale");
				notiificationOpen = Integer.parseInt(open);
				notiificationTime = Integer.parseInt(timescale);
				Logs.i(TAG, "通知栏广告开关状态：" + (("1".equals(open)) ? "打开" : "关闭"));
				Logs.i(TAG, "启动后 " + timescale + "秒显示");
				notificationAppList = new ArrayList<RApp>();
				read = readNotificationApp;
			}

			// 读取Recommend标签
			if ("recommendlist".equals(localName)) {
				String open = attributes.getValue("open");
				attributes.getValue("timescale");
				Logs.i(TAG, "推荐应用列表开关状态：" + (("1".equals(open)) ? "打开" : "关闭"));
				appRecommendList = new ArrayList<RApp>();
				read = readAppRecommend;
			}

			// 读取广告标签
			if ("content".equals(localName)) {
				// Each content element starts a new RApp, and the leaf elements inside it set its
				// fields in endElement.
				app = new RApp();
			}

			// 保存标签
			content = new StringBuilder();
			// The buffer is reset on every start tag, so only text after the innermost open tag is
			// kept and a leaf's text holds no whitespace from its parent.
			tag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// tag is null between a closing tag and the next opening tag, so whitespace there is
			// dropped. SAX may split one text node over several calls, which is why the text is
			// appended rather than assigned.
			if (tag != null) {
				content.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// 名称标签
			if ("name".equals(localName)) {
				app.setName(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}

			// ICON标签
			if ("icon".equals(localName)) {
				app.setIcon(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}

			// IMG值签
			if ("img".equals(localName)) {
				app.setImageUrl(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}

			// Description标签
			if ("desc".equals(localName)) {
				app.setDesc(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}

			// 评分标签
			if ("rating".equals(localName)) {
				// Rating, type and urltype must hold integer text; anything else throws
				// NumberFormatException out of the parse.
				app.setRating(Integer.parseInt(content.toString()));
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}

			// 类型标签
			if ("type".equals(localName)) {
				app.setType(Integer.parseInt(content.toString()));
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}

			// URL链接标签
			if ("url".equals(localName)) {
				app.setFileUrl(content.toString());
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}

			// URL类型标签
			if ("urltype".equals(localName)) {
				app.setUrlType(Integer.parseInt(content.toString()));
				Logs.d(TAG, content.toString());
				content.setLength(0);
			}

			// app对象标签
			if ("content".equals(localName)) {
				// The finished entry goes to the list chosen by the last section tag. For example,
				// after <popup ...> read is 3 and the entry lands in popupAppList.
				switch (read) {
				case readAppRecommend:
					appRecommendList.add(app);
					break;
				case readBannerApp:
					bannerAppList.add(app);
					break;
				case readPopupApp:
					popupAppList.add(app);
					break;
				case readNotificationApp:
					notificationAppList.add(app);
					break;
				case readExitApp:
					exitAppList.add(app);
					break;
				default:
					break;
				}
			}
			// Clearing tag here stops characters() from buffering text that follows a closing tag.
			tag = null;
		}
	}
}
