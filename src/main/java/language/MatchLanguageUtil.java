/*
 * Reads the match_language string resource for the given context's current locale.
 */
package language;

import android.content.Context;

import com.vivo.localehelper.R;

public class MatchLanguageUtil {

  public static String getMatchLanguage(Context context) {

    return context.getString(R.string.match_language);
  }
}
