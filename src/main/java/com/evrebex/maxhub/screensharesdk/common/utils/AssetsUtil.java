/*
 * Reads a text file from the app's packaged assets into one string, line by line. A read error is
 * printed and whatever was read so far is returned, so a missing file yields an empty string.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsUtil
{

    public static String getString(Context context, String fileName)
    {
        StringBuilder body = new StringBuilder();
        BufferedReader reader = null;
        try
        {
            AssetManager assetManager = context.getAssets();
            // The reader uses the platform default charset, and readLine strips line terminators
            // that are never added back, so a file holding "a\nb" comes back as "ab".
            reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = reader.readLine()) != null)
            {
                body.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return body.toString();
    }
}
