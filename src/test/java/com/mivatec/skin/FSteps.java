package com.mivatec.skin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.o.app.MainLooper;

import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.soltazo.common.share.ShareQQUtils;

import java.lang.reflect.Field;

/**
 * What the tests of the treatment, community and information screens share beside TestApp's
 * steps: waiting for a text or the rows of a pull-to-refresh list, and the last message handed to
 * the QQ share stand-in.
 */
public final class FSteps {

	private FSteps() {
	}

	/** The view under root that reads text, once it shows. */
	public static View waitFor(View root, String text) {
		MainLooper.idleUntil(() -> TestApp.find(root, text) != null);
		return TestApp.find(root, text);
	}

	/** The list of a pull-to-refresh list view, once it holds at least rows rows (headers count). */
	public static ListView rows(Activity activity, int id, int rows) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getListView();
		MainLooper.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return list;
	}

	/** The parameters of the last share handed to the QQ stand-in. */
	public static Bundle lastQqShare(Activity activity) throws Exception {
		Object tencent = ShareQQUtils.getInstance(activity).getTencent();
		Field f = tencent.getClass().getDeclaredField("mLastShare");
		f.setAccessible(true);
		return (Bundle) f.get(tencent);
	}
}
