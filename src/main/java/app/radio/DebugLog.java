package app.radio;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.internal.Streams;

import java.io.IOException;
import java.io.StringWriter;

public class DebugLog {

    public static void log(Object... objects) {

        StringBuilder objectInfo = new StringBuilder();

        // Each argument is prefixed with a tab; null prints as "null".
        for (Object object : objects) {
            objectInfo.append("\t");
            if (object == null) {
                objectInfo.append("null");
                continue;

            }
            // Objects without their own toString() are dumped as JSON, one field per line
            if (object.toString().contains("@")) {
                Gson serializer = new Gson();
                Class<?> aClass = object.getClass();
                String json;
                StringWriter stringWriter = new StringWriter();
                try {
                    // IO errors are rethrown wrapped in JsonIOException, which is not a checked exception.
                    serializer.toJson(object, aClass, serializer.newJsonWriter(Streams.writerForAppendable(stringWriter)));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                json = stringWriter.toString();

                // Splits on every comma, including commas inside string values.
                String[] split = json.split(",");
                for (String value : split) {
                    // The comma is restored after each piece except any piece equal to the last
                    // one.
                    objectInfo.append("\n" + value + (split[split.length - 1].equals(value) ? "" : ","));
                }
            } else {
                objectInfo.append(object.toString());
            }
        }

        // Frame 0 is log() itself; the tag uses frame 1's simple class name and method, the
        // caller's, e.g. "MainActivity, onCreate()".
        StackTraceElement stackTraceElement = new Exception().getStackTrace()[1];
        String className = stackTraceElement.getClassName();

        Log.e(className.substring(className.lastIndexOf(".") + 1) + ", " + stackTraceElement.getMethodName() + "()", "___________________ " + objectInfo.toString());
    }
}
