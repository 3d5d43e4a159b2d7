/*
 * Plain data holder for one promoted app, with getters and setters; the public mDownloading field
 * tracks download progress alongside it.
 */
package mobi.zendanix.sdk.model;

/**
 * 一个推荐应用（广告）：配置文件中的一个content，数据库中的一行
 */
public class RApp {
	/** 下载进度：0~100 下载中，101 已下载，-1 下载失败 */
	public int mDownloading = 0;
	private int id;
	private String name;
	private String icon;
	/**
	 * Its last path segment, minus the extension, names the poster file, which is kept in a folder
	 * named after version.
	 */
	private String imageUrl;
	/**
	 * Its last path segment names the downloaded file under Constant.AppDataPath (see Utils).
	 */
	private String fileUrl;
	private int rating;
	private int type;
	private String desc;
	private int state;
	private int appType;
	/**
	 * Used as the poster's folder name, so a new version looks in a new folder.
	 */
	private long version;
	/**
	 * Has a setter only; nothing shown reads it.
	 */
	private int urlType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}
}
