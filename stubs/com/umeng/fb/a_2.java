/* Stand-in for the feedback service, which is not rebuilt here: it tells the user so. */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class a_2 {
	public static void a(Context context) {
		Toast.makeText(context, "意见反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
