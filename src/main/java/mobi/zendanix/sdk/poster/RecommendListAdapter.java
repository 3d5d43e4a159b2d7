/*
 * List adapter for recommended apps. Each row shows name, description, image and rating, plus a
 * download button whose tag holds the RApp. Button taps and downloadAppByNid both go through
 * onClick, which picks app or browser download from the static RecommandPoster.downloadType.
 * Separately, getRAs hands out apps in turn from the cursor mCurRAsIndex, which wraps around the
 * list, and getRAIndexOffset measures how far that cursor has moved past a given index.
 */
package mobi.zendanix.sdk.poster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class RecommendListAdapter extends BaseAdapter implements
		View.OnClickListener {

	List<RApp> mArrayList;
	Context mContext;

	/**
	 * Total number of apps handed out by getRAs. It only grows, and readers reduce it modulo the
	 * list size.
	 */
	int mCurRAsIndex = 0;

	public RecommendListAdapter(Context ctx) {
		mContext = ctx;
	}

	public synchronized void setData(List<RApp> newList) {
		mArrayList = newList;
	}

	public List<RApp> getData() {
		return mArrayList;
	}

	/**
	 * 取num个广告
	 * 
	 * @param num
	 * @return
	 */
	public RApp[] getRAs(int num) {
		// A null list returns null; an empty list returns an empty array, so the modulo is never
		// reached.
		if (mArrayList != null) {
			RApp[] ras = new RApp[num > mArrayList.size() ? mArrayList.size()
					: num];

			int total = mArrayList.size();
			for (int i = 0; i < ras.length; i++) {
				// For example, with 5 apps, cursor 4 and num 3, this returns indices 4, 0 and 1,
				// and the cursor becomes 7.
				ras[i] = mArrayList.get((mCurRAsIndex + i) % total);
			}

			mCurRAsIndex += ras.length;
			return ras;
		}
		return null;
	}

	/**
	 * 给定下标，返回当前下标相对这个下标的偏移量，用于判断下标是否需要更换对应的RA
	 * 
	 * @param index
	 *            RA的下标
	 * @return
	 */
	public int getRAIndexOffset(int index) {
		// The list must be set and non-empty, since a size of 0 would make the modulo divide by
		// zero.
		int total = mArrayList.size();
		// Adding total keeps the result non-negative; for example, with total 5, cursor 7 and
		// index 3, (7 - 3 + 5) % 5 = 4.
		return (mCurRAsIndex - index + total) % total;
	}

	/**
	 * 返回当前下标，下标之前的广告已经被拿走使用了
	 * 
	 * @return
	 */
	public int getCurRAsIndex() {
		return mCurRAsIndex;
	}

	@Override
	public int getCount() {
		return (mArrayList == null) ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mArrayList == null) ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (mArrayList == null) ? 0 : mArrayList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each field below is overwritten for the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout_recommend_app_list_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id_title);
		TextView summary = (TextView) convertView.findViewById(R.id_summary);
		ImageView image = (ImageView) convertView.findViewById(R.id_image);
		ImageView download = (ImageView) convertView
				.findViewById(R.id_download_button);
		RatingView rating = (RatingView) convertView
				.findViewById(R.id_rating);

		RApp ra = (RApp) getItem(position);
		if (ra != null) {
			title.setText(ra.getName());
			summary.setText(ra.getDesc());

			boolean hasImage = false;
			// A bundled placeholder is used when the app has no image URL.
			if (ra.getImageUrl() != null && !ra.getImageUrl().equals("")) {
				hasImage = true;
				image.setImageDrawable(ResourceLoader.getBitmapDrawable(ra));
			}
			if(!hasImage){
				image.setImageDrawable(ResourceLoader.getBitmapDrawableInSDK("downloading.png"));
			}
			rating.setRating(ra.getRating());
			
			Logs.d("星级设置","适配星级为："+ra.getRating());

			// onClick reads the app back from this tag.
			download.setTag(ra);
		}
		download.setOnClickListener(this);

		return convertView;
	}

	/**
	 * 根据id找对应的列表元素
	 * 
	 * @param nid
	 * @return
	 */

	public synchronized RApp getRecommendAppByNid(int nid) {// 把原对象返回了-.-
		// Returns the first app with a matching id, as the list's own object, or null. The list
		// must not be null.
		for (int i = 0; i < mArrayList.size(); i++) {
			RApp ra = mArrayList.get(i);
			if (ra.getId() == nid) {
				return ra;
			}
		}
		return null;
	}

	/**
	 * 根据id下载app
	 * 
	 * @param nid
	 */
	public void downloadAppByNid(int nid) {
		// A throwaway view only carries the app as its tag, so the same checks in onClick apply;
		// an unknown nid gives a null tag, and nothing happens.
		View v = new View(mContext);
		v.setTag(getRecommendAppByNid(nid));
		onClick(v);
	}

	@Override
	public void onClick(View v) {
		RApp ra = (RApp) v.getTag();

		// Apps with no file URL are skipped silently.
		if (ra == null || ra.getFileUrl() == null || ra.getFileUrl().equals("")) {
			return;
		}

		if (RecommandPoster.downloadType == Constant.DOWNLOAD_BY_APP) {
			DownloadUtils.downloadByApp(mContext, ra);
		} else if (RecommandPoster.downloadType == Constant.DOWNLOAD_BY_BROSWER) {
			DownloadUtils.downloadByBrowser(mContext, ra);
		} else {
			Toast.makeText(mContext, "下载错误", Toast.LENGTH_SHORT).show();
		}
	}
}
