package app.telrilin.fkcaimi.photoview.sample;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Toast;

/*
	ViewPager that swallows the IllegalArgumentException thrown by onInterceptTouchEvent,
	shows toast of this is the first or last page
*/
public class HackyViewPager extends ViewPager {
	boolean showLeftMsg = false;
	boolean showRightMsg = false;
	boolean showOnlyMsg = false;
	
	public HackyViewPager(Context context) {
		super(context);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A touch stream the pager cannot track makes the base class throw; treating that as "not
		// intercepted" lets the child view keep the gesture.
		boolean isIntercept = false;
		try {
			isIntercept = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			isIntercept = false;
		}
        
		return isIntercept;
	}

	/*
	 * show Toast msg to indicate first or last page
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// With a single page the first/last checks are skipped; the flag alternates so the
			// toast shows on every other lift.
			if (getAdapter().getCount()==1 && !showOnlyMsg) {
				Toast.makeText(getContext(), "这里只有一页", 200).show();
				showOnlyMsg = true;
				break;
			} else if (getAdapter().getCount()==1 && showOnlyMsg){
				showOnlyMsg = false;
				break;
			} else if (getCurrentItem()==0 && !showLeftMsg) {
				Toast.makeText(getContext(), "当前已是第一页", 200).show();
				showLeftMsg = true;
			} else if (getCurrentItem()!=0){
				showLeftMsg = false;
			}
			// Not an else of the first-page check: with two or more pages,
			// either end can toast independently; each flag resets once the pager leaves that end.
			if (getCurrentItem()==getAdapter().getCount()-1 && !showRightMsg) {
				Toast.makeText(getContext(), "当前已是最末页", 200).show();
				showRightMsg = true;
			} else if (getCurrentItem()!=getAdapter().getCount()-1) {
				showRightMsg = false;
			}
			break;
		default:
			break;
		}
		return flag;
	}

}
