package com.mivatec.skin.util;

import com.mivatec.skin.vo.TipMessageVo;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class LastNotifyComparator implements Comparator {
	@Override
	public int compare(Object obj1, Object obj2) {
		// 降序排序
		int psflag = 0;
		try {
			TipMessageVo first = (TipMessageVo) obj1;// 强制转换
			TipMessageVo second = (TipMessageVo) obj2;

			// 先转换为Date，再按日期降序排列
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date1 = sdf.parse(first.time);
			Date date2 = sdf.parse(second.time);

			// Newest first: the result is 1 when the first is earlier, -1 when it is later, and
			// equal times or a parse error give 0.
			if (date1.before(date2)) {
				psflag = 1;
			} else if (date1.after(date2)) {
				psflag = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return psflag;
	}
}
