/* Small replacement for androidx's FileProvider (androidx is not served here): a content URI for the file under the authority. */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
	public static Uri getUriForFile(Context context, String authority, File file) {
		// Puts the raw absolute path in the URI, without the configured-root check androidx
		// applies.
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
	}
}
