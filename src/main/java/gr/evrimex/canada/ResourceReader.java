/*
 * Reads a raw resource as text, one line at a time, ending every line, including the last, with
 * '\n'. An empty resource gives "". Any IOException while reading returns null instead.
 */
package gr.evrimex.canada;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {

    public static String readRawResource(final Context context, final int resourceId) {
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String nextLine;
        final StringBuilder body = new StringBuilder();

        // Try-with-resources closes the reader, and with it the stream, on both the normal and the
        // failing path.
        try (bufferedReader) {
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        }
        catch (IOException e) {
            // A caller such as WaterRenderer then receives null as its text.
            return null;
        }

        return body.toString();
    }

}
