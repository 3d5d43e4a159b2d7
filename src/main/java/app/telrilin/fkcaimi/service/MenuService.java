/*
 * Parses an XML stream of menu entries into a list of MenuItem objects using SAX. getMenuItems
 * builds a parser with external entities turned off, passes the stream to the private
 * ArticleParser handler, closes the stream and returns the list the handler built. The handler
 * creates one MenuItem for each pricturetype element and fills its title, desc and content from
 * the text gathered inside each child element.
 */
package app.telrilin.fkcaimi.service;

import app.telrilin.fkcaimi.bean.MenuItem;
import app.telrilin.fkcaimi.common.Logs;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 服务类，完成对xml文件解析类
 * 
 */

public class MenuService {
	private final static String TAG = "MenuService";
	
	/**
	 * 根据输入流的内容，解析成MenuItem对象列表
	 */
	public static ArrayList<MenuItem> getMenuItems(InputStream inStream)
			throws Throwable {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 不加载外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		ArticleParser handler = new ArticleParser();
		parser.parse(inStream, handler);
		inStream.close();
		return handler.getPictureTypes();
	}

	/**
	 * 此内部类继承DefaultHandler类，起用来解析XML文件的方法，
	 * 
	 */
	private final static class ArticleParser extends DefaultHandler {
		/**
		 * Holds the name of the most recent start tag; characters() buffers text only while this
		 * is non-null, and every endElement sets it back to null.
		 */
		private String tag = null;
		private MenuItem pictureType = null;
		ArrayList<MenuItem> pictureTypes = null;
		StringBuilder content = new StringBuilder();

		/**
		 * 文档解析过程中所要做的事情
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (tag != null) {
				content.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("pricturetype".equals(localName)) {
				Logs.d(TAG, pictureType.toString());
				pictureTypes.add(pictureType);
				pictureType = null;
				content.setLength(0);
			} else if ("title".equals(localName)) {
				// The buffer can also hold whitespace that follows the pricturetype start tag,
				// because tag is set there, so trim() turns text such as "\n  Soup" into "Soup".
				pictureType.setTitle(content.toString().trim());
				content.setLength(0);
			} else if ("desc".equals(localName)) {
				pictureType.setDesc(content.toString().trim());
				content.setLength(0);
			} else if ("content".equals(localName)) {
				pictureType.setContent(content.toString().trim());
				content.setLength(0);
			}
			tag = null;
		}

		public ArrayList<MenuItem> getPictureTypes() {
			return pictureTypes;
		}

		@Override
		public void startDocument() throws SAXException {
			// The list is created only when parsing starts, so getPictureTypes returns null until
			// parse has run.
			pictureTypes = new ArrayList<>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("pricturetype".equals(localName)) {
				pictureType = new MenuItem();
			}
			this.tag = localName;
		}
	}
}
